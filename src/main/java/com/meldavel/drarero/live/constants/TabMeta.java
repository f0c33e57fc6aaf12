/*
 * Serializable tab name and icon, both starting as "" so neither is null on a new object.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class TabMeta implements Serializable {
    private static final long serialVersionUID = -3543589184009504268L;

    public String name = "";
    public String icon = "";
}
