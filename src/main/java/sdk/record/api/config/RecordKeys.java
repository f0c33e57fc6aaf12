package sdk.record.api.config;

import tv.miroro.record.RecordManager;

/**
 * Action codes for RecordManager.dispatch that the app sends at start.
 */
public class RecordKeys {
    public static final int KEY_HTTP_CLIENT = RecordManager.INSTANCE_ACTION_HTTP_CLIENT;
    public static final int KEY_ENABLED = RecordManager.ACTION_SET_FLAG;
    public static final int KEY_DEVICE = RecordManager.ACTION_SET_DEVICE;
}
