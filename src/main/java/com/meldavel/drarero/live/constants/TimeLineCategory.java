/*
 * Serializable category record; categoryDesc starts as "" while the other four strings start null.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class TimeLineCategory implements Serializable{
    private static final long serialVersionUID = -422345209150804666L;

    public String categoryId;
    public String categoryName;
    public String categoryIcon;
    public String categoryDesc = "";
    public String type;

}
