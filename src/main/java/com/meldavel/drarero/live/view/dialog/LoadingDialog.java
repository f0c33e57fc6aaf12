package com.meldavel.drarero.live.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.meldavel.drarero.live.R;

/**
 * The borderless spinner BaseActivity shows for loading types other than 0.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
    }
}
