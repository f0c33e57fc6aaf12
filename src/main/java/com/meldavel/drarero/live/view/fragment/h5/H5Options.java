package com.meldavel.drarero.live.view.fragment.h5;

import java.io.Serializable;

/**
 * What an H5 page is opened with: its url, whether back steps through the page history, whether
 * it loads at once, and whether a popup shows its close button.
 */
public class H5Options implements Serializable {
    public String url;
    public boolean canBack = true;
    public boolean autoLoad = true;
    public boolean showCloseButton;
}
