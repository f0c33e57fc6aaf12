/*
 * Groups a title, subtitle, topics, hot timeline entries, timelines and a cursor; the strings
 * start as "" and the lists empty.
 */
package com.meldavel.drarero.live.constants;

import java.util.ArrayList;
import java.util.List;

public class TimelineFeed {

    public String title = "";
    public String subtitle = "";
    public List<Topic> topics = new ArrayList<>();
    public List<SimpleHotTimeLine> hotTimelines = new ArrayList<>();
    public List<TimeLine> timelines = new ArrayList<>();
    public String cursor = "";


}
