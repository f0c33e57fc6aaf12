/*
 * Runs one gift banner: it slides in showing the sender, gift and texts, counts its combo number
 * up toward the latest count, and slides out. show binds a GiftInfo2 and plays the entry
 * animations; setComboCount moves targetCount, and a handler message drives refreshComboDisplay,
 * whose scale animation end steps displayCount toward targetCount and queues the next message.
 * When the display reaches the target a TYPE_COMBO event is posted; setComboCount posts
 * TYPE_UPDATE, and hide posts TYPE_END after resetting state. New targets are ignored while
 * showing is false.
 */
package tv.miroro.zues.widget.gift.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.miroro.zues.R;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.gift.GiftAnimations;
import tv.miroro.zues.widget.gift.event.GiftEvent;
import tv.miroro.zues.widget.gift.model.GiftInfo2;

public class GiftFrameLayout extends FrameLayout {
    /**
     * speedScale: 加快或减慢动画播放速度
     * showDuration: 入场播放时间
     * slideDuration: 礼物图标移动时间
     * hideDuration: 出场播放时间
     */
    public static double speedScale = 1, showDuration = 500, slideDuration = 200, hideDuration = 1000;
    private static final int MSG_UPDATE_COUNT = 1;

    private Context context;
    private LayoutInflater inflater;
    private FrameLayout giftContainer;
    private FrescoThumbnailView bgView, userIconView, giftIconView;
    private TextView userNameView, descView;
    private ComboNumView comboNumView;


    private String tag = "GiftFrameLayout";
    public long lastActiveTime = 0;// 接收到最后一条数据时的时间戳
    private boolean showing;
    private GiftInfo2 giftInfo;
    private WeakHandler handler;
    private Animation showAnim, endAnim;
    private static final int MIN_UPDATE_INTERVAL = 100;
    /**
     * targetCount is the count to reach and displayCount the count on screen; displayCount 0 means
     * not started and Integer.MAX_VALUE marks a finished count-up, and setTargetCount restarts
     * from the target in either case.
     */
    private int targetCount = 0, displayCount = 0;
    private boolean comboFinished = false;
    private long lastComboTime;

    public int backgroundRes = R.drawable.zues_gift_animation;
    private Animation.AnimationListener animationListener;

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public GiftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    public GiftFrameLayout(Context context) {
        this(context, null);
    }

    private void initViews() {
        View topView = inflater.inflate(R.layout.zues_widget_gift_item, this, false);
        giftContainer = (FrameLayout)topView.findViewById(R.id.fl_gift);
        bgView = (FrescoThumbnailView)topView.findViewById(R.id.iv_gift_bg);
        giftIconView = (FrescoThumbnailView) topView.findViewById(R.id.iv_gift_icon);
        giftIconView.setTapToRetry(true);
        userIconView = (FrescoThumbnailView) topView.findViewById(R.id.iv_gift_user);
        userNameView = (TextView) topView.findViewById(R.id.tv_gift_user);
        descView = (TextView) topView.findViewById(R.id.tv_gift_desc);
        addView(topView);

        // Each MSG_UPDATE_COUNT message shows displayCount once and starts one scale animation,
        // whose end queues the next message.
        handler = new WeakHandler(context.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_UPDATE_COUNT) {
                    refreshComboDisplay();
                }
                return false;
            }
        });

        // Looked up on this layout after topView is added, so the combo view inside the inflated
        // item can be found.
        comboNumView = (ComboNumView)findViewById(R.id.ll_numb);
        showAnim = AnimationUtils.loadAnimation(context, R.anim.zues_scalein_switch);
        endAnim = AnimationUtils.loadAnimation(context, R.anim.zues_scalein_end);
        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Bigger gaps take bigger steps: with target 500 and display 100 the gap of 400 is
                // over 150 and adds 40; gaps over 50 add 5, over 40 add 4, over 30 add 3, over 20
                // add 2, and smaller gaps add 1.
                int diff = targetCount - displayCount;
                boolean sendMsg = true;
                if (diff > 50 * 3) {
                    displayCount += diff / 10;
                } else if (diff > 50) {
                    displayCount += 5;
                } else if (diff > 50 * 0.8) {
                    displayCount += 4;
                } else if (diff > 50 * 0.6) {
                    displayCount += 3;
                } else if (diff > 50 * 0.4) {
                    displayCount += 2;
                } else if (displayCount == targetCount) {
                    displayCount = Integer.MAX_VALUE;
                    sendMsg = false;
                } else {
                    displayCount += 1;
                }

                if (handler != null) {
                    if (sendMsg) {
                        // Skipping when a message is already queued keeps at most one refresh
                        // pending.
                        if (!handler.hasMessages(MSG_UPDATE_COUNT)) {
                            handler.sendEmptyMessage(MSG_UPDATE_COUNT);
                        }
                    } else {
                        EventBus.post(new GiftEvent(giftInfo, GiftEvent.TYPE_COMBO));
                        handler.removeMessages(MSG_UPDATE_COUNT);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        };
        showAnim.setAnimationListener(animationListener);
        endAnim.setAnimationListener(animationListener);
    }

    public boolean isShowing() {
        return showing;
    }

    public void show(GiftInfo2 giftInfo) {
        lastActiveTime = System.currentTimeMillis();
        showing = true;
        bindGift(giftInfo);
        // The entry duration is showDuration times speedScale, e.g. 500 × 1 = 500 ms; the
        // container slides in from one layout width to the left.
        ObjectAnimator anim1 = GiftAnimations.slideInWithFade(giftContainer, -getWidth(), 0, new Double(showDuration * speedScale).longValue());
        anim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // 保证显示状态一致
                setVisibility(View.VISIBLE);
                setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Counting starts at 2. A count of exactly 2 has nothing to animate, so the combo
                // is reported at once unless a queued refresh will report it. Otherwise the
                // target moves on to the real count.
                setTargetCount(2);
                if (GiftFrameLayout.this.giftInfo != null) {
                    if (GiftFrameLayout.this.giftInfo.comboCount == 2) {
                        if (handler == null || !handler.hasMessages(MSG_UPDATE_COUNT)) {
                            EventBus.post(new GiftEvent(GiftFrameLayout.this.giftInfo,
                                    GiftEvent.TYPE_COMBO));
                        }
                    } else {
                        setTargetCount(GiftFrameLayout.this.giftInfo.comboCount);
                    }
                }
            }
        });
        // The gift icon then slides in from 160 dp to the left and is made visible only when its
        // own slide starts.
        ObjectAnimator anim2 = GiftAnimations.translateX(giftIconView, -ScreenUtils.dpToPx(context, 160.0f), 0, new Double(slideDuration * speedScale).longValue());
        anim2.addListener(new AnimatorListenerAdapter() {
           @Override
           public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (giftIconView != null){
                    giftIconView.setVisibility(VISIBLE);
                }
     }
        });
        GiftAnimations.playInSequence(anim1, anim2);
    }

    public void hide() {
        // context is nulled on detach, so hide does nothing after the view is detached.
        if(null == context)
        {
            return;
        }
        // The whole layout moves up 55 dp while fading out; once that ends it is made invisible
        // and a 20 ms step puts its translation back to 0, while alpha stays 0 until show's start
        // listener restores it.
        ObjectAnimator slide_out_Y_alpha = GiftAnimations.slideYWithFade(this, 0, -ScreenUtils.dpToPx(context, 55.0f), new Double(hideDuration * speedScale).longValue(), 0);
        slide_out_Y_alpha.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            setVisibility(View.INVISIBLE);
            if (giftIconView != null){
              giftIconView.setVisibility(INVISIBLE);
            }
          }
        });
        ObjectAnimator translateY = GiftAnimations.translateY(this, -ScreenUtils.dpToPx(context, 55.0f), 0, 20);
        AnimatorSet animatorSet = GiftAnimations.playInSequence(slide_out_Y_alpha, translateY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            // State is cleared only after both exit steps, so isShowing stays true during the
            // slide out; the TYPE_END event carries no gift.
            showing = false;
            giftInfo = null;
            resetComboNum();

            EventBus.post(new GiftEvent(null, GiftEvent.TYPE_END));
          }
        });
    }

    private void refreshComboDisplay() {

        // displayCount 超过 targetCount 时直接结束连击动画
        if (displayCount > targetCount) {
            // This also catches the Integer.MAX_VALUE sentinel if a refresh runs after the
            // count-up finished: the display is pulled back to the target and TYPE_COMBO is
            // posted.
            displayCount = targetCount;
            if (handler != null) {
                EventBus.post(new GiftEvent(giftInfo, GiftEvent.TYPE_COMBO));
                handler.removeMessages(MSG_UPDATE_COUNT);
            }
            return;
        }

        comboFinished = displayCount == targetCount;// 完成标记
        comboNumView.setNumber(displayCount);
        int diff = targetCount - displayCount;

        // Steps get shorter as the gap grows: target 30 and display 5 leave 25, so each step lasts
        // 50 ms, while gaps of 5 or less take 300 ms. Only showAnim gets this duration; endAnim
        // keeps its own.
        int duration = 300;
        if (diff > 20) {
            duration = 50;
        } else if (diff > 10) {
            duration = 100;
        } else if (diff > 5) {
            duration = 200;
        }
        showAnim.setDuration(duration);
        comboNumView.startAnimation(comboFinished ? endAnim : showAnim);
    }

    /**
     * 控制刷新频率
     */
    private void throttleRefresh() {
        // The first call, and any call more than 100 ms after the last refresh, runs at once;
        // calls in between queue a refresh 50 ms later.
        long now = System.currentTimeMillis();
        if (lastComboTime == 0) {
            lastComboTime = now;
            refreshComboDisplay();
        } else if (now - lastComboTime > MIN_UPDATE_INTERVAL) {
            lastComboTime = now;
            refreshComboDisplay();
        } else {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_UPDATE_COUNT, MIN_UPDATE_INTERVAL / 2);
            }
        }
    }

    private void resetComboNum() {
        if (comboNumView != null)
            comboNumView.setNumber(2);
    }

    public void setComboCount(int comboCount) {
        lastActiveTime = System.currentTimeMillis();
        EventBus.post(new GiftEvent(giftInfo, GiftEvent.TYPE_UPDATE));
        // The target first moves to the previously stored count and then to the new one, and only
        // then is the new count stored; while not showing, both calls are ignored and only the
        // stored count changes.
        if (giftInfo != null) {
            setTargetCount(giftInfo.comboCount);
        }
        setTargetCount(comboCount);
        if (giftInfo != null) {
            giftInfo.comboCount = comboCount;
        }
    }

    private void setTargetCount(int newTargetCount) {
        if (!showing || newTargetCount == targetCount) {
            return;
        }
        targetCount = newTargetCount;
        // A first target, or one after a finished count-up, is shown directly with no counting,
        // e.g. target 7 from display 0 shows 7 at once.
        if (displayCount == 0 || displayCount == Integer.MAX_VALUE) { // 第一次设置
            displayCount = targetCount;
        } else if (displayCount > targetCount) {
            //  正在播放的连击动画数字比update进来的大
            displayCount = targetCount;
        }
        if (handler != null && !handler.hasMessages(MSG_UPDATE_COUNT)) {
            handler.sendEmptyMessage(MSG_UPDATE_COUNT);
        }
     }

    public GiftInfo2 getGiftInfo() {
        return giftInfo;
    }

    private void bindGift(GiftInfo2 giftInfo) {
        this.giftInfo = giftInfo;
        // Each image falls back to a bundled drawable; the background uses backgroundRes, so that
        // must be set before show to take effect.
        userIconView.loadFallback(giftInfo.avatarUrl, R.drawable.zues_default_user_icon);
        giftIconView.loadFallback(giftInfo.giftIconUrl, R.drawable.zues_btn_gift_icon);

        userNameView.setText(giftInfo.userName);
        descView.setText(giftInfo.giftDesc);
        bgView.loadFallback(giftInfo.backgroundUrl, backgroundRes);
     }

    @Override
    protected void onDetachedFromWindow() {
        // Drops views, pending handler messages and animations on detach; the digit cache shared
        // by all combo views is cleared too.
        super.onDetachedFromWindow();
        inflater = null;
        context = null;
        giftContainer = null;
        bgView = null;
        userIconView = null;
        giftIconView = null;
        userNameView = null;
        descView = null;
        if (comboNumView != null) {
            comboNumView.clearDigitCache();
            comboNumView = null;
        }
        giftInfo = null;
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        showAnim = null;
        endAnim = null;
        animationListener = null;
    }
}
