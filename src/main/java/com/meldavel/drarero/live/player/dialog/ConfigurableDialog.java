/*
 * Dialog built with the base_dialog theme that holds two protected flags, cancelable and
 * canceled-on-outside-touch; the setters only record them, with defaults true and false.
 */
package com.meldavel.drarero.live.player.dialog;

import android.app.Dialog;
import android.content.Context;

import com.meldavel.drarero.live.R;

public class ConfigurableDialog extends Dialog {

    protected boolean cancelableFlag = true;
    protected boolean canceledOnOutside = false;

    public ConfigurableDialog(Context context) {
        super(context, R.style.base_dialog);
    }

    public void setCancelableFlag(boolean cancelableFlag) {
        this.cancelableFlag = cancelableFlag;
    }

    public void setCanceledOnOutside(boolean canceledOnOutside) {
        this.canceledOnOutside = canceledOnOutside;
    }
}
