/*
 * Shows a dialog with a 24-hour time picker and reports the chosen hour and minute to a listener.
 * The constructor sets the start time, with -1 in either argument meaning the current time. It
 * then inflates the layout and wires the cancel and confirm views and the picker. Each picker
 * change is written into the hour and minute fields. A confirm tap passes those fields to the
 * listener, and both buttons close the dialog. Nothing appears until show() is called.
 */
package com.meldavel.drarero.live.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meldavel.drarero.live.R;

import java.util.Calendar;

public class HourMinutePickerDialog {

    /**
     * Seeded by initTime and overwritten on each picker change, so confirm always reports the last
     * time the picker showed.
     */
    private int hour, minute;
    private final Context context;
    private final AlertDialog dialog;
    private View dialogView;
    private TextView cancelView;
    private TextView confirmView;
    private TextView titleView;
    private OnTimeSelectListener listener;

    public interface OnTimeSelectListener {
        void onTimeSelected(int hour, int minute);
    }

    public HourMinutePickerDialog(Context context, int hour, int minute, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
        // The AlertDialog must exist before setupViews, which sets its content view and dim
        // amount.
        this.dialog = new AlertDialog.Builder(context).create();
        initTime(hour, minute);
        setupViews();
    }

    private void initTime(int hour, int minute) {
        // If either value is -1, both come from the clock: (-1, 30) at 14:05 gives 14:05, not
        // 14:30.
        if (hour == -1 || minute == -1) {
            Calendar calendar = Calendar.getInstance();
            this.hour = calendar.get(Calendar.HOUR_OF_DAY);
            this.minute = calendar.get(Calendar.MINUTE);
        } else {
            this.hour = hour;
            this.minute = minute;
        }
    }

    private void setupViews() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.custom_date_picker, null);
        cancelView = dialogView.findViewById(R.id.tv_cancel);
        confirmView = dialogView.findViewById(R.id.tv_confirm);
        titleView = dialogView.findViewById(R.id.tv_title);

        // One listener serves both views. A confirm tap reports the time only when a listener is
        // set, and every tap then dismisses.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.tv_confirm && listener != null) {
                    listener.onTimeSelected(hour, minute);
                }
                dismiss();
            }
        };

        cancelView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);

        dialog.setView(dialogView);
        // Only takes effect if the dialog already has a window at this point.
        setDimAmount(0.15f);
        setupTimePicker();
    }

    private void setupTimePicker() {
        TimePicker timePicker = dialogView.findViewById(R.id.timePicker);
        // The 24-hour view keeps the reported hour in 0..23, the same range as HOUR_OF_DAY.
        timePicker.setIs24HourView(true);
        // Seeding happens before the change listener is attached, and the fields already hold
        // these values either way.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int newHour, int newMinute) {
                hour = newHour;
                minute = newMinute;
            }
        });
    }

    /**
     * Accepts pixels or a LayoutParams constant such as MATCH_PARENT, and does nothing while the
     * window is null.
     */
    public void setDialogWidth(int width) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = width;
                window.setAttributes(layoutParams);
            }
        }
    }

    public void show() {
        // The isShowing check makes repeated calls harmless; dismiss below uses the same guard.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setCornerRadius(int cornerRadius) {
        // Each call builds a new rounded rectangle that replaces the whole window background.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);
        background.setShape(GradientDrawable.RECTANGLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(background);
        }
    }

    public void setDimAmount(float dimAmount) {
        Window window = dialog.getWindow();
        if (window != null) {
            // keep the dim amount within [0, 1]
            if (dimAmount < 0f) {
                dimAmount = 0f;
            } else if (dimAmount > 1f) {
                dimAmount = 1f;
            }
            window.setDimAmount(dimAmount);
        }
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * titleView is looked up in setupViews and stays null if the layout has no tv_title.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
