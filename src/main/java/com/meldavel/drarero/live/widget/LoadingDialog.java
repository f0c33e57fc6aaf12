/*
 * Wraps a ProgressDialog whose content is replaced, on show, by a custom layout holding a title
 * and a progress text. A cancel, for example the back key while cancelable, dismisses the dialog
 * and forwards to the optional callback. dismissDialog closes the window. release only drops
 * references and does not dismiss, so callers close the dialog before releasing it.
 */
package com.meldavel.drarero.live.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;

public class LoadingDialog
{
    /**
     * 取消对话框的回调
     */
    public static interface CancelCallback
    {
        public void onCancel(DialogInterface dialog);
    }

    private ProgressDialog progressDialog = null;

    private Context context = null;
    private TextView titleView = null;
    private TextView progressView = null;
    private View rootView = null;
    private CancelCallback callback = null;

    public LoadingDialog(Context context, CancelCallback callback)
    {
        this.context = context;
        this.callback = callback;

        progressDialog = new ProgressDialog(this.context);
        rootView = createView();
        // The listener object is registered here; clearing the field later in dismissDialog does
        // not remove it from the dialog.
        progressDialog.setOnCancelListener(cancelListener);
    }

    public void show()
    {
        // The context must be an Activity, or the cast throws. The window is not shown for a
        // finishing Activity.
        if (progressDialog != null && context != null && !((Activity) context).isFinishing())
        {
            progressDialog.show();
            // The custom view is set after show because ProgressDialog installs its own layout
            // when it is first created, and that layout would replace a view set earlier.
            progressDialog.setContentView(rootView);
        }
    }

    private View createView()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        titleView = (TextView) (view.findViewById(R.id.tv_dialog_title));
        progressView = (TextView) view.findViewById(R.id.tv_dialog_progress);
        return view;
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
    {

        @Override
        public void onCancel(DialogInterface dialog)
        {
            // The dialog is dismissed before the callback runs, so the callback sees a closed
            // window.
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            if (callback != null)
            {
                callback.onCancel(dialog);
            }
        }
    };

    public void dismissDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }

        this.cancelListener = null;
    }

    /**
     * 设置title显示的文本
     *
     * @param title
     */
    public void setTitle(String title)
    {
        // The view is null only after release; a null title leaves the current text as it is.
        if (titleView != null && title != null)
        {
            titleView.setText(title);
        }
    }

    public void setCancelable(boolean cancelable)
    {
        if (progressDialog != null)
        {
            progressDialog.setCancelable(cancelable);
        }
    }

    /**
     * 设置当前进度，内容
     *
     * @param current
     */
    public void setProgressText(String current)
    {
        if (progressView != null && current != null)
        {
            progressView.setText(current);
        }
    }

    public String getProgressText()
    {
        // Returns null after release; otherwise returns the text currently shown.
        if (progressView == null)
        {
            return null;
        }
        return progressView.getText().toString();
    }

    public boolean isShowing()
    {
        if (progressDialog != null)
        {
            return progressDialog.isShowing();
        }

        return false;
    }

    /**
     * The dialog is not dismissed here, so call dismissDialog first if it may still be showing.
     */
    public void release()
    {
        callback = null;
        context = null;
        progressDialog = null;
        titleView = null;
        progressView = null;
        rootView = null;
    }
}
