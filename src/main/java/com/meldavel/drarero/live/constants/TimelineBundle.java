/*
 * Groups timeline categories, topics and timelines in three lists that each start empty.
 */
package com.meldavel.drarero.live.constants;

import java.util.ArrayList;
import java.util.List;

public class TimelineBundle {
    public List<TimeLineCategory> categories = new ArrayList<>();
    public List<Topic> topics = new ArrayList<>();
    public List<TimeLine> timelines = new ArrayList<>();

}
