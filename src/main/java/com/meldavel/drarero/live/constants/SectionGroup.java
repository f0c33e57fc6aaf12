/*
 * Pairs a top list of banner items with a bottom list of section items; both start null until set.
 */
package com.meldavel.drarero.live.constants;

import java.util.List;

public class SectionGroup {

    public List<BannerItem> topItems;
    public List<SectionItem> bottomItems;



    public List<BannerItem> getTopItems() {
        return topItems;
    }

    /**
     * Stores the list reference as given, with no copy and no null check, so later changes to the
     * caller's list show here.
     */
    public void setTopItems(List<BannerItem> topItems) {
        this.topItems = topItems;
    }

    public List<SectionItem> getBottomItems() {
        return bottomItems;
    }

    public void setBottomItems(List<SectionItem> bottomItems) {
        this.bottomItems = bottomItems;
    }


}
