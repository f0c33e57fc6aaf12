package com.meldavel.drarero.live.event;

import android.content.Context;

import com.meldavel.drarero.live.constants.ListItem;

/**
 * Asks for a list item to be opened from the given context; text names where it came from.
 */
public class ListItemContext {
    public ListItem item;
    public Context context;
    public String text;
}
