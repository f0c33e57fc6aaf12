/*
 * Serializable tip record with a count, send date, amount and a sender that starts as a new
 * SimpleUser, so it is never null on a new object.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class TipBean implements Serializable {
    private static final long serialVersionUID = 2607523678288179425L;

    public long tipCount;
    public long sendDate;
    public SimpleUser sender = new SimpleUser();
    public long amount;

}
