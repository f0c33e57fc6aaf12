/*
 * Abstract base for list panels that share empty, loading and error states. Subclasses call
 * bindViews with their inflated layout, hand callback to their requests and implement the hooks:
 * callback maps request start, success and failure to onRetry, onDataLoaded and onError, skipping
 * them when the context is gone or its activity is finishing. showLoading and showEmpty clear the
 * adapter and switch between the loading animation and the empty icon. On detach the view,
 * adapter, context and callback references are set to null, so they must be set again before the
 * panel is reused.
 */
package com.meldavel.drarero.live.player.ui.miniview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.ui.BaseListAdapter;

import org.json.JSONObject;

import tv.miroro.zues.utils.ViewUtils;
import tv.miroro.zues.widget.animation.AnimationImageView;

public abstract class RelativeLayout_Base extends RelativeLayout {
    protected ImageView emptyIcon = null;
    protected BaseListAdapter adapter;
    protected boolean dataLoaded = false;
    protected TextView emptyText = null;  //emptyText
    protected AnimationImageView loadingView = null; //loading
    protected View emptyLayout = null;
    private View divider;
    /**
     * Stored by each constructor and cast to Activity in callback, so the panel is expected to
     * live in an Activity.
     */
    protected Context context;

    public RelativeLayout_Base(Context context) {
        super(context);
        this.context=context;
    }

    public RelativeLayout_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public RelativeLayout_Base(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }


    /**
     * A request start triggers onRetry, so subclasses can show their loading state there; failures
     * pass the error code but not the message.
     */
    protected ResultCallback callback = new ResultCallback() {

        @Override
        public void onStart() {
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            onRetry();
        }

        @Override
        public void onSuccess(String action, JSONObject obj) {
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            onDataLoaded(obj);
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            onError(errCode, null);
        }

    };

    /**
     * If no iv_empty icon is found, binding stops there and the text, loading and divider views
     * stay null; showLoading and showEmpty then only reset the adapter because they check
     * loadingView first.
     */
    protected void bindViews(View view) {

        emptyLayout = ViewUtils.findViewById(view, R.id.rl_empty);
        emptyIcon = (ImageView) ViewUtils.findViewById(view, R.id.iv_empty);
        if (emptyIcon == null) {
            return;
        }
        emptyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyClick();
            }
        });

        emptyText = (TextView) ViewUtils.findViewById(view, R.id.tv_empty);
        loadingView = (AnimationImageView) ViewUtils.findViewById(view, R.id.iv_loading);
        divider = ViewUtils.findViewById(view, R.id.line);
    }

    protected abstract void onRetry();

    protected abstract void onError(int errCode, String errMsg);

    protected abstract void onDataLoaded(JSONObject obj);
    protected abstract void onLoadMore();
    protected abstract void onEmptyClick();



    /**
     * Empties the adapter first so stale rows disappear, then shows only the loading animation.
     */
    public void showLoading() {
        if (adapter != null) {
            adapter.setCount(0);
            adapter.notifyDataSetChanged();
        }

        if (loadingView == null) {
            return;
        }

        emptyIcon.setVisibility(View.GONE);
        loadingView.setVisibility(VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    /**
     * A null tip falls back to str_nodata. The tip picks the icon: the no-network string gets the
     * no-wifi icon, the no-data strings the no-video icon, the login strings the no-login icon and
     * anything else a generic icon; every branch but no-network also makes the icon clickable.
     */
    public void showEmpty(String tips) {
        if (adapter != null) {
            adapter.setCount(0);
            adapter.notifyDataSetChanged();
        }
        if (loadingView == null) {
            return;
        }

        if (tips == null) {
            tips = context.getString(R.string.str_nodata);
        }

        if (tips != null) {
            emptyText.setText(tips);
            if (tips.equals(context.getString(R.string.s_no_available_network))) {
                emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
            } else if (tips.equals(context.getString(R.string.str_nodata)) || tips.equals(context.getString(R.string.str_nohistory)) || tips.equals(context.getString(R.string.str_nolive)) || tips.equals(context.getString(R.string.str_nosubscribe)) || tips.equals(context.getString(R.string.str_nosearch))) {
                emptyIcon.setClickable(true);
                emptyIcon.setImageResource(R.drawable.no_video_icon);
            } else if (tips.equals(context.getString(R.string.str_inbox_login_notify)) || tips.equals(context.getString(R.string.push_login)) || tips.equals(context.getString(R.string.str_login_timeout))) {
                emptyIcon.setImageResource(R.drawable.no_login_icon);
                emptyIcon.setClickable(true);
            } else {
                emptyIcon.setImageResource(R.drawable.unknow_icon);
                emptyIcon.setClickable(true);
            }
            // The tip is kept as the icon's tag, so it stays attached to the icon after the text
            // view is hidden.
            emptyIcon.setTag(tips);
        }

        // The tip was written to emptyText but the text view is hidden, leaving only the icon
        // visible.
        emptyText.setVisibility(View.GONE);
        emptyIcon.setVisibility(VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    public abstract void onRefresh();

    /**
     * After detach, showLoading and showEmpty return early because adapter and loadingView are
     * null, and callback is null for any later request.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        emptyIcon = null;
        adapter = null;
        emptyText = null;
        loadingView = null;
        divider = null;
        emptyLayout = null;
        context = null;
        callback = null;
    }
}
