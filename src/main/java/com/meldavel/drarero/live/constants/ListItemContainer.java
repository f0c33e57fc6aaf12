/*
 * Wraps a list of ListItem objects that starts empty rather than null.
 */
package com.meldavel.drarero.live.constants;

import java.util.ArrayList;

public class ListItemContainer {
    public ArrayList<ListItem> items = new ArrayList<>();
}
