/*
 * Serializable item with a count, type, key, name, icon and background, plus a selection flag. The
 * strings start empty. clearFields sets them to null and clears isSelected, but leaves count as it
 * was.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class PokectInfo implements Serializable {

    private static final long serialVersionUID = 7775125423629438717L;
    public int count;
    public String type;
    public String primaryKey;
    public boolean isSelected;
    public String name;
    public String icon;
    public String background;

    public PokectInfo() {
        type = "";
        primaryKey = "";
        isSelected = false;
        name = "";
        icon = "";
        background = "";
    }

    public void clearFields() {
        type = null;
        primaryKey = null;
        name = null;
        icon = null;
        background = null;
        isSelected = false;
    }
}
