/*
 * Serializable wrapper around a list of ShareInfo entries, which starts empty rather than null.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;
import java.util.ArrayList;

public class NewShareInfo implements Serializable {

    public ArrayList<ShareInfo> shareInfos;

    public NewShareInfo() {
        shareInfos = new ArrayList<>();
    }

}
