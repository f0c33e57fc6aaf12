/*
 * Groups topics, hot timeline entries and timelines with a cursor string; the three lists start
 * empty and cursor starts as "".
 */
package com.meldavel.drarero.live.constants;

import java.util.ArrayList;
import java.util.List;

public class HotData {

    public List<Topic> topics = new ArrayList<>();
    /**
     * Unlike the lists, hotTopic starts null until something assigns it.
     */
    public Topic hotTopic;
    public List<SimpleHotTimeLine> hotTimelines = new ArrayList<>();
    public List<TimeLine> timelines = new ArrayList<>();
    public String cursor = "";

}
