/*
 * Base for the app's dialog fragments. It applies a title-less style, cancel on outside touch and
 * an enter/exit animation, then splits view creation into createView followed by setupViews for
 * subclasses. onCreate stores the host activity in activity, which setLoading and subclasses use
 * afterward. Once the dialog exists, setWindowParams or setSize can change its window size,
 * gravity and animation. The class also keeps one lazily built progress spinner, and adds itself
 * to a FragmentManager with state loss allowed.
 */
package tv.miroro.record.customview.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.tencent.bugly.crashreport.CrashReport;

import tv.miroro.record.R;

public abstract class BaseDialog extends DialogFragment {

    /**
     * Set from getActivity() in onCreate, so it is null before that callback.
     */
    protected Context activity;
    /**
     * Built on the first setLoading(true) and reused afterward.
     */
    protected ProgressDialog progressDialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.alert_dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null){
            window.setWindowAnimations(R.style.alert_dialog_animation);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses inflate in createView and bind data in setupViews; the fixed order means
        // setupViews always gets the view that createView returned.
        View view = createView(inflater, container, savedInstanceState);
        setupViews(view);
        return view;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets show run after the host has saved its state without
        // throwing IllegalStateException, at the cost of the fragment not being kept if that saved
        // state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 展示loading条
     */
    public void setLoading(boolean bl) {

        if (bl) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(activity.getText(R.string.update_userinfo_ing));
                progressDialog.setCancelable(true);
            }
            // The spinner is shown only while the host activity is present and not finishing, and
            // never twice at once.
            if (!progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                progressDialog.show();
            }
        } else {
            // Hiding before any show does nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * True while the fragment has no context, its dialog is not created, or the dialog is not on
     * screen.
     */
    public boolean isDialogHidden() {
        return activity == null || getDialog() == null || !getDialog().isShowing();
    }

    public abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void setupViews(View view);

    /**
     * Call only after the dialog exists, such as from onStart; otherwise the missing dialog or
     * window is reported to Bugly's CrashReport and nothing changes. Gravity and animation are
     * applied only when positive, so -1 keeps what is already set.
     */
    public void setWindowParams(int width, int height, int gravity, int windowAnimations) {
        Dialog dialog = getDialog();

        if (dialog == null) {
            CrashReport.postCatchedException(new Throwable("dialog == null"));
            return;
        }

        Window window = dialog.getWindow();

        if (window == null) {
            CrashReport.postCatchedException(new Throwable("window == null"));
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();

        params.width = width;
        params.height = height;
        if (gravity > 0) {
            params.gravity = gravity;
        }
        window.setAttributes(params);
        if (windowAnimations > 0) {
            window.setWindowAnimations(windowAnimations);
        }
    }

    /**
     * Passes -1 for gravity and animation so only width and height change.
     */
    public void setSize(int width, int height) {
        setWindowParams(width, height, -1, -1);
    }
}
