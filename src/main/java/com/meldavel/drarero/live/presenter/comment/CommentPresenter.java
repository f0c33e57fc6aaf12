/*
 * Drives a video's comment panel. It loads the video detail with its first comments, pages through
 * the replies to one comment, deletes a comment, and posts comments or replies. Each action is an
 * HttpManager request with an anonymous ResultCallback. loadComments and loadReplies share the
 * comments list and commentCursor, so whichever ran last decides what the list holds and where its
 * next page starts. The loading callbacks check isViewAttached before touching the view; the
 * delete and send callbacks call the view or a toast directly.
 */
package com.meldavel.drarero.live.presenter.comment;

import android.text.TextUtils;

import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.bean.player.VideoDetailBean;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.player.NewEmbeddedScreen;
import com.meldavel.drarero.live.presenter.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.StringUtils;

public class CommentPresenter extends BasePresenter<NewEmbeddedScreen> {

  /**
   * Set on each successful loadComments response and null until the first one; onFailure uses it
   * to decide whether to offer a retry.
   */
  public VideoDetailBean detail = null;

  public List<CommentBean> comments = new ArrayList<>();

  /**
   * An empty value makes the next successful response replace comments instead of appending to
   * them.
   */
  public String commentCursor;  //评论列表请求时的游标

  public int commentCount = 0;

  /**
   * 加载评论
   */
  public void loadComments(boolean isRefresh, String dynamicsId) {
    // A refresh resets the cursor, count and list before sending, so the response is handled as a
    // first page.
    if (isRefresh) {
      commentCursor = "";
      commentCount = 0;
      comments.clear();
    }
    HttpManager.getInstance().getTimelineVideo(new ResultCallback() {
      @Override
      public void onStart() {
        if (!isViewAttached()) {
          return;
        }
        view.showViewState(1);
      }

      @Override
      public void onSuccess(String statusCode, JSONObject result) {
        if (!isViewAttached()) {
          return;
        }
        view.showViewState(2);

        ApiResponse result2 = DynamicsParser.parseVideoDetail(result);
        int code = result2.code;
        String message = result2.message;
        if (code == 0 && result2.data != null) {
          // An empty cursor marks a first page, so the list is cleared again here, dropping
          // anything added while the request was in flight.
          if (StringUtils.isEmpty(commentCursor)) {
            comments.clear();
          }
          detail = (VideoDetailBean) result2.data;

          if (detail != null && detail.mCommentList != null && detail.mCommentList.size() > 0) {
            comments.addAll(detail.mCommentList);
          }
          // detail cannot be null here because result2.data was checked; the server's total
          // replaces the count rather than adding to it.
          commentCount = detail.commentCount;
          view.rebindVideoBar();
          view.refreshView();
          // Stored after the view has redrawn; the next page starts from this break point.
          commentCursor = detail.mCommentBreakPoint;
        } else {
          // A non-zero code or missing data takes the failure path with the server's code and
          // message.
          onFailure(code, message);
        }
      }

      @Override
      public void onFailure(int code, String message) {
        if (!isViewAttached()) {
          return;
        }
        view.showViewState(2);
        // A retry is offered only while no detail has ever loaded; after one success, later errors
        // are shown without it.
        boolean showRetry = detail == null;
        view.showError(showRetry, code, message);
      }
    }, dynamicsId, this.view.getViewPath());
  }


  /**
   * 加载回复
   */
  public void loadReplies(boolean isRefresh, String commentId) {
    if (TextUtils.isEmpty(commentId)) {
      return;
    }
    // A refresh resets only the cursor; the old list stays until a success clears it because the
    // cursor is then empty.
    if (isRefresh) {
      commentCursor = "";
    }
    HttpManager.getInstance().getCommentReplies(commentId, commentCursor, new ResultCallback() {
      @Override
      public void onStart() {
        if (!isViewAttached()) {
          return;
        }
        view.showViewState(1);
      }

      @Override
      public void onSuccess(String statusCode, JSONObject result) {
        if (!isViewAttached()) {
          return;
        }
        view.showViewState(2);
        ApiResponse replies = DynamicsParser.parseCommentList(result);
        if (replies != null) {
          int code = replies.code;
          String message = replies.message;
          if (code == 0 && replies.data != null) {
            if (StringUtils.isEmpty(commentCursor)) {
              comments.clear();
            }
            List<CommentBean> replies2 = (List<CommentBean>) replies.data;
            // On an empty page, state 6 is shown when the list holds nothing and state 7 when
            // earlier items remain.
            if (StringUtils.isEmpty(replies2)) {
              if (StringUtils.isEmpty(comments)) {
                view.showViewState(6);
              } else {
                view.showViewState(7);
              }
            } else {
              comments.addAll(replies2);
              view.refreshView();
            }
            // Advanced even when the page was empty.
            commentCursor = replies.tag;
          } else {
            onFailure(code, message);
          }


        }
      }

      @Override
      public void onFailure(int code, String message) {
        if (!isViewAttached()) {
          return;
        }
        // Failure only ends the loading state; no error message is shown.
        view.showViewState(2);
      }
    });
  }

  /**
   * 删除评论或回复
   *
   * @param position    删除的评论或回复位置
   */
  public void deleteComment(final int position, CommentBean comment) {

    if (TextUtils.isEmpty(comment.commentId)) {
      return;
    }
    HttpManager.getInstance().deleteComment(comment.commentId, new ResultCallback() {
      @Override
      public void onStart() {

      }

      @Override
      public void onSuccess(String statusCode, JSONObject result) {
        // The default of -1 makes a body without a "code" field count as a failure.
        int code = result.optInt("code", -1);
        String msg = result.optString("message");
        if (code == 0) {
          // The deleted item's position is passed back to the view, which does its own reload.
          view.loadComments(position);
        } else {
          onFailure(code, msg);
        }
      }

      @Override
      public void onFailure(int code, String msg) {
        ToastUtils.showShort(KasConfigManager.application, msg);
      }
    });
  }

  public void sendComment(String videoId, String replyId, String content) {
    // Returns only when both are empty; either one being non-empty lets the request go out.
    if (TextUtils.isEmpty(videoId) && TextUtils.isEmpty(content)) {
      return;
    }
    HttpManager.getInstance().addComment(videoId, content, replyId, view.getViewPath(), new ResultCallback() {
      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(String statusCode, JSONObject result) {
        int code = result.optInt("code", -1);
        String msg = result.optString("message");
        if (code == 0) {
          view.onCommentPosted();
        } else {
          onFailure(code, msg);
        }
      }

      @Override
      public void onFailure(int code, String message) {
        view.onCommentFailed(message);
      }
    });
  }

  /**
   * Sends the same addComment request as sendComment and reports to the same view callbacks.
   */
  public void sendReply(String videoId, String replyId, String content) {
    if (TextUtils.isEmpty(videoId) && TextUtils.isEmpty(content)) {
      return;
    }
    HttpManager.getInstance().addComment(videoId, content, replyId, view.getViewPath(), new ResultCallback() {
      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(String statusCode, JSONObject result) {
        int code = result.optInt("code", -1);
        String msg = result.optString("message");
        if (code == 0) {
          view.onCommentPosted();
        } else {
          onFailure(code, msg);
        }
      }

      @Override
      public void onFailure(int code, String message) {
        view.onCommentFailed(message);
      }
    });
  }
}
