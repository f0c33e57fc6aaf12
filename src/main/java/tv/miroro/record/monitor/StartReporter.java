/*
 * Turns a start status into a StartBean, sends it straight to the record state's onStartBean, and
 * returns the same bean to the caller.
 */
package tv.miroro.record.monitor;

import android.text.TextUtils;

import tv.miroro.record.RecordManager;

public class StartReporter {

    /**
     * 开始成功
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR_NEG1 = -1;
    public static final int STATUS_ERROR_NEG2 = -2;
    public static final int STATUS_ERROR_NEG3 = -3;
    public static final int STATUS_ERROR_NEG4 = -4;
    public static final int STATUS_ERROR_NEG1001 = -1001;
    public static final int STATUS_ERROR_NEG1002 = -1002;

    public static StartBean reportStatus(int status, String msg) {
        // Shorthand with both costs 0; costs are only used when the status is success.
        return reportStatus(status, msg, 0, 0);
    }

    public static StartBean reportStatus(int status, String msg, long frameCost, long roomCost) {
        StartBean startBean = new StartBean();
        startBean.type = status;
        // Success keeps the costs and no message. Any other status keeps only a non-empty message,
        // so its costs stay 0 and an empty message stays null.
        if (status == STATUS_SUCCESS) {
            startBean.frameCost = frameCost;
            startBean.roomCost = roomCost;
        } else {
            if (!TextUtils.isEmpty(msg)) {
                startBean.message = msg;
            }
        }

        RecordManager.getInstance().getRecordState().onStartBean(startBean);
        return startBean;
    }
}
