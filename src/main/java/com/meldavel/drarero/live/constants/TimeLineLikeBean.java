/*
 * Serializable record of one like: the user, a new SimpleUser at first, and likeTime starting at
 * 0.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class TimeLineLikeBean implements Serializable {

    private static final long serialVersionUID = -6178797583358010741L;

    public SimpleUser user = new SimpleUser();
    public long likeTime;

}
