/*
 * Base dialog fragment that gives every subclass a titleless style, tap-outside cancelling and a
 * window animation, then asks the subclass for a content view and lets it wire that view in
 * initViews. show is debounced to one accepted call per second per instance and sets a showing
 * flag, which onDismiss clears after notifying an optional listener. Helpers resize or reposition
 * the window and show a spinner while the host activity is alive.
 */
package com.meldavel.drarero.live.view.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meldavel.drarero.live.R;
import com.tencent.bugly.crashreport.CrashReport;

public abstract class BaseDialog extends DialogFragment {
    public interface OnDismissListener{
        void onDismiss();
    }
    /**
     * Set at show time because the commit is asynchronous; it covers the gap before isAdded turns
     * true.
     */
    protected boolean showing = false;
    protected Context context;
    protected ProgressDialog progressDialog = null;
    private OnDismissListener dismissListener;

    private long lastShowTime = 0;
    /**
     * Debounce window in milliseconds.
     */
    private final long minShowInterval = 1000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here; isDismissed treats a null value as dismissed.
        context = getActivity();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.alert_dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.alert_dialog_animation);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = createContentView(inflater, container, savedInstanceState);
        initViews(contentView);

        return contentView;
    }

    public abstract View createContentView(LayoutInflater inflate, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void initViews(View contentView);

    @Override
    public void show(FragmentManager manager, String tag) {
        //防止同时点击两下重复弹出两个dialog，弹出一个后1s内的再次弹出请求均会被忽略
        long now = System.currentTimeMillis();
        // The throttle is per instance: a show at 5000 ms sets lastShowTime, a repeat at 5600 is
        // dropped (600 < 1000), and one at 6000 goes through.
        if (now - lastShowTime < minShowInterval) {
            return;
        }

        lastShowTime = now;

        showing = true;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // Allowing state loss keeps a show after the host has saved its state from throwing.
        transaction.commitAllowingStateLoss();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(dismissListener !=null){
            // The listener fires before showing is cleared and before the fragment's own dismiss
            // handling.
            dismissListener.onDismiss();
        }
        showing = false;
        super.onDismiss(dialog);
    }

    public boolean isShowingOrAdded() {
        // True as soon as show is accepted; otherwise it falls back to the fragment manager's
        // added state.
        return showing ? showing : isAdded();
    }

    public void showLoading(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(context.getText(R.string.update_userinfo_ing));
                progressDialog.setCancelable(true);
            }
            // The spinner text is fixed when the dialog is built, and show is skipped while the
            // host activity is missing or finishing.
            if (!progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing())
                progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public boolean isDismissed(){
        return context == null || getDialog()==null || !getDialog().isShowing();
    }


    /**
     * width and height go straight into the window's layout params, while gravity and animation
     * change only for values above zero, so setSize passes -1 to keep them.
     */
    public void updateWindow(int width, int height,int gravity,int animResId) {
        Dialog dialog = getDialog();
        if (dialog == null){
            CrashReport.postCatchedException(new Throwable("dialog == null"));
           return;
        }

        Window window = dialog.getWindow();
        if(window == null){
            CrashReport.postCatchedException(new Throwable("window == null"));
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = width;
        attributes.height = height;
        if(gravity > 0 ){
            attributes.gravity = gravity;
        }
        window.setAttributes(attributes);
        if(animResId > 0){
            window.setWindowAnimations(animResId);
        }
    }

    public void setSize(int width, int height) {
        updateWindow(width,height,-1,-1);
    }

    public void setOnDismissListener(OnDismissListener listener){
        this.dismissListener = listener;
    }
}
