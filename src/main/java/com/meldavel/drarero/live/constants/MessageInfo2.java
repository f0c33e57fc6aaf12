/*
 * Holds a message's title, content and time.
 */
package com.meldavel.drarero.live.constants;

public class MessageInfo2 {

    public String title = "";
    public String content = "";
    public long time = 0;

    /**
     * Sets title and content to null, not "", and leaves time unchanged.
     */
    public void clear() {
        title = null;
        content = null;
    }
}
