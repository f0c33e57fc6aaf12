/*
 * Base fragment for list screens, holding shared state for an empty or loading placeholder, a
 * pull-to-refresh list or recycler, and their adapters. Subclasses implement reload, loadMore and
 * the data and error hooks. dataCallback routes network results to those hooks and drops them once
 * the activity is finishing or context is null. The refresh listeners set refreshing before
 * calling reload so that finishRefresh later knows to stop the indicator. onDestroy calls
 * releaseResources before nulling the shared fields.
 */
package com.meldavel.drarero.live.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.widget.LoadMoreRecyclerView;
import com.meldavel.drarero.live.widget.PullToRefreshListView;
import com.meldavel.drarero.live.widget.PullToRefreshRecyclerView;
import com.meldavel.drarero.live.widget.photoview.PhotoViewPager;

import org.json.JSONObject;

import tv.miroro.zues.widget.animation.AnimationImageView;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;

public abstract class View_Base extends Fragment
{
    // 子类的tag
    protected final String tag = getClass().getSimpleName();
    // 是否暂停
    protected boolean paused = false;
    /**
     * Not assigned in this class; subclasses must set it to an Activity, and while it is null
     * isActivityInvalid returns true and every dataCallback result is dropped.
     */
    protected Context context = null;
    protected View rootView = null;
    protected boolean loading = false;
    //空View
    protected ImageView emptyImage = null;
    //空文案
    protected TextView emptyText = null;
    //加载中图标
    protected AnimationImageView loadingView = null;
    //空界面
    protected View emptyLayout = null;

    protected PullToRefreshListView listView;
    protected PullToRefreshRecyclerView recyclerView;
    protected BaseListAdapter listAdapter;
    protected BaseRecyclerAdapter gridAdapter;
    /**
     * Set by the refresh listeners and cleared by finishRefresh.
     */
    protected boolean refreshing = false;
    protected int page = 0;
    protected PhotoViewPager photoPager;

    /**
     * Must be called with a view that contains these ids before showLoading or showEmpty can
     * change the placeholder; a tap on the empty image calls reload.
     */
    protected void initEmptyView(View view)
    {
        emptyLayout = view.findViewById(R.id.rl_empty);
        //空界面图片
        emptyImage = (ImageView) view.findViewById(R.id.iv_empty);
        //点击事件
        emptyImage.setOnClickListener(emptyClickListener);
        //空数据文字提示
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        //空数据加载图片提示
        loadingView = (AnimationImageView) view.findViewById(R.id.iv_loading);
    }

    /**
     * Only acts once showEmpty has made the image clickable.
     */
    protected View.OnClickListener emptyClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            reload();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        paused = false;
        // The cast requires the context to be an Activity.
        if (context != null)
        {
            KeyboardUtils.hideKeyboard((Activity) context);
        }
    }

    //显示加载中的样式
    protected void showLoading()
    {
        // Zeroing both adapter counts empties the lists while the request runs.
        if (listAdapter != null)
        {
            listAdapter.setCount(0);
            listAdapter.notifyDataSetChanged();
        }
        if (gridAdapter != null)
        {
            gridAdapter.setCount(0);
            gridAdapter.notifyDataSetChanged();
        }
        // A non-null loadingView is taken to mean initEmptyView ran, so emptyImage and emptyText
        // are used without their own checks.
        if (loadingView != null)
        {
            emptyImage.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    //显示空的样式
    protected void showEmpty(String text)
    {
        if (listAdapter != null)
        {
            listAdapter.setCount(0);
            listAdapter.notifyDataSetChanged();
        }
        if (gridAdapter != null)
        {
            gridAdapter.setCount(0);
            gridAdapter.notifyDataSetChanged();
        }
        if (loadingView != null)
        {
            // A null text falls back to the generic no-data message, which also selects the
            // no-video icon below.
            if (text == null)
            {
                text = context.getString(R.string.str_nodata);
            }
            if (text != null)
            {
                //空提示文案设置
                emptyText.setText(text);
                //网络错误
                if (text.equals(context.getString(R.string.s_no_available_network)))
                {
                    //更换为相应的图片文案
                    emptyImage.setImageResource(R.drawable.no_wifi_busy_icon);
                }
                //查看历史, 好友等无视频或无数据状态
                else if (text.equals(context.getString(R.string.str_nodata)) ||
                        text.equals(context.getString(R.string.str_nohistory)) ||
                        text.equals(context.getString(R.string.str_nolive)) ||
                        text.equals(context.getString(R.string.str_nosubscribe)) ||
                        text.equals(context.getString(R.string.str_nosearch)))
                {
                    //点击事件有效化
                    emptyImage.setClickable(true);
                    emptyImage.setImageResource(R.drawable.no_video_icon);
                }
                //收件箱,消息推送等需要登录的状态
                else if (text.equals(context.getString(R.string.str_inbox_login_notify)) ||
                        text.equals(context.getString(R.string.push_login)) ||
                        text.equals(context.getString(R.string.str_login_timeout)))
                {
                    //点击事件有效化
                    emptyImage.setImageResource(R.drawable.no_login_icon);
                    emptyImage.setClickable(true);

                } else
                {
                    //点击事件有效化
                    emptyImage.setImageResource(R.drawable.unknow_icon);
                    emptyImage.setClickable(true);
                }
                // Keeps the shown message on the image view, so it can be read back from the view.
                emptyImage.setTag(text);
            }
            emptyText.setVisibility(View.GONE);
            // Ends with only the image visible; the text and the loading animation are hidden.
            emptyImage.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    //结束刷新
    protected void finishRefresh()
    {
        //判断是否正在刷新.
        if (refreshing)
        {
            // Stops whichever of the two widgets is present, then clears the flag so repeated
            // calls do nothing.
            if (listView != null)
            {
                listView.onRefreshComplete();
            }
            if (recyclerView != null)
            {
                recyclerView.refreshComplete();
            }
            refreshing = false;
        }
    }

    //更新adapter的长度
    protected void updateAdapters(int length)
    {
        // Both adapters get the same count.
        if (listAdapter != null)
        {
            listAdapter.setCount(length);
            listAdapter.notifyDataSetChanged();
        }
        if (gridAdapter != null)
        {
            gridAdapter.setCount(length);
            gridAdapter.notifyDataSetChanged();
        }
    }

    //判断activity is finishing
    protected boolean isActivityInvalid()
    {
        // Null context counts as invalid; otherwise the context must be an Activity.
        return context == null || ((Activity) context).isFinishing();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        //释放资源
        releaseResources();
        // Cleared only after releaseResources, so subclasses can still reach these fields while
        // releasing.
        rootView = null;
        context = null;
        listView = null;
        recyclerView = null;
        listAdapter = null;
        gridAdapter = null;

        emptyImage = null;
        emptyText = null;
        loadingView = null;
        emptyLayout = null;

        photoPager = null;

        // Unregisters this fragment from app events.
        MiroRoTVApp.ignoreEvent(this);
    }

    public void setPullToRefreshEnabled(boolean enable)
    {
        // Requires recyclerView to be set, since it is used without a null check.
        recyclerView.setRefreshEnabled(enable);
    }

    //加载列表
    protected abstract void reload();

    //释放资源
    public abstract void releaseResources();

    //处理错误请求信息
    protected abstract void onRequestError(int type, String msg);

    //处理数据
    protected abstract void onDataLoaded(JSONObject json);

    //请求开始时的处理
    protected abstract void onNetworkError();

    //二级列表加载中的请求.
    protected abstract void loadMore();

    //接收到数据回调
    protected ResultCallback dataCallback = new ResultCallback()
    {
        // At request start the subclass's onNetworkError hook runs, unless the activity is gone.
        @Override
        public void onStart()
        {
            if (isActivityInvalid())
            {
                return;
            }
            onNetworkError();
        }

        // Only the parsed JSON reaches onDataLoaded; rawData is not passed on.
        @Override
        public void onSuccess(String rawData, JSONObject json)
        {
            if (isActivityInvalid())
            {
                return;
            }
            //返回数据
            onDataLoaded(json);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg)
        {
            if (isActivityInvalid())
            {
                return;
            }
            //返回错误信息
            onRequestError(errorCode, errorMsg);
        }
    };

    /**
     * The load-more listeners leave refreshing unchanged, so finishRefresh ignores them.
     */
    protected PullToRefreshListView.OnLoadMoreListener listLoadMoreListener = new PullToRefreshListView.OnLoadMoreListener()
    {
        @Override
        public void onLoadMore()
        {
            loadMore();

        }
    };
    /**
     * refreshing is set before reload so finishRefresh stops this list's indicator after the data
     * arrives.
     */
    protected PullToRefreshListView.OnRefreshListener listRefreshListener = new PullToRefreshListView.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            refreshing = true;
            reload();
        }
    };

    /**
     * Despite its name, this listener only triggers loadMore.
     */
    protected PullToRefreshRecyclerView.OnLoadMoreListener recyclerRefreshListener = new PullToRefreshRecyclerView.OnLoadMoreListener()
    {

        @Override
        public void onLoadMore()
        {
            loadMore();
        }
    };



    protected LoadMoreRecyclerView.OnLoadMoreListener recyclerLoadMoreListener = new LoadMoreRecyclerView.OnLoadMoreListener()
    {
        @Override
        public void onLoadMore()
        {
            loadMore();
        }
    };

    /**
     * Same handling as the list refresh listener, for a SwipeRefreshLayout.
     */
    protected SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            refreshing = true;
            reload();
        }
    };
}
