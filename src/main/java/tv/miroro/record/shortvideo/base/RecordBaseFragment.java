/*
 * Base for the recording screens' fragments. It keeps the host activity as context and builds the
 * view through two abstract hooks, but only while that host is still alive. It also owns a spinner
 * dialog that is created on first use. Subclasses supply createContentView and initViews, which
 * onCreateView calls in that order. They may override releaseResources, which runs at the very end
 * of onDestroy, after the dialog is dismissed and context is cleared.
 */
package tv.miroro.record.shortvideo.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import tv.miroro.record.R;
import tv.miroro.zues.utils.LogUtils;

public abstract class RecordBaseFragment extends Fragment {

    // Variables
    protected final String tag = getClass().getSimpleName();
    // Objects
    protected Context context;
    /**
     * Created on the first setLoading(true) call and reused after that; dismissed and set back to
     * null in onDestroy.
     */
    protected ProgressDialog progressDialog = null;

    // Life Cycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.debug(tag, getClass().getSimpleName() + " oncreated");
        super.onCreate(savedInstanceState);
        // Holds the host activity from here until onDestroy clears it; every method that reads
        // context has to be called inside that window.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null or finishing host gets an empty placeholder view, so neither createContentView
        // nor initViews runs in that case.
        if (isHostUnavailable()) {
            return new View(context);
        }
        View view = createContentView(inflater, container, savedInstanceState);
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(tag, getClass().getSimpleName() + " destroyed");
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        // Cleared before releaseResources runs, so overrides of that hook cannot rely on context.
        context = null;
        releaseResources();
    }

    // Override
    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initViews();

    protected void releaseResources() {

    }

    // Methods
    public void setUserInfoLoading(boolean isLoading) {
        // Reads context, so this only works between onCreate and onDestroy.
        setLoading(isLoading, context.getString(R.string.update_userinfo_ing));
    }

    public void setLoading(boolean isLoading, @StringRes int stringRes) {
        setLoading(isLoading, context.getString(stringRes));
    }

    public void setLoading(boolean isLoading, String label) {
        if (isLoading) {
            if (null == progressDialog) {
                // A fragment creates one dialog; later calls only change its message and
                // visibility.
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Being cancelable lets the user dismiss the dialog with back, without
                // setLoading(false) being called.
                progressDialog.setCancelable(true);
            }
            progressDialog.setMessage(label);
            // The message is updated even when showing is skipped, which happens if the dialog is
            // already up or the activity is gone or finishing.
            if (!progressDialog.isShowing() && null != getActivity() && !getActivity().isFinishing()) {
                progressDialog.show();
            }
        } else {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public void showViewState(int state) {
    }

    public void showFragment() {
        if (isAdded()) {
            LogUtils.debug(tag, "show fragment:" + getClass().getName());
            // commitAllowingStateLoss lets this run after the host has saved its state, but the
            // change may then be dropped when that state is restored.
            getFragmentManager().beginTransaction().
                    show(this).
                    commitAllowingStateLoss();
        }
    }

    public void hideFragment() {
        // Only an added fragment has a manager to commit through; the state-loss trade-off is the
        // same as in showFragment.
        if (isAdded()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(this);
            LogUtils.debug(tag, "hide fragment:" + getClass().getName());
            transaction.commitAllowingStateLoss();
        }
    }

    protected boolean isHostUnavailable() {
        // The cast holds because onCreate stores the activity here; a null context (before
        // onCreate or after onDestroy) counts as unavailable.
        return null == context || ((Activity) context).isFinishing();
    }
}
