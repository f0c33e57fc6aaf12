/*
 * A single callback that receives an event id plus arguments that depend on the event.
 */
package com.jalvebex.miroro.record;

public interface EventListener {
    void onEvent(int id, Object... args);
}
