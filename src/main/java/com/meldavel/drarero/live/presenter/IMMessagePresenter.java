package com.meldavel.drarero.live.presenter;

import com.meldavel.drarero.live.constants.IMMessageTabItem;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.fragment.im.IMMessageFragment;

import java.util.ArrayList;

public class IMMessagePresenter extends BasePresenter<IMMessageFragment>{


    public ArrayList<IMMessageTabItem> tabItems = new ArrayList<>();

    /**
     * Adds one item instance three times, so changing it changes all three rows. view is used
     * without an attachment check, so a view must be attached.
     */
    public void loadTabs(){
        IMMessageTabItem imMessageTabItem = new IMMessageTabItem();
        imMessageTabItem.message = "This is a user messa";
        imMessageTabItem.icon = "aaa";
        imMessageTabItem.id = "aaa";
        imMessageTabItem.name = "Drarero";
        imMessageTabItem.time = "3 hours ago";

        tabItems.add(imMessageTabItem);
        tabItems.add(imMessageTabItem);
        tabItems.add(imMessageTabItem);

        view.refreshList();
    }
}
