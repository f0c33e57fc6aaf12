/*
 * Supplies seven room-report reasons to OperateDialog and, once the user confirms in an alert,
 * sends the chosen one as a report against roomInfo. setRoomInfo must be called before a reason is
 * tapped, since reportRoom reads roomDesc and roomTitle.
 */
package com.meldavel.drarero.live.player.dialog;

import android.content.Context;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.myhttp.HttpManager;

import java.util.List;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class RoomReportPresenter extends ReportDialogBase {
    private RoomInfo roomInfo;

    public RoomReportPresenter(TextView titleView, Context context) {
        super(titleView, context);
    }

    public void setRoomInfo(RoomInfo info) {
        roomInfo = info;
    }

    @Override
    public List<MenuItem> getReasons() {
        hide();
        init();
        return items;
    }

    @Override
    public void init() {
        // Cleared first so each call yields exactly seven items instead of appending to the
        // previous set.
        items.clear();
        // One listener is shared by all items; value is the tapped item's title string resource,
        // which reportRoom maps through getReportType.
        MenuItem.ItemListener listener = new MenuItem.ItemListener() {

            @Override
            public void onSelected(int value) {
                reportRoom(value);
            }
        };

        items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_drag, false, listener));
        items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_sex, false, listener));
        items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_thief, false, listener));
        items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_tagerror, false, listener));
        items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_plugin, false, listener));
        items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_long_time, false, listener));
        items.add(new MenuItem(MenuItem.TYPE_REPORT, R.drawable.dialog_report, R.string.dialog_other, false, listener));
    }

    /**
     * The request passes null in the user slot and roomDesc in the room slot, with the mapped type
     * as a decimal string. The alert is as wide as the screen minus the horizontal margin on both
     * sides, and -2 is WRAP_CONTENT for its height.
     */
    private void reportRoom(int type) {
        SweetAlertDialog forbidAlert = new SweetAlertDialog(context)
                .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        HttpManager.getInstance().report(reportCallback, null, roomInfo.roomDesc, getReportType(type) + "");
                    }
                }).setCancelText(context.getString(R.string.alert_dialog_cancel))
                .setConfirmText(context.getString(R.string.alert_dialog_ok))
                .setContentText(context.getString(R.string.alert_dialog_report_room, roomInfo.roomTitle));
        forbidAlert.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), -2);
        forbidAlert.show();

    }
}
