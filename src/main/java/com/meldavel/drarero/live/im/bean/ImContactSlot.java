/*
 * Pairs one IM user with an integer status and a flag marking it selected.
 */
package com.meldavel.drarero.live.im.bean;

public class ImContactSlot {
    public KasImUser user;
    public int status;
    public boolean selected;
}
