/*
 * A mutable UI event holding a type code, a visibility value and an optional room id; the setters
 * return the same instance so they can be chained after construction, and enabled starts as true.
 */
package com.meldavel.drarero.live.player.ui.event;

public class PlayerUiEvent {
    public int type;
    public int visibility;
    public String roomId;
    public boolean enabled = true;
    public static final int TYPE_SHOW = 1;

    public PlayerUiEvent(int type, int visibility) {
        this.type = type;
        this.visibility = visibility;

    }

    public PlayerUiEvent setRoomId(String id) {
        this.roomId = id;
        return this;
    }

    public PlayerUiEvent setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
        return this;
    }
}
