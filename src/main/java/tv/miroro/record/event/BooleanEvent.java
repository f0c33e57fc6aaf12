/*
 * Wraps a single boolean flag, given at construction, in an object.
 */
package tv.miroro.record.event;

public class BooleanEvent {
    public boolean enabled;

    public BooleanEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
