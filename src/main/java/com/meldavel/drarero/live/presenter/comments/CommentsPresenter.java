/*
 * Pages through comment notifications with a breakpoint token. Each response body is deserialized
 * with JsonUtils into CommentNotiBean; on code 0 the new page is appended to comments and handed
 * to view.updateComments with the refresh flag, and the returned breakpoint is kept for the next
 * call. loadComments(true) clears the breakpoint, so the next success drops earlier comments.
 */
package com.meldavel.drarero.live.presenter.comments;

import com.meldavel.drarero.live.bean.game.CommentNotiBean;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.presenter.base.BasePresenter;
import com.meldavel.drarero.live.view.activity.comments.CommentsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.StringUtils;

public class CommentsPresenter extends BasePresenter<CommentsActivity> {

    /**
     * Item beans from every page loaded since the last fresh load; only used here to choose the
     * empty-page state.
     */
    private List<Object> comments = new ArrayList<>();
    private String breakpoint = "";


    public void loadComments(final boolean refresh) {

        if (refresh) breakpoint = "";
        HttpManager.getInstance().getCommentMessages(new ResultCallback() {

            @Override
            public void onStart() {
                if (!isViewAttached()) return;
                view.showViewState(1);
            }

            @Override
            public void onSuccess(String response, JSONObject jobj) {
                view.showViewState(2);
                CommentNotiBean commentsBean = JsonUtils.fromJson(response, CommentNotiBean.class);
                int code = commentsBean.getCode();
                String msg = commentsBean.getMessage();
                if (code == 0 && commentsBean.getData() != null) {

                    // an empty breakpoint means a fresh load
                    if (StringUtils.isEmpty(breakpoint)) comments.clear();

                    CommentNotiBean.DataBean.TimelineCommentFlowWrapperBean datas = commentsBean.getData().getTimelineCommentFlowWrapper();

                    List<CommentNotiBean.DataBean.TimelineCommentFlowWrapperBean.ItemsBean> dataList = datas.getItems();


                    // An empty page shows state 6 when nothing has been loaded and state 7 when
                    // earlier pages exist.
                    if (StringUtils.isEmpty(dataList)) {
                        if (StringUtils.isEmpty(comments)) {
                            view.showViewState(6);
                        } else {
                            view.showViewState(7);
                        }
                    } else {
                        comments.addAll(dataList);
                        view.updateComments(refresh, dataList);
                    }

                    // Read again from the response and saved even when the page is empty.
                    breakpoint = commentsBean.getData().getTimelineCommentFlowWrapper().getBreakpoint();
                } else onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Every failure, including a non-zero code, shows state 6, and code and msg are
                // not shown.
                view.showViewState(6);
            }
        }, breakpoint);

    }


}
