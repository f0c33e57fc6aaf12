/*
 * Holds whether the current user is the creator and the billboard items.
 */
package com.meldavel.drarero.live.constants;

import java.util.ArrayList;

/**
 * Store bill board state
 */
public class BillBoardState {
    public boolean isCreator = false;
    public ArrayList<BillBoardItem> items = new ArrayList<>();

    public void reset(){
        isCreator = false;
        if(items != null){
            items.clear();
            // After reset the list is null, not empty, so code must assign a new list before
            // adding items again.
            items = null;
        }
    }
}
