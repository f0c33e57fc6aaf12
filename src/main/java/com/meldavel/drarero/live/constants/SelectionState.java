/*
 * Holds a selected flag, false at first, and an options list that starts empty.
 */
package com.meldavel.drarero.live.constants;

import java.util.ArrayList;

public class SelectionState {

    public boolean selected = false;
    public ArrayList<String> options = new ArrayList<>();

}
