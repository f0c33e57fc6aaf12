package com.meldavel.drarero.live.constants;

import com.meldavel.drarero.live.widget.autotext.AutoTextLayout;

import java.util.ArrayList;
import java.util.List;

public class ActivityData {

    public String likeCount = "";
    public List<TipBean> tips = new ArrayList<>();
    /**
     * All three lists start empty and likeCount starts as "".
     */
    public List<AutoTextLayout.RewardText> texts = new ArrayList<>();
    public List<TimeLineLikeBean> likes = new ArrayList<>();

}
