/*
 * Serializable title and subtitle pair with an id. New instances start with empty strings and a
 * null id, and clearFields sets both strings to null while leaving id as it is.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class BillBoardListItem implements Serializable {
    public String id;


    private static final long serialVersionUID = -212938197142824502L;
    public String title;
    public String subtitle;

    public BillBoardListItem() {
        title = "";
        subtitle = "";
    }
    public void clearFields() {
        title = null;
        subtitle = null;
    }
}
