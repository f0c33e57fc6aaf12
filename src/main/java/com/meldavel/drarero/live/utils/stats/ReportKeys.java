/*
 * String tags StatsReporter writes into its pipe-separated report: one names the upload field, and
 * the others start each segment.
 */
package com.meldavel.drarero.live.utils.stats;

public class ReportKeys {

    public static final String KEY_INFO_CONTENT = "info_content";
    public static final String KEY_HEAD = "head";
    public static final String KEY_RENDER = "render";
    public static final String KEY_BUFFERING = "buffering";
    public static final String KEY_NET = "net";
}
