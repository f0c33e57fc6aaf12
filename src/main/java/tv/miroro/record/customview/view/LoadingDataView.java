/*
 * A FrameLayout that, once inflated from XML, inflates its own loading and retry layout into
 * itself and switches between a loading view and a failed tip with a retry button. It can also
 * hide both and centre a message or a custom view in the inner container. Every show method relies
 * on onFinishInflate having run.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.miroro.record.R;

/**
 * This view is used to display DataLoading
 */
public class LoadingDataView extends FrameLayout {

    private View loadingView = null;
    private View failedTipView = null;
    private View.OnClickListener retryListener = null;
    private View retryButton = null;
    private RelativeLayout container = null;

    public LoadingDataView(Context context) {
        this(context, null);
    }

    public LoadingDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingDataView(Context context, AttributeSet attrs, int defstyleAttr) {
        super(context, attrs, defstyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With attachToRoot true, inflate returns this view, so the lookups search the newly added
        // children.
        View container = LayoutInflater.from(getContext()).inflate(R.layout.csrec_loading_faile_retry_layout, this, true);
        this.container = (RelativeLayout) container.findViewById(R.id.csrec_loading_view_parent);
        failedTipView = container.findViewById(R.id.csrec_load_failed_tip_layout);
        loadingView = container.findViewById(R.id.csrec_loading_layout);
        retryButton = failedTipView.findViewById(R.id.csrec_retry_btn);
        // Covers a retry listener set before inflation; setRetryListener covers one set
        // afterwards.
        if (retryListener != null) {
            retryButton.setOnClickListener(retryListener);
        }
    }

    /**
     * Only views in the expected GONE or VISIBLE state are flipped; an INVISIBLE view is left
     * alone.
     */
    public void showFailedTip() {
        if (failedTipView.getVisibility() == View.GONE) {
            failedTipView.setVisibility(View.VISIBLE);
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (failedTipView.getVisibility() == View.VISIBLE) {
            failedTipView.setVisibility(View.GONE);
        }
        if (loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void setRetryListener(OnClickListener listener) {
        retryListener = listener;
        if (retryButton != null) {
            retryButton.setOnClickListener(retryListener);
        }
    }

    /**
     * Hides the whole view; none of the show methods make it visible again.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Each call adds another centred TextView, and earlier messages stay in the container.
     */
    public void showMessage(String message) {
        loadingView.setVisibility(View.GONE);
        failedTipView.setVisibility(View.GONE);
        TextView tv = new TextView(getContext());
        tv.setText(message);
        tv.setTextColor(getResources().getColor(R.color.csrec_white_70));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(tv, params);
    }

    /**
     * The passed view must have no parent, since addView throws IllegalStateException otherwise.
     */
    public void showCustomView(View view) {
        loadingView.setVisibility(View.GONE);
        failedTipView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(view, params);
    }
}
