package lib.record.sdk.config;

import tv.miroro.record.RecordManager;

/**
 * Action code for RecordManager.dispatch that hands the app's hosts (debug flag, api, chat, h5).
 */
public class RecordConfig {
    public static final int APP_SOURCE = RecordManager.ACTION_SET_USER;
}
