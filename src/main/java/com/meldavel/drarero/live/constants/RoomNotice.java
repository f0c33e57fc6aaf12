package com.meldavel.drarero.live.constants;

/**
 * A notice shown in a room.
 */
public class RoomNotice {
}
