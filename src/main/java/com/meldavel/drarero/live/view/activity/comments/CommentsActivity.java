/*
 * Lists comment notifications in a pull-to-refresh list fed by CommentsPresenter, and lets the
 * user reply to a comment through CommentEditDialog. initData binds the views and creates the
 * presenter and adapter. initViews checks the network and login state, then attaches the
 * presenter, starts the first load and wires the listeners. The presenter reports back through
 * showViewState codes and updateComments. The isRefreshing and firstLoad flags decide whether a
 * load shows the full-screen loading view. A successful reply triggers a full reload.
 */
package com.meldavel.drarero.live.view.activity.comments;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.bean.game.CommentNotiBean;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.comments.CommentsPresenter;
import com.meldavel.drarero.live.view.adapter.comments.CommentsAdapter;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.dialog.dynamics.CommentEditDialog;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

public class CommentsActivity extends BaseActivity {
    @BindView(R.id.iv_follow_back)
    public ImageView mPageBack;

    @BindView(R.id.comments_pr)
    public PtrRefreshRecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    public EmptyLoadingView mEmptyView;

    private CommentsPresenter presenter;

    private CommentsAdapter adapter;

    private CommentEditDialog replyDialog;

    private boolean isRefreshing = false;

    private boolean firstLoad = true;

    /**
     * Starts the screen with the caller's viewPath and the given pos and dot as the view_path,
     * view_pos and view_dot extras.
     */
    public static void start(BaseActivity activity, String pos, String dot) {
        Intent intent = new Intent(activity, CommentsActivity.class);
        intent.putExtra("view_path", activity.viewPath);
        intent.putExtra("view_pos", pos);
        intent.putExtra("view_dot", dot);
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_comments);
        // The @BindView fields stay null until this bind, so it must precede every use of
        // mRecyclerView, mEmptyView or mPageBack.
        ButterKnife.bind(this);

        presenter = new CommentsPresenter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setUpDefault();

        adapter = new CommentsAdapter(this);
        mRecyclerView.setAdapter(adapter);

        mPageBack.setOnClickListener(v -> finish());
    }

    @Override
    public void initViews() {
        // When offline, error state 3 is shown and the method returns before the presenter is
        // attached or any listener is bound.
        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
            return;
        }

        // With no logged-in user, error state 5 is shown and the method returns early in the same
        // way.
        if (!LoginManager.getInstance().hasUser()) {
            showViewState(5);
            return;
        }

        // The view is attached before loadComments, so the presenter has somewhere to report
        // results.
        presenter.attachView(this);

        if(presenter!=null){
            presenter.loadComments(true);
        }

        bindListeners();
    }

    // 1: loading, 2: data loaded, 3-6: error states, 7: no more data, 8: more data available
    @Override
    public void showViewState(int msgWhat) {
        // Case 1 is skipped during pull-to-refresh, which shows its own indicator. Otherwise the
        // full-screen loading view appears only while firstLoad is true, so later pages load
        // without hiding the list.
        switch (msgWhat) {
            case 1: {
                if (isRefreshing) {
                    return;
                }

                if (firstLoad) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            }
            // Case 2 ends any pull-to-refresh, clears firstLoad so later loads keep the list
            // visible, and shows the list in place of the empty view.
            case 2: {
                if (isRefreshing) {
                    mRecyclerView.stopRefresh();
                    isRefreshing = false;
                }

                firstLoad = false;
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);

                mRecyclerView.showLoading();
                break;
            }
            // The code itself is passed to mEmptyView.setState, so codes 3 to 6 double as the
            // empty view's state values.
            case 3:
            case 4:
            case 5:
            case 6: {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setState(msgWhat);
                break;
            }
            // Case 7 tells the user and turns off load-more. A later case 8 turns it back on.
            case 7: {
                ToastUtils.showShort(context, R.string.str_nomoredata);
                mRecyclerView.setLoadMoreEnabled(false);
                break;
            }
            case 8: {
                mRecyclerView.setLoadMoreEnabled(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * On refresh the list is replaced only if items arrived. For example, a refresh that returns 0
     * items leaves the previous list on screen. Pages after the first are appended.
     */
    public void updateComments(boolean refresh, List<CommentNotiBean.DataBean.TimelineCommentFlowWrapperBean.ItemsBean> newItem) {
        if (refresh) {
            if (newItem != null && newItem.size() > 0) {
                adapter.setItems(newItem);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (newItem != null && newItem.size() > 0) {
                adapter.appendItems(newItem);
            }
        }
    }

    private void bindListeners() {

        mRecyclerView.setRefreshListener((RefreshListener) () -> {
            // Setting the flag before loading makes case 1 skip the full-screen loader and case 2
            // stop the refresh indicator.
            isRefreshing = true;
            if (presenter != null) {
                presenter.loadComments(true);
            }
        });

        mRecyclerView.setLoadMoreListener((LoadMoreListener) () -> {
            if (presenter != null) {
                presenter.loadComments(false);
            }
        });

        this.mEmptyView.setOnEmptyClickListener(v -> {
            // Resetting firstLoad makes the retry show the full-screen loading view again.
            firstLoad = true;
            if (presenter != null) {
                presenter.loadComments(true);
            }
        });

        if (adapter != null) {
            adapter.setListener(new CommentsAdapter.OnReplyListener() {
                @Override
                public void onReply(String timelineId, CommentBean commentBean) {

                    // A new dialog is created for each reply and kept in replyDialog, so the
                    // request callbacks below can dismiss it.
                    replyDialog = CommentEditDialog.newInstance(timelineId, commentBean);
                    replyDialog.setOnSendListener((content, img, id) -> {
                        // With neither text nor image, no request is sent and the dialog stays
                        // open.
                        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(img)) {
                            return;
                        }
                        // context is cast to BaseActivity only to pass its viewPath with the
                        // comment.
                        HttpManager.getInstance().addComment(content, id, img, ((BaseActivity) context).viewPath, new ResultCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String result, JSONObject json) {
                                // Only code 0 counts as success. A response without a code
                                // defaults to -1 and is handled as a failure.
                                int code = json.optInt("code", -1);
                                String msg = json.optString("message");
                                if (code == 0) {
                                    ToastUtils.showShort(CommentsActivity.this, getString(R.string.str_comment_success));
                                    replyDialog.dismiss();

                                    if (presenter != null) {
                                        presenter.loadComments(true);
                                    }
                                } else {
                                    // A non-zero code takes the same path as a transport failure:
                                    // the server message is shown and the dialog is closed.
                                    onFailure(code, msg);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                if (context != null) {
                                    ToastUtils.showShort(context, msg);
                                }
                                replyDialog.dismiss();
                            }
                        });
                    });

                    replyDialog.show(getSupportFragmentManager(), "replyComment");
                }
            });
        }
    }
}
