/*
 * Plays a timeline's latest comments as a rolling stack of bubbles. setTimeLine copies the
 * comments and starts a Handler loop. Each MSG_ADD_COMMENT adds the next bubble and reposts itself
 * every messageDelay ms; when the list is used up, the stack is cleared and the round restarts
 * after 4000 ms. A LayoutTransition animates arrivals with enterAnimator, whose end posts
 * MSG_REMOVE_VIEW to drop the oldest bubble. stop clears the queue and the views; release also
 * cancels the animators and drops the handler, and a later setTimeLine rebuilds both.
 */
package com.meldavel.drarero.live.widget;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.view.adapter.dynamics.TimelineViewHolder;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * 评论弹幕
 *
 */
public class PopDanmu extends LinearLayout {
    public static final String TAG = "PopDanmu";

    //消息类型
    private static final int MSG_ADD_COMMENT = 1001;
    private static final int MSG_REMOVE_VIEW = 1002;

    //上下文
    private Context context;
    /**
     * Index of the next comment to show. setTimeLine does not reset it, so a new, shorter list
     * relies on the wrap check in the handler.
     */
    private int currentIndex = 0;
    private Handler handler;
    private TimeLine timeLine;
    private List<CommentBean> comments;
    private DisplayMetrics displayMetrics;
    /**
     * Gap in ms between bubbles, also used as the length of the enter and exit animations.
     */
    private int messageDelay = 1400;
    private ObjectAnimator enterAnimator, exitAnimator, fadeAnimator;
    private TimelineViewHolder.TimelineActionListener itemClickListener;
    private LayoutTransition layoutTransition;

    public PopDanmu(Context context) {
        this(context, null);
    }

    public PopDanmu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopDanmu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayoutTransition();
        setupAnimators();
    }

    private void initLayoutTransition() {
        layoutTransition = new LayoutTransition();
        layoutTransition.setAnimateParentHierarchy(false);
        layoutTransition.setDuration(1000);
        setLayoutTransition(layoutTransition);
    }

    public void setItemClickListener(TimelineViewHolder.TimelineActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTimeLine(TimeLine timeLine) {
        if (timeLine == null) {
            return;
        }
        // A null timeline, or one with no comments, returns before anything changes, so whatever
        // was playing keeps playing.
        if (timeLine.latestComments == null || timeLine.latestComments.size() == 0) {
            return;
        }
        this.timeLine = timeLine;
        if (comments == null) {
            comments = new ArrayList<>();
        }
        // The comments are copied into this view's own list, so later changes to
        // timeLine.latestComments do not alter the running round.
        this.comments.clear();
        this.comments.addAll(timeLine.latestComments);
        if (handler == null) {
            createHandler();
        }
        if (handler != null) {
            // Drops any pending add or remove message so only one loop runs; the first bubble is
            // scheduled 500 ms later.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(MSG_ADD_COMMENT, 500);
        }
        // Rebuilds any animators that release cleared, and sets the appear and disappear animators
        // again.
        setupAnimators();
    }

    public void stop() {
        clearComments();
    }


    public void release() {
        //清空消息队列
        stop();
        if (enterAnimator != null) {
            enterAnimator.removeAllListeners();
            enterAnimator.cancel();
            enterAnimator = null;
        }
        if (exitAnimator != null) {
            exitAnimator.cancel();
            exitAnimator = null;
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        currentIndex = 0;
        handler = null;
    }

    private void clearComments() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (layoutTransition != null) {
            if (fadeAnimator != null) {
                // Bubbles removed here fade this way rather than shrinking; the handler puts
                // exitAnimator back after a round ends.
                layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, fadeAnimator);
            }
        }
        removeAllViews();
    }

    private void createHandler() {
        // Built without a Looper argument, so messages run on the Looper of the thread that first
        // calls setTimeLine. The handler adds and removes views, so that thread must be the one
        // that owns this view.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_ADD_COMMENT:

                        // An empty stack first gets two blank bubbles (no commentId, transparent,
                        // not clickable), so the first real comment arrives after two
                        // placeholders.
                        if (getChildCount() == 0) {
                            for (int i = 0; i < 2; i++) {
                                addComment(new CommentBean());
                            }
                        }

                        //显示信息
                        if (comments != null && comments.size() > 0) {
                            // Round end: with 3 comments, the index reaches 3 after the third
                            // bubble. The next message clears the stack and waits 4000 ms before
                            // starting again from index 0.
                            if (currentIndex == comments.size()) {
                                //一轮结束，清空后重新开始
                                currentIndex = 0;
                                clearComments();
                                if (layoutTransition != null) {
                                    if (exitAnimator != null) {
                                        // clearComments set the fade for the removal just done;
                                        // the shrinking exit is restored for removals during the
                                        // next round.
                                        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, exitAnimator);
                                    }
                                }
                                sendEmptyMessageDelayed(MSG_ADD_COMMENT, 4000);
                            } else {
                                // Covers a list that shrank under a running index. For example,
                                // index 5 with a new list of 3 restarts at 0.
                                if (currentIndex >= comments.size()) {
                                    currentIndex = 0;
                                }
                                addComment(comments.get(currentIndex));
                                currentIndex++;
                                sendEmptyMessageDelayed(MSG_ADD_COMMENT, messageDelay);
                            }
                        }
                        break;
                    case MSG_REMOVE_VIEW:
                        // Sent when an entry animation ends. With three or more bubbles, the
                        // oldest (child 0) is removed; for example, 2 blanks plus the first
                        // comment makes 3, then a blank is dropped, leaving 2.
                        if (getChildCount() >= 3) {
                            removeView(getChildAt(0));
                        }
                        break;
                }
            }
        };
    }


    private void addComment(CommentBean comment) {
        addView(createCommentView(comment), createLayoutParams());
    }

    private View createCommentView(CommentBean comment) {
        View commentView = LayoutInflater.from(context).inflate(R.layout.item_pop_comment, null);
        TextView content = commentView.findViewById(R.id.tv_content);
        int w = ScreenUtils.getScreenSize(context).x;
        if (w > 0) {
            // Bubble text is capped at half the screen width minus 55 dp. For example, on a 1080
            // px screen where 55 dp is 165 px, the cap is 540 - 165 = 375 px.
            content.setMaxWidth((int) (w * 0.5) - ScreenUtils.dpToPx(context, 55));
        }
        // Only comments with an id get text, an avatar and click handling; the blank placeholders
        // stay empty with a transparent background.
        if (!TextUtils.isEmpty(comment.commentId)) {
            content.setText(comment.content);
            FrescoThumbnailView head = (FrescoThumbnailView) commentView.findViewById(R.id.iv_head);
            // Only the exact string "female" picks the female default avatar; any other gender,
            // null included, gets the general one.
            int fallback = "female".equals(comment.gender) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon;
            head.loadFallbackResized(comment.avatar, fallback, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
            commentView.setOnClickListener(v -> {
                if (this.timeLine == null) {
                    return;
                }
                if (itemClickListener != null) {
                    itemClickListener.onCommentItemClick(v, this.timeLine, comment);
                }
            });
        } else {
            commentView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        return commentView;
    }

    private LayoutParams createLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) dpToPx(5);
        layoutParams.setMargins(margin, 0, margin, margin);
        return layoutParams;
    }

    private void setupAnimators() {
        // The enter and exit animators are built once and reused, while the fade animator is
        // rebuilt on every call.
        if (enterAnimator == null) {
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
            // This layout is only the template target: the LayoutTransition runs a copy of the
            // animator on each added child.
            enterAnimator = ObjectAnimator.ofPropertyValuesHolder(PopDanmu.this, alpha, scaleX, scaleY).setDuration(messageDelay);
            enterAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    View view = (View) ((ObjectAnimator) animator).getTarget();
                    // Pivot at the child's bottom-left corner, so the bubble grows up and out from
                    // there.
                    view.setPivotX(0);
                    view.setPivotY(view.getHeight());
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    //移除最上层的View
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_REMOVE_VIEW);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        if (exitAnimator == null) {
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
            exitAnimator = ObjectAnimator.ofPropertyValuesHolder(PopDanmu.this, alpha, scaleX, scaleY).setDuration(messageDelay);
        }
        fadeAnimator = ObjectAnimator.ofFloat(PopDanmu.this, "alpha", 1, 0).setDuration(2000);
        layoutTransition.setAnimator(LayoutTransition.APPEARING, enterAnimator);
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, exitAnimator);
    }

    /**
     * dp转化成px
     */
    private float dpToPx(int dp) {
        // Metrics are read once from the Activity's display and cached. The context must be an
        // Activity; otherwise the cast fails, the error is logged and the empty metrics are used.
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            try {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            } catch (Exception e) {
                Log.e("", e.getMessage());
            }
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public void sendComment(String trim, ResultCallback callback) {

        // Empty text is dropped. Otherwise the text, an empty second argument and the callback go
        // to HttpManager, and this view shows nothing for it.
        if (TextUtils.isEmpty(trim)) {
            return;
        }
        //发送评论
        HttpManager.getInstance().getTimelineCommentFlow(trim, "",callback);

    }
}
