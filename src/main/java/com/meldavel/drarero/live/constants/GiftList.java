package com.meldavel.drarero.live.constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A room's data as the room API returns it: the room, its gifts, medals and level tags.
 */
public class GiftList {
    public RoomInfo roomInfo = new RoomInfo();
    public ArrayList<GiftInfo2> gifts = new ArrayList<>();
    public ArrayList<String> medals;
    public HashMap<Integer, SimpleTag> bangTags;

    /**
     * The icon of the level tag (bang tag) for a level, or null when the room has none.
     */
    public String getPaoIconUrl(int level) {
        if (bangTags == null) {
            return null;
        }
        SimpleTag tag = bangTags.get(level);
        return tag == null ? null : tag.url;
    }
}
