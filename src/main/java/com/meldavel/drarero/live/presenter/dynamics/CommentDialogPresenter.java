/*
 * Backs a comment dialog for one timeline: loadComments pages its comments with a cursor and
 * tracks the server's total, deleteComment removes a comment by id and tells the view its
 * position, and postComment adds a comment or reply. Loading progress goes to
 * view.handleLoadState, while delete and post failures surface the server message as a toast
 * through the application context.
 */
package com.meldavel.drarero.live.presenter.dynamics;

import android.text.TextUtils;

import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.dialog.dynamics.CommentDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public class CommentDialogPresenter extends BasePresenter<CommentDialog> {

    /**
     * Comments from every page loaded since the last fresh load.
     */
    public List<CommentBean> comments = new ArrayList<>();
    /**
     * Total count taken from result.extra; reset to 0 on a fresh load.
     */
    public int total = 0;
    /**
     * Next-page token taken from result.tag; empty asks for the first page.
     */
    private String cursor = "";


    public void loadComments(final boolean fcs, String timelineId) {
        if (TextUtils.isEmpty(timelineId)) return;
        // A fresh load resets both, so the success handler clears comments before appending.
        if (fcs) {total = 0;cursor = "";}
        HttpManager.getInstance().getTimelineCommentFlow(timelineId, cursor, new ResultCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) return;
                view.handleLoadState(1);
            }

            @Override
            public void onSuccess(String response, JSONObject jobj) {
                view.handleLoadState(2);
                ApiResponse result = DynamicsParser.parseCommentList(jobj);
                // A null parse result ends handling quietly once state 2 has been shown.
                if (result == null) return;
                int code = result.code;
                String msg = result.message;
                if (code == 0 && result.data != null) {//succeed

                    // an empty cursor means a fresh load
                    if (StringUtils.isEmpty(cursor)) comments.clear();

                    List<CommentBean> list = (List<CommentBean>) result.data;

                    if (StringUtils.isEmpty(list)) {
                        if ( StringUtils.isEmpty(comments)) {
                            view.handleLoadState(6);
                        } else {
                            view.handleLoadState(7);
                        }
                    } else {
                        // result.extra must print as integer text, or Integer.parseInt throws
                        // NumberFormatException; total only updates when the page is non-empty.
                        total = Integer.parseInt(""+result.extra);
                        comments.addAll(list);
                        view.updateTotal(total);
                    }

                    // Saved even for an empty page.
                    cursor = result.tag;

                } else onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure only restores state 2; code and msg are not passed to the view.
                view.handleLoadState(2);
            }
        });
    }

    /**
     * position comes from the caller and is passed unchanged to view.removeComment on success;
     * this presenter's comments list is not changed here.
     */
    public void deleteComment(final int position, CommentBean commnetBean) {
        if (TextUtils.isEmpty(commnetBean.commentId)) return;
        HttpManager.getInstance().deleteComment(commnetBean.commentId, new ResultCallback() {

            @Override
            public void onStart() {/*nop*/}

            @Override
            public void onSuccess(String response, JSONObject json) {
                int code = json.optInt("code", -1);
                String msg = json.optString("message");
                if (code == 0) {
                    view.removeComment(position);
                } else onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showShort(KasConfigManager.application, msg);
            }
        });
    }

    public void postComment(String timelineId, String commentId, String text) {
        // Returns only when both timelineId and text are empty, so either one alone lets the
        // request go out; commentId is passed through to addComment unchanged.
        if ( TextUtils.isEmpty(timelineId) && TextUtils.isEmpty(text) ) return;
        HttpManager.getInstance().addComment(timelineId, text, commentId, view.getActivityTag(), new ResultCallback() {
            @Override
            public void onStart() {/*nop*/}

            @Override
            public void onSuccess(String response, JSONObject json) {
                int code = json.optInt("code", -1);
                String msg = json.optString("message");
                if (code == 0) {
                    view.onPostSuccess();
                } else onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                view.onPostFailure();
                // onPostFailure is always called, but an empty message is not toasted.
                if ( !TextUtils.isEmpty(msg) )
                    ToastUtils.showShort(KasConfigManager.application, msg);
            }
        } );
    }
}
