/*
 * A Fragment base for the live player screen that drives the video surface and layout, the loading
 * indicators, the barrage overlay, gift and plugin animations, popup web views, the definition and
 * line pickers, and drag-to-seek. It talks to the hosting activity by casting context to
 * VideoPlayer, and asks it to replay, change orientation, report play state and reload the stream.
 * Flags kept here (paused, userStopped, pulling, backgroundPaused) decide on resume whether
 * playback continues, stays paused or restarts. Delayed and queued work is posted to delayHandler
 * as MSG_* codes, and hasMessages or removeMessages calls keep at most one pending message of a
 * kind. Subclasses fill in the empty hooks such as updatePlayerUi, onSeekEnd,
 * prepareDefinitionPopup and the gesture callbacks.
 */
package com.meldavel.drarero.live.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarero.live.analytics.Analytics;
import com.drarero.player.AbstractPlayer;
import com.drarero.player.PlayerErrorCodes;
import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.EditBarEntry;
import com.meldavel.drarero.live.event.LabelHolder;
import com.meldavel.drarero.live.event.Marker;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.CountStats;
import com.meldavel.drarero.live.constants.GamePlayerInfo;
import com.meldavel.drarero.live.constants.GiftItem;
import com.meldavel.drarero.live.constants.GiftList;
import com.meldavel.drarero.live.constants.InviteGameInfo;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PlayUrl;
import com.meldavel.drarero.live.constants.PopupWebInfo;
import com.meldavel.drarero.live.constants.RichMessage;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.constants.RoomNotice;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.player.contract.PlayerCallback;
import com.meldavel.drarero.live.player.contract.PlayerView;
import com.meldavel.drarero.live.toolkit.plugin.PluginManager;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.GiftAnimationLayout;
import com.meldavel.drarero.live.widget.OnScreenHint;
import com.meldavel.drarero.live.widget.OnlineToggleButton;
import com.meldavel.drarero.live.widget.PopupWebView;
import com.meldavel.drarero.live.widget.RoundProgressBar;
import com.meldavel.drarero.live.widget.anim.RotateAnimation2;
import com.meldavel.drarero.live.widget.danmu.Danmu;
import com.meldavel.drarero.live.widget.danmu.DanmuController;
import com.meldavel.drarero.live.widget.gifts.NormalGiftViewP;
import com.meldavel.drarero.live.widget.guide.PaoGuideView;
import com.meldavel.drarero.live.widget.menu.KasBaseMenuView;
import com.meldavel.drarero.live.widget.photoview.PhotoViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.utils.systemBar.SystemBarHelper;
import tv.miroro.zues.widget.emanate.view.EmanateView;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.textview.MarqueeTextView;
import tv.danmaku.ijk.media.player.qos.PullFailBean;
import tv.danmaku.ijk.media.player.qos.PullStartBean;

/**
 * Receives surface callbacks, clicks, player callbacks and barrage callbacks. Many members assume
 * context is a VideoPlayer activity and cast it without checking.
 */
public abstract class VideoPlayer_ViewBase extends Fragment implements
		SurfaceHolder.Callback, View.OnClickListener, PlayerCallback, DanmuController.DanmuListener {
	/**
	 * Several methods call this without a null check (pausePlaying, updateVideoLayout, onResume
	 * once a URL exists), so it must be set before they run.
	 */
	protected AbstractPlayer mediaPlayer = null;
	protected PlayInfoManager playInfo = null;
	protected View controlView = null;
	protected boolean surfaceReady = false;
	protected Context context = null;
	protected View rootView = null;

	protected ImageButton fullscreenButton = null;
	protected String sourceTag = null;
	protected Danmu danmu = null;
	protected boolean danmuEnabled = true;// 弹幕打开或关闭
	protected ImageView definitionIcon = null;
	protected OnScreenHint tipView = null;
	protected int screenHeight = 0;
	protected int screenWidth = 0;
	/**
	 * Read by updateVideoLayout: MODE_FULL (1, the default) fits the video to the width, MODE_HALF
	 * keeps native size when it fits, and any other value stretches to the whole screen.
	 */
	protected int scaleMode = 1;
	/**
	 * Set in onPause and cleared in onResume. While true, restartPlayback marks the stream
	 * unplayable instead of starting it.
	 */
	protected boolean paused = false;
	/**
	 * Set by stopByUser and cleared by resetStopState. It blocks the automatic replay on resume
	 * and the barrage restart, and hideControls skips suspending when the player is already
	 * stopped.
	 */
	protected boolean userStopped = false;
	protected boolean pulling = false;
	/**
	 * Set by suspendPlayback(true) and cleared only by pausePlaying(true). While set, further
	 * suspends return early and resume paths leave the player paused.
	 */
	protected boolean backgroundPaused = false;
	protected boolean autoPlayEnabled = true;
	protected boolean loadingShown = false;
	/**
	 * Starts at -1 (UNSPECIFIED), and changeScreenOrientation overwrites it. Code tests
	 * orientation >= 0 against orientation < 0 to pick between its two screen modes, for example
	 * in loading handling and analytics flags.
	 */
	protected int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	protected TextView netSpeedText = null;
	protected TextView bufferText = null;
	/**
	 * Pending position in milliseconds to seek to. It is set by a finished drag or a definition
	 * switch, applied and zeroed by restartPlayback when greater than 0.
	 */
	protected long seekTarget = 0;
	/**
	 * Drag offset in milliseconds collected during a seek gesture. handleTouchEvent adds it to the
	 * current position on release and then zeroes it.
	 */
	protected int seekOffset = 0;
	protected boolean seeking = false;
	/**
	 * Milliseconds a drag across the full screen width covers. restartPlayback derives it from the
	 * duration, and calcSeekOffset uses it.
	 */
	protected int seekStep = 0;
	protected ProgressBar progressBar = null;
	protected long lastPosition = 0L;
	protected int lastSpeed = 0;
	/**
	 * Last seen level from CountStats. A change schedules MSG_DANMU in onPaoProgressUpdate.
	 */
	protected int paoState = 0;
	/**
	 * Last percent shown, so the beat animation plays only when the percent actually changes.
	 */
	protected long lastPaoPercent = 0L;
	/**
	 * Set inside the URL loop of buildSettingPopup, so it stays false, and the popup is rebuilt on
	 * each show, when playInfo has no play URLs.
	 */
	protected boolean settingPopupBuilt = false;// 播放器设置PopupWindow是否创建成功

	protected LinearLayout settingRoot = null;
	public String playType = "1";
	/**
	 * Dropped and set to null by updateDefinitionSelection(null), so showDefinitionPopup prepares
	 * a new one the next time.
	 */
	protected PopupWindow definitionPopup = null;// 清晰度和线路选择集合
	protected PopupWindow settingPopup = null;
	protected TextView linesChangeText = null;// 切换提示
	protected String definitionKey = "";
	protected String linesName = "";
	protected GestureDetector gestureDetector = null;
	protected PlayerGestureListener gestureListener = null;
	protected RelativeLayout decodeLayout = null;
	protected OnlineToggleButton decodeToggle = null;
	private View pluginView = null;// 道具view
	private View tipRootView = null;// tip布局
	protected PhotoViewPager pager = null;// 图片pager
	private AnimatorSet tipAnimator = null;
	protected PaoGuideView paoGuide = null;
	protected NormalGiftViewP giftView = null;

	/**
	 * Carries the MSG_* codes below. Many callers check it for null, since the methods may run
	 * before or after it exists.
	 */
	protected WeakHandler delayHandler = null;

	protected int roomType;
	/**
	 * Last buffering percent the player reported.
	 */
	protected int bufferPercent = 0;

	protected KasBaseMenuView.MenuStateListener menuCallback;

	protected RelativeLayout videoRootView = null;
	protected RoundProgressBar paoProgress = null;
	protected TextView paoLeaveText = null;
	protected FrescoThumbnailView paoIcon = null;
	protected EmanateView emanateView = null;// 送礼动画
	protected SystemBarHelper systemBarHelper = null;
	protected DanmuController danmuController = null;
	/**
	 * Shown popup web views keyed by PopupWebInfo.id. It is created lazily by registerPopupWebView
	 * and cleared in releaseViews.
	 */
	protected HashMap<String, PopupWebView> popupWebViews = null;
	/**
	 * Auto-hide delay for showTip, in milliseconds.
	 */
	protected static final int TOAST_DELAY_MS = 3000;
	protected static final int HIDE_DELAY_MS = 5000;
	protected static final int SEEK_DELAY_MS = 2000;
	protected static final int UPDATE_INTERVAL_MS = 1000;
	/**
	 * Message codes for delayHandler. Several are reused by purpose: MSG_GIFT times out the
	 * on-screen tip, MSG_PAO drains the plugin queue, MSG_TIP drains the secondary tip queue.
	 */
	protected static final int MSG_PROGRESS = 4;
	protected static final int MSG_LOADING = 5;
	protected static final int MSG_SHOW_CONTROLS = 8;
	protected static final int MSG_HIDE_CONTROLS = 9;
	protected static final int MSG_GIFT = 10;
	protected static final int MSG_PAO = 11;
	protected static final int MSG_TIP = 12;
	protected static final int MSG_PLUGIN = 13;
	protected static final int MSG_SEEK = 14;
	protected static final int MSG_BUFFER = 15;
	protected static final int MSG_NET = 16;
	protected static final int MSG_DANMU = 17;
	protected static final int MSG_RETRY = 18;
	protected static final int MSG_REFRESH = 19;
	protected static final int MSG_SHARE = 20;
	protected static final int MSG_END = 21;
	/**
	 * 300000 ms cap and 60000 ms base for seekStep, as chosen in restartPlayback.
	 */
	protected static final int MAX_SEEK_STEP_MS = 5 * 60 * 1000;
	protected static final int SEEK_STEP_MS = 60 * 1000;
	protected static final int STATE_IDLE = 0;
	protected static final int STATE_LOADING = 1;
	protected static final int STATE_PLAYING = 2;
	protected static final int MODE_FULL = 1;
	protected static final int MODE_HALF = 2;
	protected static final int MODE_SMALL = 3;
	private static final String TAG = "VideoPlayer_ViewBase";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void exitPlayer() {
		((VideoPlayer) context).closePlayer();
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		if (danmu != null) {
			danmu.pause();
		}
		if (controlView != null && mediaPlayer != null) {
			controlView.setVisibility(View.GONE);
		}
		if (delayHandler != null) {
			delayHandler.removeMessages(MSG_BUFFER);
		}
	}

	/**
	 * True only when playInfo exists and carries video info. Callers use it to tell on-demand
	 * content apart when choosing to keep or apply a seek position.
	 */
	protected boolean hasPlayUrl() {
		if (playInfo == null) {
			return false;
		}
		return playInfo.getVideoInfo() != null;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		if (hasVideoUrl() || hasPlayUrl()) {
			if (controlView != null) {
				controlView.setVisibility(View.VISIBLE);
			}
			// The player is dereferenced here without a check, so it must exist whenever
			// hasVideoUrl or hasPlayUrl is true.
			Uri currentUri = mediaPlayer.getUri();
			Uri targetUri = ((VideoPlayer) context).getPlayUri();
			// The activity's requested URI differs from the one loaded, for example after a line
			// switch while in the background, so the stream is rebuilt.
			if (targetUri != null && currentUri != null
					&& !currentUri.equals(targetUri)) {
				((VideoPlayer) context).replay(true, null, "后台切回前台");
			} else if (!PrefsManager.getInstance().openHardware
					&& !((VideoPlayer) context).isReloadNeeded()) {
				// Returning from the background: a prepared on-demand stream resumes unless the
				// user had it background-paused. Anything else is replayed with a reset, since the
				// live connection may have dropped.
				if (((VideoPlayer) context).fromBackground) {
					if (hasPlayUrl() && playInfo.isPrepared()) {
						if (!backgroundPaused) {
							pausePlaying(true);
						}
					} else {
						((VideoPlayer) context).replay(true, null, "后台切回前台");
					}
				} else {
					// playInfo is non-null here because both URL checks above require it. An
					// unprepared stream is replayed only if the user did not stop it and no pull
					// is in progress.
					if (playInfo.isPrepared()) {
						if (!backgroundPaused) {
							// resume from pause
							pausePlaying(true);
						}
					} else if (!userStopped && !pulling) {
						// restart playback
						((VideoPlayer) context).replay(false, null, "后台切回前台");
					}
				}
			} else {
				((VideoPlayer) context).replay(true, null, "后台切回前台");
			}
		}
		((VideoPlayer) context).fromBackground = false;
		// Resumes the barrage only when it was paused, is switched on, and playback was not
		// stopped by the user or busy pulling.
		if (danmu != null && danmu.isPaused() && !userStopped && !pulling
				&& danmuEnabled) {
			danmu.resume();
			danmu.start();// 如果在后台停止了弹幕，那么开启时候，让上次暂停的弹幕重新开始
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MiroRoTVApp.ignoreEvent(this);
	}

	protected void initLinesChangeText() {
		// rootView must already be inflated. The text stays hidden until showLinesChanging shows
		// it.
		linesChangeText = (TextView) rootView.findViewById(R.id.tv_change_lines);
		linesChangeText.setVisibility(View.GONE);
	}

	/**
	 * Builds and wires the gift panel on the first call and only rebinds its data on later calls.
	 * The pocket list and show() run on every call.
	 */
	public void showGiftView(final String source, final boolean fullScreen) {
		if (giftView == null) {
			giftView = (NormalGiftViewP) rootView.findViewById(R.id.normalGiftViewP);
			giftView.setHostContext(context);
			if (playInfo != null) {
				GiftList giftList = playInfo.getRoomData();
				giftView.bindGifts(giftList);
			}
			giftView.setFullScreen(fullScreen);
			giftView.setMenuListener(menuCallback);
			// On each send, the emanate animation starts from the tapped gift's screen position
			// and is sized to that view.
			giftView.setSendListener(new NormalGiftViewP.OnGiftSendListener() {
				@Override
				public void onGiftSend(View view, String giftId) {
					if (emanateView != null && view != null) {
						int x, y;
						int[] location = new int[2];
						view.getLocationOnScreen(location);
						// Negative screen coordinates mean the view is off-screen or not yet
						// placed, so no animation is emitted.
						if (location[0] >= 0 && location[1] >= 0) {
							x = location[0];
							y = location[1];
						} else {
							return;
						}
						// 全屏时按状态栏高度修正坐标
						if ("VideoPlayer_FullScreen".equals(source)) {
							if (getActivity() == null) {
								return;
							}
							int statusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
							if (fullScreen) {
								if (StatusBarUtils.isStatusBarShown(getActivity())) {
									y = location[1] - statusBarHeight;
								}
							} else {
								if (StatusBarUtils.isStatusBarShown(getActivity())
										&& StatusBarUtils.isNavigationBarShown(getActivity())) {
									x = location[0] - statusBarHeight;
								}
							}
						}
						emanateView.setStartLocation(x, y);
						// The gift id string is parsed to an int to select the image that flies
						// out.
						emanateView.setGiftImage(StringUtils.parseInt(giftId), view.getMeasuredWidth(), view
								.getMeasuredHeight());
						emanateView.emit();
					}
				}
			});
		} else {
			// 每次show也要刷新一下礼物列表的数据
			if (giftView != null) {
				giftView.bindGifts();
			}
		}
		if (playInfo != null) {
			// Refreshes the pocket list on every show, so counts changed since the last open are
			// displayed.
			if (playInfo.getRoomData() != null && playInfo.getRoomData().roomInfo != null) {
				giftView.updateDaojuList(playInfo.getRoomData().roomInfo.pockets, false);
			}
		}
		giftView.show();
	}

	/**
	 * Anchors the gift layout to the parent top or bottom with space as the margin. The opposite
	 * rule (addRule with 0 removes it) and margin are cleared, so the two anchors never coexist.
	 * For example, verb ALIGN_PARENT_BOTTOM with space 120 gives bottomMargin 120, topMargin 0 and
	 * no top rule. Any other verb is added without clearing. Does nothing while getGiftLayout
	 * returns null.
	 */
	protected void setGiftLayoutRule(int space, int verb) {
		GiftAnimationLayout giftLayout = getGiftLayout();
		if (giftLayout == null) {
			return;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) giftLayout
				.getLayoutParams();
		if (verb == RelativeLayout.ALIGN_PARENT_TOP) {
			params.topMargin = space;
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.bottomMargin = 0;
		} else if (verb == RelativeLayout.ALIGN_PARENT_BOTTOM) {
			params.bottomMargin = space;
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			params.topMargin = 0;
		}
		params.addRule(verb);
		giftLayout.setLayoutParams(params);
	}

	/**
	 * Passes the index to the gift layout. A no-op while getGiftLayout returns null.
	 */
	protected void setGiftLayoutGravity(int index) {
		GiftAnimationLayout giftLayout = getGiftLayout();
		if (giftLayout == null) {
			return;
		}

		giftLayout.setAnimationIndex(index);
	}

	public void onPlayerStart() {
	}

	/**
	 * Brings a newly loaded stream into play. It resets the retry counter that onPlayError uses,
	 * hides the loading overlay, applies any pending seek, then starts playback unless
	 * background-paused and sets seekStep from the duration. When the fragment is paused, it only
	 * marks the stream unplayable.
	 */
	public void restartPlayback() {
		if (mediaPlayer == null) {
			return;
		}
		if (playInfo != null) {
			playInfo.retryCount = 0;
		}
		setLoadingState(false);
		playInfo.setPlayable(true);
		if (!paused) {
			// A resumePosition of -1 means none. A real value is moved into seekTarget and reset,
			// so it is applied at most once and only for on-demand content.
			if (((VideoPlayer) context).resumePosition != -1 && hasPlayUrl()) {
				seekTarget = ((VideoPlayer) context).resumePosition;
				((VideoPlayer) context).resumePosition = -1;
			}
			if (hasPlayUrl() && seekTarget > 0) {
				// A queued gesture seek is cancelled, so it cannot override this explicit
				// position. seekTarget is zeroed so it is not applied again.
				delayHandler.removeMessages(MSG_SEEK);
				mediaPlayer.seekTo((int) seekTarget);
				seekTarget = 0;
			}
			if (!backgroundPaused) {
				pausePlaying(false);
				// seekStep is the whole duration up to 60000 ms, 60000 between 60000 and 300000,
				// and 300000 from there up. For example, 45 s gives 45000, 3 min gives 60000 and
				// 10 min gives 300000.
				if (mediaPlayer.getDuration() > SEEK_STEP_MS) {
					if (mediaPlayer.getDuration() < MAX_SEEK_STEP_MS) {
						seekStep = SEEK_STEP_MS;
					} else {
						seekStep = Math
								.min(mediaPlayer.getDuration(), MAX_SEEK_STEP_MS);
					}
				} else {
					seekStep = mediaPlayer.getDuration();
				}
			} else {
				// keep pause when background
				updatePlayerUi(false, true);
			}
			setLoadingProgressVisible(false);
		} else {
			playInfo.setPlayable(false);
		}
	}

	public void onLiveStart() {

	}

	public void onLiveEnd() {
	}

	/**
	 * Tears down views in dependency order before rootView is nulled. Removing the barrage clears
	 * every child of the video root, and the tip animators lose their listeners so a late end
	 * callback cannot touch released views. Afterwards the loading methods see rootView null and
	 * return early.
	 */
	protected void releaseViews() {
		if (systemBarHelper != null) {
			systemBarHelper.setStatusBarEnabled(false);
			systemBarHelper.setNavigationBarEnabled(false);
		}
		if (danmu != null) {
			RelativeLayout mVideoRoot = (RelativeLayout) rootView
					.findViewById(R.id.video_root_view);
			mVideoRoot.removeAllViews();
			danmu.release();
			danmu = null;
		}
		if (tipView != null) {
			tipView.cancel();
			tipView = null;
		}
		if (pluginView != null) {
			((ViewGroup) rootView).removeView(pluginView);
			pluginView = null;
		}
		// Each popup web view is removed from the root and the map dropped. playInfo still keeps
		// their infos for restorePopupWebViews.
		if (popupWebViews != null) {
			for (Map.Entry<String, PopupWebView> element : popupWebViews.entrySet()) {
				((ViewGroup) rootView).removeView(element.getValue());
			}
			popupWebViews.clear();
			popupWebViews = null;
		}
		if (tipAnimator != null) {
			tipAnimator.cancel();
			ArrayList<Animator> list = tipAnimator.getChildAnimations();
			if (!StringUtils.isEmpty(list)) {
				for (Animator animator : list) {
					animator.removeAllListeners();
				}
			}
			tipAnimator.removeAllListeners();
			tipAnimator = null;
		}
		tipRootView = null;
		if (controlView != null) {
			((ViewGroup) rootView).removeView(controlView);
			controlView = null;
		}
		if (paoGuide != null) {
			paoGuide.release();
			paoGuide = null;
		}
		fullscreenButton = null;
		rootView = null;
	}

	/**
	 * Shows the spinner and percent text, posts MSG_LOADING at once and cancels the periodic
	 * MSG_BUFFER while loading.
	 */
	public void showLoading() {
		setLoadingProgressVisible(true);
		if (rootView != null) {
			rootView.findViewById(R.id.LoadingPercent).setVisibility(View.VISIBLE);
			if (delayHandler != null) {
				delayHandler.sendEmptyMessage(MSG_LOADING);
				delayHandler.removeMessages(MSG_BUFFER);
			}
		}
	}

	public void onProgressTick() {
	}

	public void onBufferStart() {

	}

	/**
	 * With loading true and first true, the loading spinner and percent are hidden and MSG_LOADING
	 * is stopped. In both loading cases MSG_BUFFER is re-posted once, since removeMessages comes
	 * first, and the UI is updated with first and fromUser. With loading false the UI is forced
	 * visible with no user flag.
	 */
	public void handleLoading(boolean loading, boolean first, boolean fromUser) {
		if (loading) {
			if (first) {
				setLoadingProgressVisible(false);
				if (rootView != null) {
					rootView.findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
					if (delayHandler != null) {
						delayHandler.removeMessages(MSG_LOADING);
					}
				}
			}
			if (delayHandler != null) {
				delayHandler.removeMessages(MSG_BUFFER);
				delayHandler.sendEmptyMessage(MSG_BUFFER);
			}
			updatePlayerUi(first, fromUser);
		} else {
			// start buffering
			updatePlayerUi(true, false);
		}
	}

	public void setRoomType(int type) {
		roomType = type;
	}

	public void onBufferingUpdate(int percent) {
		bufferPercent = percent;
	}

	/**
	 * Reacts to a player error code. ERROR_RETRY replays at once, ERROR_TIMEOUT and ERROR_RESTART
	 * show a toast (the second also sends a QoS pull-fail report), and the rest follow the retry
	 * policy below. The branches that break fall through to hiding the loading views, and the
	 * replaying branches return before that.
	 */
	public void onPlayError(int what) {
		if (context == null) {
			return;
		}
		if (linesChangeText != null) {
			linesChangeText.setVisibility(View.GONE);
		}
		switch (what) {
			case PlayerErrorCodes.ERROR_RETRY:
				((VideoPlayer) context).replay(true, null, "播放器出错重新播放");
				return;
			case PlayerErrorCodes.ERROR_TIMEOUT:
				Toast.makeText(context, context.getString(R.string.str_unsupport_file),
						Toast.LENGTH_LONG).show();
				break;
			case PlayerErrorCodes.ERROR_RESTART:
				new PullFailBean.Builder().setType(PullFailBean.TYPE_STREAM)
						.setMessage(
								getResources().getString(R.string.qos_pull_failed_storage_warn))
						.build().send();
				Toast.makeText(
						context,
						context.getString(R.string.str_storage_unenough_for_buffer),
						Toast.LENGTH_LONG).show();
				break;
			default:
				// Up to three automatic reconnects: retryCount 0, 1 and 2 become 1, 2 and 3 and
				// replay, and the next error at 3 toasts, reports and stops. restartPlayback
				// resets the count, so only consecutive failures add up. With no playInfo, no
				// count is kept and every error replays.
				if (playInfo != null) {
					if (playInfo.retryCount < 3) {
						playInfo.retryCount++;
					} else {
						Toast.makeText(context, context.getString(R.string.str_play_failed),
								Toast.LENGTH_LONG).show();
						new PullFailBean.Builder()
								.setType(PullFailBean.TYPE_STREAM)
								.setMessage(
										getResources().getString(
												R.string.qos_pull_failed_reconnect_err)).build()
								.send();
						break;
					}
				}
				((VideoPlayer) context).replay(true, null, "拉流重连");
				return;
		}
		setLoadingState(false);
		setLoadingProgressVisible(false);
	}

	/**
	 * Clears the user stop and shows the spinner, ready for a new pull.
	 */
	public void resetStopState() {
		userStopped = false;
		setLoadingProgressVisible(true);
	}

	public void onStartGame() {
	}

	public void onRoomStatusEvent(EditBarEntry event) {
	}

	public void onPaoEvent(CountStats countAll) {
	}

	public void onInviteGame(InviteGameInfo gameInfo) {
	}

	public void onRoomNotice(RoomNotice notice) {
	}

	/**
	 * Stores the rich message on the host activity, replacing any earlier one.
	 */
	public void setPlayerConfig(RichMessage data) {
		((VideoPlayer) context).richMessage = data;
	}

	/**
	 * Sends a chat message to the room. The typed text is echoed into a visible barrage right
	 * away, before and regardless of the server reply.
	 */
	public void sendChatMessage(String roomId, String content, String uid, String trackJson) {
		// The response is ignored once the activity is finishing or outside the main process.
		// Codes are handled as follows: 0 stores the returned data, 401 triggers the login-timeout
		// flow, 403 toasts the message (or the blacklist text if empty), 412 toasts only a
		// non-empty message, and 402 toasts the too-fast text. Other codes and failures are
		// silent.
		HttpManager.getInstance().sendChatMessage(new ResultCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String tag, JSONObject response) {
				if (isActivityInvalid()) {
					return;
				}
				ApiResponse resp = LiveApiParser.parseApiResult(response);
				String msg = resp.message;
				if (resp.code == 0) {
					setPlayerConfig((RichMessage) resp.data);
				} else if (resp.code == 401) {
					KasUtil.handleLoginTimeout(context, msg);
				} else if (resp.code == 403) {
					if (StringUtils.isEmpty(msg)) {
						msg = context.getString(R.string.str_blacklist);
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} else if (resp.code == 412) {
					if (TextUtils.isEmpty(msg)) {
						return;
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} else if (resp.code == 402) {
					Toast.makeText(context, R.string.str_too_fast, Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
			}
		}, roomId, uid, content, trackJson, ((BaseActivity) context).viewPath);
		// The local echo appears only while the barrage is enabled, exists and is visible.
		if (danmuEnabled && danmu != null
				&& danmu.getVisibility() == View.VISIBLE) {
			danmu.showLocalMessage(content);
		}
	}

	protected void onSeekStart(int offset) {
	}

	protected void onSeekEnd(int offset) {
	}

	protected void onLoadingChanged(final boolean loading) {
	}

	protected void updatePlayerUi(boolean show, boolean fromUser) {
	}

	/**
	 * playInfo must be non-null. Marks the stream unplayable and records a user stop, which blocks
	 * automatic restarts in onResume and hideControls.
	 */
	public void stopByUser() {
		playInfo.setPlayable(false);
		userStopped = true;
		hideLinesChangeText();
	}

	/**
	 * Passing true shows the loadingview entry, hides the spinner and percent text, and records
	 * loadingShown as false. Passing false replaces a visible loadingview with the spinner and the
	 * fetching-info text, and records true either way. With no rootView the current flag is
	 * returned unchanged.
	 */
	public boolean setLoadingState(boolean shown) {
		if (rootView == null) {
			return loadingShown;
		}
		View loadingEntry = rootView.findViewById(R.id.loadingview);
		if (shown) {
			if (loadingEntry != null) {
				loadingEntry.setVisibility(View.VISIBLE);
			}
			rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.GONE);
			rootView.findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
			loadingShown = false;
		} else {
			if (loadingEntry != null && loadingEntry.getVisibility() == View.VISIBLE) {
				loadingEntry.setVisibility(View.GONE);
				rootView.findViewById(R.id.LoadingProgressBar).setVisibility(
						View.VISIBLE);
				rootView.findViewById(R.id.LoadingPercent).setVisibility(View.VISIBLE);
				((TextView) rootView.findViewById(R.id.LoadingPercent)).setText(context
						.getString(R.string.str_get_video_info));
			}
			loadingShown = true;
		}
		return loadingShown;
	}

	/**
	 * Starts or resumes the player and clears the loading state. With showing true the background
	 * pause is lifted. It then notifies the activity and re-arms a single MSG_BUFFER. mediaPlayer
	 * must be non-null.
	 */
	protected void pausePlaying(boolean showing) {
		onLoadingChanged(false);
		mediaPlayer.start();
		if (showing) {
			backgroundPaused = false;
		}
		updatePlayerUi(true, false);
		((VideoPlayer) context).onPlayStarted();
		if (delayHandler != null) {
			delayHandler.removeMessages(MSG_BUFFER);
			delayHandler.sendEmptyMessage(MSG_BUFFER);
		}
	}

	/**
	 * Pauses a playing player and, when background is true, records a background pause. Buffer
	 * updates are cancelled and the activity notified. It returns early when already
	 * background-paused, so repeated calls do not notify twice.
	 */
	protected void suspendPlayback(final boolean background) {
		if (backgroundPaused) {
			return;
		}
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		if (background) {
			backgroundPaused = true;
		}
		if (delayHandler != null) {
			delayHandler.removeMessages(MSG_BUFFER);
		}
		((VideoPlayer) context).onPlayPaused();
	}

	/**
	 * Sizes controlView and the player viewport to the video's aspect. A mismatch between video
	 * shape and screen orientation is first resolved by requesting the other orientation and
	 * returning without resizing. layoutHeight holds screenWidth and layoutWidth holds
	 * screenHeight, and the math below uses them that way.
	 */
	public void updateVideoLayout() {
		if (controlView == null) {
			return;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlView
				.getLayoutParams();
		int iw = mediaPlayer.getVideoWidth();
		int ih = mediaPlayer.getVideoHeight();
		if (orientation >= 0) {
			if (iw > ih && orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				return;
			} else if (iw < ih
					&& (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
				changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				onSeekEnd(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return;
			}
		}
		int layoutHeight = this.screenWidth;
		int layoutWidth = this.screenHeight;
		int video_h;
		int video_w;
		// Before the video size is known (0), the screen size stands in, so the video is treated
		// as filling the screen exactly.
		if (iw > 0 && ih > 0) {
			video_w = iw;
			video_h = ih;
		} else {
			video_w = layoutHeight;
			video_h = layoutWidth;
		}
		int wid;
		int hgt;
		// Only a video larger than the layout in some dimension is scaled. For example, a
		// 1080x1920 screen (layoutHeight 1080, layoutWidth 1920) with a 1920x1080 video gives
		// calcHeight 1080*1080/1920 = 607, so video_w 1080 and video_h 607. Smaller videos leave
		// wid and hgt at 0.
		if (video_w != 0 && video_h != 0
				&& (video_w > layoutHeight || video_h > layoutWidth)) {
			int calcHeight = layoutHeight * video_h / video_w;
			if (calcHeight > layoutWidth) {
				video_w = video_w * layoutWidth / video_h;
				if (video_w > layoutHeight) {
					video_w = layoutHeight;
				} else {
					calcHeight = layoutWidth;
				}
			} else if (calcHeight > layoutWidth) {
				calcHeight = layoutWidth;
				video_w = video_w * layoutWidth / video_h;
			} else {
				video_w = layoutHeight;
			}
			video_h = calcHeight;
			wid = video_w;
			hgt = video_h;
		} else {
			wid = 0;
			hgt = 0;
		}
		// MODE_FULL fits the width and derives the height from the aspect: the 1080x607 case above
		// stays 1080x607. A height taller than layoutWidth switches to fitting the height if the
		// resulting width still fits.
		if (scaleMode == MODE_FULL) {
			int width = layoutHeight;
			if (video_w != 0 && video_h != 0) {
				hgt = layoutHeight * video_h / video_w;
				if (hgt > layoutWidth) {
					int calcWidth = layoutWidth * video_w / video_h;
					if (calcWidth <= layoutHeight) {
						hgt = layoutWidth;
						width = calcWidth;
					}
				} else if (hgt > layoutWidth) {
					width = layoutWidth * video_w / video_h;
					hgt = layoutWidth;
				}
			} else {
				width = wid;
			}
			params.height = hgt;
			params.width = width;
		} else if (scaleMode == MODE_HALF) {
			if (video_w <= layoutHeight && video_h <= layoutWidth) {
				params.height = video_h;
				params.width = video_w;
			} else {
				int width = layoutHeight;
				int calcHeight = layoutHeight * video_h / video_w;
				if (calcHeight > layoutWidth) {
					int calcWidth = layoutWidth * video_w / video_h;
					if (calcWidth <= layoutHeight) {
						calcHeight = layoutWidth;
						width = calcWidth;
					}
				} else if (calcHeight > layoutWidth) {
					width = layoutWidth * video_w / video_h;
					calcHeight = layoutWidth;
				}
				params.height = calcHeight;
				params.width = width;
			}
		} else {
			// full parent
			params.height = this.screenHeight;
			params.width = this.screenWidth;
		}
		if (mediaPlayer != null) {
			// The viewport uses the scaled video size, which can differ from the layout params
			// chosen by the mode.
			mediaPlayer.setViewport(0, 0, video_w, video_h);
		}
		controlView.setLayoutParams(params);
	}

	/**
	 * Turns a horizontal drag in pixels into milliseconds. Drags shorter than 1% of the screen
	 * width give 0, otherwise the drag scales linearly with seekStep. For example, with
	 * screenWidth 1080 and seekStep 300000, a 540 px drag gives 150000 ms and a 9 px drag gives 0,
	 * since 9 < 10.
	 */
	protected int calcSeekOffset(int offset) {
		if (Math.abs(offset) < (screenWidth / 100)) {
			return 0;
		} else {
			return seekStep * offset / screenWidth;
		}
	}

	public void hideLinesChangeText() {
		if (linesChangeText != null) {
			linesChangeText.setVisibility(View.GONE);
		}
	}

	/**
	 * Records the requested orientation in the field before asking the activity for it, so later
	 * updateVideoLayout checks compare against the new value. Landscape uses the sensor variant
	 * above SDK 8 so either landscape side works.
	 */
	private void changeScreenOrientation(final int orientation) {
		LogUtils.info("lz", "screenChange -- orientation --> " + orientation);
		if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation) {
			this.orientation = orientation;
			((VideoPlayer) context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			if (Build.VERSION.SDK_INT > 8) {
				this.orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				((VideoPlayer) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				((VideoPlayer) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
			mediaPlayer.setSurface(holder.getSurface());
		}
		surfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
	                           int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the ready flag and does not detach the player.
		surfaceReady = false;
	}

	public void onNetworkChanged(Boolean mobile) {
	}

	/**
	 * Hides the controls and, unless the user stopped a finished or absent player, suspends
	 * playback as a background pause and refreshes the UI.
	 */
	public void hideControls() {
		if (controlView != null) {
			controlView.setVisibility(View.GONE);
		}
		if ((mediaPlayer == null || mediaPlayer.isStopped()) && userStopped) {
			return;
		}
		suspendPlayback(true);
		updatePlayerUi(false, true);
	}

	/**
	 * Forwards tap and scroll to the outer class's overridable hooks, passing itself so subclasses
	 * can read and write the scroll fields between events.
	 */
	protected class PlayerGestureListener implements
			GestureDetector.OnGestureListener {

		protected static final int MODE_COUNT = 3;

		protected final int volumeMode = 1;
		protected final int brightnessMode = 2;
		protected final int seekMode = 5;

		protected int scrollX = 0;
		protected int scrollY = 0;
		/**
		 * 0 until a scroll picks a direction; subclasses set their own modes (3 = seek drag).
		 */
		protected int scrollMode = 0;
		protected int startProgress = 0;

		protected PlayerGestureListener() {
		}

		/**
		 * Resets per-gesture state at each new touch-down, so a scroll mode picked earlier never
		 * carries into the next gesture.
		 */
		@Override
		public boolean onDown(MotionEvent event) {
			scrollX = 0;
			scrollY = 0;
			scrollMode = 0;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return onSingleTap(this, event);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return onScrollGesture(this, e1, e2, distanceX, distanceY);
		}

		/**
		 * Flings are consumed with no action.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {

		}
	}

	/**
	 * Shows the controls only when the room has a URL and they are hidden.
	 */
	public void showControls() {
		if (controlView != null && controlView.getVisibility() != View.VISIBLE
				&& hasVideoUrl()) {
			controlView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ends a drag seek when the finger lifts, the touch is cancelled or it leaves the view. The
	 * target is clamped to 0..duration: at 60000 ms an offset of -90000 gives 0, and with a 120000
	 * ms duration an offset of +90000 gives 120000. A single MSG_SEEK is posted at once, and every
	 * event is then passed to the gesture detector.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_OUTSIDE) && seeking) {
			if (mediaPlayer != null) {
				seeking = false;
				int pos = Math.max(0, mediaPlayer.getCurrentPosition() + seekOffset);
				seekTarget = Math.min(mediaPlayer.getDuration(), pos);
				if (delayHandler != null) {
					delayHandler.removeMessages(MSG_SEEK);
					delayHandler.sendEmptyMessage(MSG_SEEK);
				}
				seekOffset = 0;
			}
		}
		if (gestureDetector != null) {
			return gestureDetector.onTouchEvent(event);
		}
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public abstract boolean onTouchEvent(MotionEvent event);

	protected boolean onSingleTap(PlayerGestureListener playerGestureListener,
	                              MotionEvent event) {
		return false;
	}

	protected boolean onScrollGesture(
			PlayerGestureListener playerGestureListener, MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	protected boolean onBackPressed() {
		return false;
	}

	/**
	 * Shows or hides the spinner and percent text and records the state. When orientation >= 0, a
	 * visible loadingview wins and the call returns true without change, and a layout with no
	 * loadingview returns false.
	 */
	protected boolean setLoadingProgressVisible(final boolean show) {
		if (rootView == null) {
			return false;
		}
		if (orientation >= 0) {
			if (rootView.findViewById(R.id.loadingview) != null) {
				if (rootView.findViewById(R.id.loadingview).getVisibility() == View.VISIBLE) {
					return true;
				}
			} else {
				return false;
			}
		}
		if (show) {
			rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.VISIBLE);
			// The fetching-info text is shown only before the stream is prepared. Afterwards only
			// the spinner is shown.
			if (playInfo == null || !playInfo.isPrepared()) {
				((TextView) rootView.findViewById(R.id.LoadingPercent)).setText(context
						.getString(R.string.str_get_video_info));
				rootView.findViewById(R.id.LoadingPercent).setVisibility(View.VISIBLE);
			}
			updatePlayerUi(false, false);
		} else {
			rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.GONE);
			rootView.findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
			if (linesChangeText != null) {
				linesChangeText.setVisibility(View.GONE);
			}
		}
		loadingShown = show;
		return loadingShown;
	}

	/**
	 * The barrage is on only when both the user preference and the room allow it.
	 */
	protected void initDanmu() {
		// Reads playInfo and rootView, so both must exist.
		PrefsManager prefs = PrefsManager.getInstance();
		danmuEnabled = prefs.showBarrage;
		if (prefs.showBarrage && !playInfo.isDanmuOpen()) {
			danmuEnabled = false;
		}
		danmu = new Danmu(context.getApplicationContext());
		// The barrage is drawn at 0.8 alpha when orientation is below 0.
		if (orientation < 0) {
			danmu.setDanmuAlpha(0.8F);
		}
		RelativeLayout.LayoutParams danmuParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		danmuParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		danmuParams.topMargin = (int) ScreenUtils.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10.0F, context);
		RelativeLayout mVideoRoot = (RelativeLayout) rootView
				.findViewById(R.id.video_root_view);
		// Inserted at child index 1 of the video root, so it stacks above the first child and
		// below views added later. releaseViews clears this whole root.
		mVideoRoot.addView(danmu, 1, danmuParams);
		if (danmu != null) {
			danmu.setVisibility(danmuEnabled ? View.VISIBLE : View.GONE);
			danmu.prepare("");
		}
		// The barrage enabled flag is passed to the fullscreen hook.
		onFullScreenChanged(danmuEnabled);
	}

	/**
	 * Restarts the barrage, drops the definition popup through the null branch of
	 * updateDefinitionSelection so it is rebuilt, and shows the spinner.
	 */
	public void resetPlayer() {
		if (danmu != null) {
			danmu.start();
		}
		updateDefinitionSelection((PlayUrl) null);
		setLoadingProgressVisible(true);
	}

	/**
	 * A null URL or an empty currentUrl dismisses and discards the popup. Otherwise each row's
	 * radio group, tagged with its PlayUrl, is checked where its sd, hd or shd URL equals the
	 * current URL, and the definition icon is matched to the same level.
	 */
	public void updateDefinitionSelection(final PlayUrl url) {
		if (url == null || url.currentUrl.length() == 0) {
			if (definitionPopup != null) {
				definitionPopup.dismiss();
				definitionPopup = null;
			}
			return;
		}
		if (definitionPopup != null) {
			@SuppressWarnings("ResourceType")
			LinearLayout ll = (LinearLayout) definitionPopup.getContentView()
					.findViewById(R.id.ll_layout);

			for (int loop = 0; loop < ll.getChildCount(); loop++) {
				@SuppressWarnings("ResourceType")
				RadioGroup rg = (RadioGroup) ll.getChildAt(loop).findViewById(
						R.id.rg_defi);
				if (rg != null) {
					PlayUrl urls = (PlayUrl) rg.getTag();
					if (urls != null) {
						if (url.currentUrl.equals(urls.sdUrl)) {
							rg.check(R.id.cb_sd);
						} else if (url.currentUrl.equals(urls.hdUrl)) {
							rg.check(R.id.cb_hd);
						} else if (url.currentUrl.equals(urls.shdUrl)) {
							rg.check(R.id.cb_shd);
						}
					}

				}
			}
		}

		// No icon change when currentUrl matches none of the three URLs.
		if (definitionIcon != null) {
			if (url.currentUrl.equals(url.sdUrl)) {
				definitionIcon
						.setBackgroundResource(R.drawable.btn_playbtns_stander_selector);
			} else if (url.currentUrl.equals(url.hdUrl)) {
				definitionIcon
						.setBackgroundResource(R.drawable.btn_playbtns_high_selector);
			} else if (url.currentUrl.equals(url.shdUrl)) {
				definitionIcon
						.setBackgroundResource(R.drawable.btn_playbtns_super_selector);
			}
		}
	}

	protected void finishActivity() {
		((Activity) context).finish();
	}

	public PlayInfoManager getPlayInfo() {
		return playInfo;
	}

	@Override
	public GiftAnimationLayout getGiftLayout() {
		return null;
	}

	@Override
	public PlayerView getPlayerView() {
		return null;
	}

	/**
	 * Reloads every registered popup web view with a fresh token.
	 */
	public void refreshPopupWebViews() {
		if (popupWebViews != null) {
			for (Map.Entry<String, PopupWebView> element : popupWebViews.entrySet()) {
				if (element.getValue() != null) {
					element.getValue().loadUrlWithToken();
				}
			}
		}
	}

	public void onPlayUrlChanged(final String playUrl) {
	}

	/**
	 * True when the event lies outside the view's on-screen rectangle. The edges count as inside.
	 * The event is read with getX and getY, so it matches screen coordinates only when the
	 * receiving view starts at the screen origin. A null view counts as inside.
	 */
	protected boolean isTouchOutside(View view, MotionEvent event) {
		if (view == null) {
			return false;
		}
		int[] loc = { 0, 0 };
		view.getLocationOnScreen(loc);
		int left = loc[0];
		int top = loc[1];
		int bottom = top + view.getHeight();
		int right = left + view.getWidth();
		if (event.getX() >= left && event.getX() <= right
				&& event.getY() >= top && event.getY() <= bottom) {
			return false;
		}
		return true;
	}

	// activity是否有效
	protected boolean isActivityInvalid() {
		// Any of these makes the activity unusable for UI work: a non-main process, no context, or
		// a finishing activity. Async callbacks check this first.
		return !MiroRoTVApp.isMainProcess || context == null ||
				((Activity) context).isFinishing();
	}

	/**
	 * True when room data exists and its roomInfo.language string is non-empty. roomInfo must be
	 * non-null once the room data is present.
	 */
	protected boolean hasVideoUrl() {
		if (playInfo == null) {
			return false;
		}

		GiftList gifts = playInfo.getRoomData();
		if (gifts == null) {
			return false;
		}
		String url = gifts.roomInfo.language;
		return !StringUtils.isEmpty(url);
	}

	/**
	 * One OnScreenHint is reused and its text replaced. MSG_GIFT is the hide timer: any pending
	 * one is cancelled first, and with close true a new one fires after 3000 ms.
	 */
	protected void showTip(String content, boolean close) {
		if (delayHandler != null) {
			delayHandler.removeMessages(MSG_GIFT);
		}
		if (tipView == null) {
			tipView = OnScreenHint.makeText(context, content);
		} else {
			tipView.setMessage(content);
		}
		tipView.show();
		if (close && delayHandler != null) {
			delayHandler.sendEmptyMessageDelayed(MSG_GIFT, TOAST_DELAY_MS);
		}
	}

	protected void hideTip() {
		if (delayHandler != null) {
			delayHandler.removeMessages(MSG_GIFT);
		}
		if (tipView != null) {
			tipView.hide();
		}
	}

	/**
	 * Builds the settings popup on first use, then toggles it: shown at the top-right with the
	 * given offsets, or dismissed if already showing.
	 */
	protected void showSettingPopup(View v, int xOffect, int yOffect) {
		if (!settingPopupBuilt) {
			buildSettingPopup();
		}

		if (settingPopup != null) {
			if (!settingPopup.isShowing()) {
				settingPopup.showAtLocation(v, Gravity.TOP | Gravity.RIGHT,
						xOffect, yOffect);
			} else {
				settingPopup.dismiss();
			}
		}
	}

	/**
	 * Builds the settings popup once for the orientation current at build time, so a later
	 * rotation keeps the old layout. It has a hardware-decode row and one row per play URL with
	 * radio buttons for the sd, hd and shd quality keys.
	 */
	protected void buildSettingPopup() {
		if (settingPopupBuilt) {
			return;
		}
		int layoutId;
		int ori = getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			layoutId = R.layout.pop_play_setting;
		} else {
			layoutId = R.layout.pop_full_play_setting;
		}

		View layout = LayoutInflater.from(context).inflate(layoutId, null);
		settingRoot = (LinearLayout) layout.findViewById(R.id.ll_pop_root);
		decodeLayout = (RelativeLayout) layout.findViewById(R.id.rl_decode);
		decodeToggle = (OnlineToggleButton) layout.findViewById(R.id.btn_decode_toggle);
		decodeLayout.setOnClickListener(this);
		// The decode row shows only when the JB-level SDK flag is set.
		if (AppConstants.SDK_SUPPORTS_JB) {
			decodeLayout.setVisibility(View.VISIBLE);
		} else {
			decodeLayout.setVisibility(View.GONE);
		}
		if (PrefsManager.getInstance().openHardware) {
			decodeToggle.showOn();
		} else {
			decodeToggle.showOff();
		}
		int maxLines = 0;
		if (playInfo != null) {
			ArrayList<PlayUrl> urls = playInfo.playUrls;
			final int size = urls != null ? urls.size() : 0;
			if (size > 0) {
				// Each radio button is tagged with its PlayUrl, so onLinesSelected can read the
				// target URLs from the clicked view. Buttons for empty URLs are hidden.
				for (int loop = 0; loop < size; ++loop) {
					final PlayUrl url = urls.get(loop);
					int defaultId = R.layout.definition_full_item;
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						defaultId = R.layout.definition_item;
					}

					View item = LayoutInflater.from(context).inflate(defaultId, null, false);
					TextView tv = (TextView) item.findViewById(R.id.tv_name);
					tv.setText(url.name);
					RadioButton rbSd = (RadioButton) item.findViewById(R.id.cb_sd);
					rbSd.setTag(url);
					rbSd.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onLinesClick(v, settingRoot, "biaoqing", url.name);
						}
					});
					RadioButton rbHd = (RadioButton) item.findViewById(R.id.cb_hd);
					rbHd.setTag(url);
					rbHd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onLinesClick(v, settingRoot, "gaoqing", url.name);

						}
					});
					RadioButton rbShd = (RadioButton) item.findViewById(R.id.cb_shd);
					rbShd.setTag(url);
					rbShd.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onLinesClick(v, settingRoot, "chaoqing", url.name);
						}
					});
					// Counts the non-empty URLs of this row (0 to 3) and keeps the largest count.
					// Counting stops once a row has all three.
					if (maxLines < 3) {
						int lineCnt = 0;
						if (!StringUtils.isEmpty(url.sdUrl)) {
							lineCnt++;
						}
						if (!StringUtils.isEmpty(url.hdUrl)) {
							lineCnt++;
						}
						if (!StringUtils.isEmpty(url.shdUrl)) {
							lineCnt++;
						}
						if (lineCnt > maxLines) {
							maxLines = lineCnt;
						}
					}
					rbSd.setVisibility(StringUtils.isEmpty(url.sdUrl) ? View.GONE : View.VISIBLE);
					rbHd.setVisibility(StringUtils.isEmpty(url.hdUrl) ? View.GONE : View.VISIBLE);
					rbShd.setVisibility(StringUtils.isEmpty(url.shdUrl) ? View.GONE : View.VISIBLE);
					RadioGroup linesGroup = (RadioGroup) item
							.findViewById(R.id.rg_defi);
					linesGroup.setTag(url);
					// Pre-checks the radio matching the URL now playing. If none matches, the row
					// is left unchecked.
					PlayUrl current = playInfo.getCurrentPlayUrl();
					if (current != null) {
						if (current.currentUrl.equals(url.sdUrl)) {
							linesGroup.check(R.id.cb_sd);
						} else if (current.currentUrl.equals(url.hdUrl)) {
							linesGroup.check(R.id.cb_hd);
						} else if (current.currentUrl.equals(url.shdUrl)) {
							linesGroup.check(R.id.cb_shd);
						}
					}
					settingRoot.addView(item);
					settingPopupBuilt = true;
					// The divider is hidden only under the last row.
					if (loop == size - 1) {
						item.findViewById(R.id.diliver)
								.setVisibility(View.GONE);
					} else {
						item.findViewById(R.id.diliver).setVisibility(
								View.VISIBLE);
					}
				}
			}
		}

		// Portrait gets a 230 dp wrap-height popup, landscape a 295 dp full-height one that may
		// draw past the screen edges. Focusable and outside-touchable let a tap outside dismiss
		// it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			settingPopup = new PopupWindow(layout, ScreenUtils.dpToPx(context, 230.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
			settingPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_room_pop));
		} else {
			settingPopup = new PopupWindow(layout, ScreenUtils.dpToPx(context, 295.0F), ViewGroup.LayoutParams.MATCH_PARENT);
			settingPopup.setClippingEnabled(false);
			settingPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_full_playsetting));
		}
		settingPopup.setFocusable(true);
		settingPopup.setOutsideTouchable(true);
		settingPopup.update();
	}

	/**
	 * Opens only once the stream is prepared. The popup is prepared on first use and then toggles
	 * like the settings popup.
	 */
	protected void showDefinitionPopup(View parent, int offsetX, int offsetY) {
		if (!playInfo.isPrepared()) {
			return;
		}
		if (definitionPopup == null) {
			prepareDefinitionPopup();
		}
		if (definitionPopup != null) {
			if (!definitionPopup.isShowing()) {
				definitionPopup.showAtLocation(parent, Gravity.TOP
						| Gravity.RIGHT, offsetX, offsetY);
			} else {
				definitionPopup.dismiss();
			}
		}
	}

	protected void prepareDefinitionPopup() {
	}

	/**
	 * Switches quality from the definition popup. The icon is updated before the check, then a
	 * change to a new URL is reported, and for on-demand content the current position is saved in
	 * seekTarget so restartPlayback seeks back there after the replay.
	 */
	protected void onDefinitionClick(View checker, ViewGroup parent,
	                                 String name) {
		definitionPopup.dismiss();
		PlayUrl old = playInfo.getCurrentPlayUrl();
		PlayUrl urls = (PlayUrl) checker.getTag();
		String target = "";
		if (name.equals("biaoqing")) {
			target = urls.sdUrl;
			definitionIcon
					.setBackgroundResource(R.drawable.btn_playbtns_stander_selector);
		} else if (name.equals("gaoqing")) {
			target = urls.hdUrl;
			definitionIcon
					.setBackgroundResource(R.drawable.btn_playbtns_high_selector);
		} else if (name.equals("chaoqing")) {
			target = urls.shdUrl;
			definitionIcon
					.setBackgroundResource(R.drawable.btn_playbtns_super_selector);
		}
		// No current URL, or the same URL as now, means no replay.
		if (old == null || old.currentUrl.equals(target)) {
			return;
		}

		Analytics.onDefinitionSwitch(context, hasPlayUrl(), orientation < 0);
		urls.currentUrl = target;
		playInfo.setCurrentPlayUrl(urls);
		if (hasPlayUrl() && mediaPlayer != null) {
			seekTarget = mediaPlayer.getCurrentPosition();
		}
		((VideoPlayer) context).replay(true, Uri.parse(urls.currentUrl), "切换分辨率");
		// Rows whose tagged currentUrl differs from the new one are unchecked, so only the chosen
		// row shows a selection.
		final int size = parent.getChildCount();
		for (int loop = 0; loop < size; ++loop) {
			RadioGroup rg = (RadioGroup) parent.getChildAt(loop).findViewById(
					R.id.rg_defi);
			if (rg == null) {
				continue;
			}
			PlayUrl current = (PlayUrl) rg.getTag();
			if (!urls.currentUrl.equals(current.currentUrl)) {
				rg.clearCheck();
			}
		}
	}

	protected void onDecodeToggled() {
	}

	protected void onLinesClick(View checker, ViewGroup parent,
	                            String lines, String linesName) {
		onLinesSelected(checker, parent, lines, linesName, false);
	}

	/**
	 * Switches line or quality from the settings popup. Unlike onDefinitionClick it keeps no seek
	 * position. With isStable true it replays even when the target equals the current URL.
	 */
	protected void onLinesSelected(View checker, ViewGroup parent,
	                               String lines, String linesName, boolean isStable) {
		LogUtils.debug(TAG, "onRadioClick: definition-->" + lines
				+ "  linesName-->" + linesName);
		settingPopup.dismiss();
		PlayUrl old = playInfo.getCurrentPlayUrl();
		PlayUrl urls = (PlayUrl) checker.getTag();
		String target = "";
		if (lines.equals("biaoqing")) {
			target = urls.sdUrl;
		} else if (lines.equals("gaoqing")) {
			target = urls.hdUrl;
		} else if (lines.equals("chaoqing")) {
			target = urls.shdUrl;
		}
		if (!isStable && (old == null || old.currentUrl.equals(target))) {
			return;
		}
		// Arguments pass the line's display name first and the quality key second, which is the
		// order switchLines expects.
		switchLines(linesName, lines);
		urls.currentUrl = target;
		playInfo.setCurrentPlayUrl(urls);
		((VideoPlayer) context).replay(true, Uri.parse(urls.currentUrl), "切换分辨率");
		final int size = parent.getChildCount();
		for (int loop = 0; loop < size; ++loop) {
			RadioGroup rg = (RadioGroup) parent.getChildAt(loop).findViewById(
					R.id.rg_defi);
			if (rg == null) {
				continue;
			}
			PlayUrl current = (PlayUrl) rg.getTag();
			if (!urls.currentUrl.equals(current.currentUrl)) {
				rg.clearCheck();
			}
		}
	}

	/**
	 * Cancels a pending MSG_REFRESH and shows the in-progress text. delayHandler must be non-null
	 * here.
	 */
	public void switchLines(String key, String linesName) {
		definitionKey = key;
		this.linesName = linesName;
		delayHandler.removeMessages(MSG_REFRESH);
		showLinesChanging(key, linesName, false);
	}

	/**
	 * Builds the prefix (changing or changed), then the label and quality text colored red, then a
	 * please-wait suffix only while not yet changed. With INCLUSIVE_EXCLUSIVE, text appended after
	 * the span's end stays uncolored, so the suffix is plain.
	 */
	public void showLinesChanging(String label, String lines,
	                              boolean changed) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (changed) {
			builder.append(getString(R.string.changed_lines));
		} else {
			builder.append(getString(R.string.changing_lines));
		}
		int pos = builder.length();
		builder.append(label + " ");
		// Only the three quality keys add a quality word. Any other value leaves just the label
		// colored.
		if (lines.equals("biaoqing")) {
			builder.append(getString(R.string.biaoqing));
		} else if (lines.equals("gaoqing")) {
			builder.append(getString(R.string.gaoqing));
		} else if (lines.equals("chaoqing")) {
			builder.append(getString(R.string.chaoqing));
		}
		builder.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ff5959")), pos,
				builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		if (!changed) {
			builder.append(getString(R.string.please_waiting));
		}
		linesChangeText.setText(builder);
		linesChangeText.setVisibility(View.VISIBLE);
	}

	protected void onFullScreenChanged(final boolean fullScreen) {
	}

	/**
	 * Shows a popup web page once per id, in the orientation the screen currently has. It is
	 * skipped when there is no URL for that orientation.
	 */
	public void showPopupWebView(PopupWebInfo info) {
		if (info == null) {
			return;
		}
		if (popupWebViews != null
				&& popupWebViews.containsKey(info.id)) {
			return;
		}
		Point size = ScreenUtils.getScreenSize(context);
		boolean isLandScape = size.x > size.y ? true : false;
		if (isLandScape && info.landscapeUrl == null ||
				!isLandScape && info.portraitUrl == null) {
			return;
		}
		// The timeout callback hides the view only if it is still registered, so a popup already
		// removed is not removed twice.
		PopupWebView view = new PopupWebView(context,
				new PopupWebView.PopupListener() {
					@Override
					public void onTimeout(Object o) {
						if (o != null && o instanceof PopupWebView &&
								popupWebViews != null && popupWebViews.containsValue(o)) {
							hidePopupWebView((PopupWebView) o);
						}
					}
				}
				, info, isLandScape);
		((ViewGroup) rootView).addView(view);
		// Registering also records the info in playInfo, which lets restorePopupWebViews bring the
		// popup back after the views are rebuilt.
		registerPopupWebView(view);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.flake_show));
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Ignored once the activity is invalid or the views are released. Otherwise removes the view
	 * and unregisters it from the map and playInfo.
	 */
	public void hidePopupWebView(PopupWebView view) {
		if (isActivityInvalid()) {
			return;
		}
		if (view != null && rootView != null) {
			view.setVisibility(View.GONE);
			((ViewGroup) rootView).removeView(view);
			unregisterPopupWebView(view);
		}
	}

	/**
	 * Creates the map lazily. A second view with the same id replaces the earlier entry.
	 */
	private void registerPopupWebView(PopupWebView view) {
		if (view == null) {
			return;
		}
		PopupWebInfo config = view.getConfig();
		if (playInfo != null) {
			playInfo.addPopupWebInfo(config);
		}
		if (popupWebViews == null) {
			popupWebViews = new HashMap<String, PopupWebView>();
		}
		popupWebViews.put(config.id, view);
	}

	/**
	 * A view without config is left registered.
	 */
	private void unregisterPopupWebView(PopupWebView view) {
		if (view == null) {
			return;
		}
		PopupWebInfo config = view.getConfig();
		if (config == null) {
			return;
		}
		if (playInfo != null) {
			playInfo.removePopupWebInfo(config.id);
		}
		if (popupWebViews != null && popupWebViews.containsKey(config.id)) {
			popupWebViews.remove(config.id);
		}
	}

	/**
	 * Copies a changed host location or nickname into roomInfo, skipping empty values, and posts a
	 * Marker event when either differed. Both roomInfo fields must be non-null for the
	 * comparisons.
	 */
	public void onRoomInfoUpdate(CountStats countAll) {
		if (playInfo == null || playInfo.getRoomData() == null) {
			return;
		}
		RoomInfo room = playInfo.getRoomData().roomInfo;
		if (room == null) {
			return;
		}

		String avatar = countAll.nickname;
		String loc = countAll.location;
		if (!room.location.equals(loc)
				|| !room.hostNickname
				.equals(avatar)) {
			if (!TextUtils.isEmpty(loc)) {
				room.location = loc;
			}
			if (!TextUtils.isEmpty(avatar)) {
				room.hostNickname = avatar;
			}
			EventBus.post(new Marker());
		}
	}

	public void onPlayerEvent(LabelHolder holder) {
	}

	public void onPaoProgressUpdate(CountStats event) {
		int currentPercent = 0;
		// Float division truncated to int: count 37 of total 150 gives 24.67, shown as 24. With
		// total 0 the cast turns Infinity into Integer.MAX_VALUE, or NaN (0 of 0) into 0.
		currentPercent = (int) (((float) event.count / event.total) * 100f);
		paoProgress.setProgress(currentPercent);
		long leaveNum = event.total - event.count;
		if (leaveNum <= 0) {
			paoLeaveText.setText(context.getString(R.string.pao_full));
		} else {
			// Counts below 99999 are shown raw, larger ones through NumberFormatUtils.
			if (leaveNum < 99999) {
				paoLeaveText.setText(context.getString(R.string.pao_leave,
						String.valueOf(leaveNum)));
			} else {
				String leaveNumStr = NumberFormatUtils.format(String.valueOf(leaveNum));
				paoLeaveText.setText(context.getString(R.string.pao_leave,
						leaveNumStr));
			}
		}
		// change bubble icon
		String iconUrl = playInfo == null || playInfo.getRoomData() == null
				? null : playInfo.getRoomData().getPaoIconUrl(event.level);
		paoIcon.loadFallback(iconUrl, R.drawable.iv_fish);
		if (lastPaoPercent != currentPercent) {
			Animation paoAnim = AnimationUtils.loadAnimation(context, R.anim.pao_beat_anim);
			paoIcon.startAnimation(paoAnim);
			lastPaoPercent = currentPercent;
		}
		// A level change posts one MSG_DANMU 500 ms later, unless one is already pending.
		if (paoState != event.level) {
			if (delayHandler != null && !delayHandler.hasMessages(MSG_DANMU)) {
				Message m = delayHandler.obtainMessageWhat(MSG_DANMU);
				delayHandler.sendMessageDelayed(m, 500);
			}
			paoState = event.level;

		}
	}

	protected void playPaoGuide() {
		paoGuide.play();
	}

	/**
	 * Initializes the guide once, 70% of the display width wide. In fullscreen a landscape display
	 * uses 40% instead, so 1920 px wide gives 768.
	 */
	protected void showPaoGuideView(boolean isFullScreen) {
		if (!paoGuide.isInitialized()) {

			WindowManager wm = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE));
			int width = (int) (wm.getDefaultDisplay().getWidth() * 0.7f);
			if (isFullScreen) {
				width = (int) (wm.getDefaultDisplay().getWidth() > wm
						.getDefaultDisplay().getHeight() ? 0.4f * wm
						.getDefaultDisplay().getWidth() : 0.7f
						* wm.getDefaultDisplay().getWidth());
			}
			paoGuide.init(context, width,
					playInfo.getRoomData().roomInfo.roomTitle);
		}
		paoGuide.reset();
		paoGuide.show();
	}

	/**
	 * Cancels any running icon animation and spins it one full turn counter-clockwise around its
	 * center in 1000 ms.
	 */
	public void spinPaoIcon() {
		paoIcon.clearAnimation();
		RotateAnimation2 rAnimation = new RotateAnimation2(0.0F, -360.0F, 0.0F, 0.0F,
				paoIcon.getWidth() / 2, paoIcon.getHeight() / 2);
		rAnimation.setDuration(1000);
		paoIcon.startAnimation(rAnimation);

	}

	/**
	 * Spreads one room poll response across the screen. The main data is the rich message list.
	 * indexedExtra slot 1 carries count stats, 2 popup web infos, 5 an action code and 6 a game
	 * invite. indexedData slots 1 and 2 feed the primary and secondary gift queues.
	 */
	protected void handleRoomResponse(ApiResponse response) {
		if (response == null || response.data == null) {
			return;
		}
		ArrayList richMsgs = (ArrayList) response.data;
		SparseArray subList = null;
		if (response.indexedData != null) {
			subList = response.indexedData;
		}
		if (response.indexedExtra != null) {
			SparseArray extrasList = response.indexedExtra;
			if (extrasList.get(1) != null && extrasList.get(1) instanceof CountStats) {
				CountStats countAll = (CountStats) extrasList.get(1);
				if (playInfo != null) {
					playInfo.setCountStats(countAll);
					onPaoEvent(countAll);
				}
			}
			if (extrasList.get(2) != null
					&& extrasList.get(2) instanceof ArrayList) {
				ArrayList<PopupWebInfo> infos = (ArrayList<PopupWebInfo>) extrasList
						.get(2);
				for (PopupWebInfo info : infos) {
					showPopupWebView(info);
				}
			}
			if (extrasList.get(5) != null) {
				String action = extrasList.get(5).toString();
				// Action 10003 is stored as the live state and, for playType "1" with the player
				// not playing, resets the UI and asks the activity to reload. Action 10004 is
				// stored only when the user has not stopped playback.
				if ("10003".equals(action)) {
					((VideoPlayer) context).liveState = "10003";
					if (mediaPlayer != null && "1".equals(playType)
							&& !mediaPlayer.isPlaying()) {
						resetPlayer();
						((VideoPlayer) context).reloadLive();
					}
				} else if ("10004".equals(action)) {
					if (!userStopped) {
						((VideoPlayer) context).liveState = "10004";
					}
				}
			}

			if (extrasList.get(6) != null
					&& extrasList.get(6) instanceof InviteGameInfo) {
				onInviteGame((InviteGameInfo) extrasList.get(6));
			}
		}

		if (playInfo != null) {
			// New gifts start their drain message only if none is pending, so each queue has one
			// consumer loop.
			playInfo.addMessages(richMsgs);
			if (subList != null) {
				if (subList.get(1) != null) {
					playInfo.giftQueue.addGifts((ArrayList) subList.get(1));
					if (delayHandler != null && !delayHandler.hasMessages(MSG_PAO)) {
						Message m = delayHandler.obtainMessageWhat(MSG_PAO);
						delayHandler.sendMessage(m);
					}
				}
				if (subList.get(2) != null) {
					playInfo.giftQueue.addSecondaryGifts((ArrayList) subList.get(2));
					if (delayHandler != null && !delayHandler.hasMessages(MSG_TIP)) {
						Message m = delayHandler.obtainMessageWhat(MSG_TIP);
						delayHandler.sendMessage(m);
					}
				}
			} else {
				if (playInfo.giftQueue != null) {
					if (playInfo.giftQueue.hasGift()
							&& delayHandler != null
							&& !delayHandler.hasMessages(MSG_PAO)) {
						Message m = delayHandler.obtainMessageWhat(MSG_PAO);
						delayHandler.sendMessage(m);
					}
					if (playInfo.giftQueue.hasSecondaryGift()
							&& delayHandler != null
							&& !delayHandler.hasMessages(MSG_TIP)) {
						Message m = delayHandler.obtainMessageWhat(MSG_TIP);
						delayHandler.sendMessage(m);
					}
				}
			}
		}
		// Messages go to playInfo first. Only a non-empty list reaches the barrage, and only when
		// it is enabled and not blocked.
		if (richMsgs == null || richMsgs.size() == 0) {
			return;
		}
		if (danmu != null && danmuEnabled && !danmu.isBlocked()) {
			danmu.addMessages(richMsgs);
		}
	}

	public void onListUpdated(List<ListItem> items) {

	}

	public void onScreenLockChanged(boolean isLocked) {

	}


	/**
	 * Drains the primary gift queue one plugin at a time, with pluginView as the busy marker. When
	 * busy it retries in 800 ms. When the queue is empty it stops MSG_PAO.
	 */
	protected void showPluginView(WeakHandler handler) {

		if (pluginView == null) {
			if (playInfo.giftQueue != null) {
				GiftItem item = playInfo.giftQueue.pollGift();
				if (item == null) {
					handler.removeMessages(MSG_PAO);
					return;
				}
				pluginView = PluginManager
						.getInstance()
						.showPlugin(context, String.valueOf(item.pluginId),
								rootView, new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									// When the plugin animation ends, a replay is tried for the
									// tagged item. If it fails, the view is removed and the next
									// item is scheduled 800 ms later. If it succeeds, only the
									// busy marker is cleared.
									@Override
									public void onAnimationEnd(
											Animation animation) {
										if (isActivityInvalid()) {
											return;
										}
										if (pluginView == null
												|| rootView == null) {
											return;
										}
										boolean loadResult = false;
										Object gift = pluginView.getTag();
										if (gift != null
												&& gift instanceof GiftItem) {
											GiftItem gifts = (GiftItem) gift;
											loadResult = PluginManager
													.getInstance()
													.replayPlugin(context,
															String.valueOf(gifts.pluginId),
															rootView,
															pluginView);
										}
										if (!loadResult) {
											pluginView.setVisibility(View.GONE);
											((ViewGroup) rootView)
													.removeView(pluginView);
											pluginView = null;
											if (delayHandler != null) {
												delayHandler
														.sendEmptyMessageDelayed(
																MSG_PAO, 800);
											}
										} else {
											pluginView = null;
										}
									}
								}, item.pluginParams);
				if (pluginView != null) {
					// The item is kept on the view so the end callback knows which plugin id to
					// replay.
					pluginView.setTag(item);
				}
			}
		} else {
			handler.removeMessages(MSG_PAO);
			handler.sendEmptyMessageDelayed(MSG_PAO, 800);
		}
	}

	/**
	 * Same drain loop as showPluginView for the secondary queue, with tipRootView as the busy
	 * marker.
	 */
	protected void showTipOverlay(WeakHandler handler) {
		if (tipRootView == null) {
			if (playInfo.giftQueue != null) {
				GiftItem item = playInfo.giftQueue.pollSecondaryGift();
				if (item == null) {
					handler.removeMessages(MSG_TIP);
					return;
				}
				showRichTip(item);
			}
		} else {
			handler.removeMessages(MSG_TIP);
			handler.sendEmptyMessageDelayed(MSG_TIP, 800);
		}
	}

	/**
	 * Shows one rich tip unless one is already on screen. Rich text is parsed at size 14 in white,
	 * with the plain content used if parsing fails. The slide-in waits for layout, since it starts
	 * at the view's own width.
	 */
	public void showRichTip(final GiftItem item) {
		if (tipRootView != null) {
			return;
		}
		tipRootView = rootView.findViewById(R.id.rl_tip);
		tipRootView.setVisibility(View.VISIBLE);
		MarqueeTextView tv = (MarqueeTextView) tipRootView
				.findViewById(R.id.tv_content);
		SpanBuilder builder = new SpanBuilder();
		if (!RichTextHelper.parseRichText(context, builder, item.richText, 14,
				ContextCompat.getColor(context, R.color.kas_white), tv)) {
			builder.append(item.content);
		}
		tv.setText(builder, true);
		ViewTreeObserver vto = tipRootView.getViewTreeObserver();
		if (vto != null) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				@TargetApi(16)
				public void onGlobalLayout() {
					if (tipRootView == null) {
						return;
					}
					// The listener removes itself first, so the animation starts once per tip. The
					// removal method depends on the API level.
					if (Build.VERSION.SDK_INT < 16) {
						tipRootView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					} else {
						tipRootView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
					// The old animator first drops all its listeners so an earlier end callback
					// cannot fire against the new tip, and a new set keeps it from replaying.
					if (tipAnimator != null) {
						ArrayList<Animator> list = tipAnimator
								.getChildAnimations();
						if (!StringUtils.isEmpty(list)) {
							for (Animator animator : list) {
								animator.removeAllListeners();
							}
						}
						tipAnimator.removeAllListeners();
					}
					// Slides in from the view's width with a small bounce over 700 ms. MSG_RETRY
					// is posted 7700 ms later, 7000 ms after the slide ends.
					tipAnimator = new AnimatorSet();
					tipAnimator.playTogether(ObjectAnimator
							.ofFloat(tipRootView,
									"translationX",
									new float[] { tipRootView.getWidth(),
											10, 20, 5, 10, 0 }).setDuration(
											700));
					tipAnimator.start();
					if (delayHandler != null) {
						delayHandler.sendEmptyMessageDelayed(MSG_RETRY, 7700);
					}
				}
			});
		}
	}

	/**
	 * Slides the tip out to minus its width over 700 ms. When the slide ends, the view is hidden,
	 * the busy marker cleared and MSG_TIP scheduled 800 ms later to show the next queued tip.
	 */
	public void hideTipAnimated() {
		if (isActivityInvalid()) {
			return;
		}
		if (tipRootView != null) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(tipRootView,
					"translationX",
					new float[] { 0, 10, -tipRootView.getWidth() }).setDuration(
					700);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (isActivityInvalid()) {
						return;
					}
					if (tipRootView != null) {
						tipRootView.setVisibility(View.GONE);
					}
					tipRootView = null;
					if (delayHandler != null) {
						delayHandler.sendEmptyMessageDelayed(MSG_TIP, 800);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			tipAnimator = new AnimatorSet();
			tipAnimator.playTogether(animator);
			tipAnimator.start();
		}
	}

	/**
	 * Skips updates while dragging, so the seek preview is not overwritten. Dividing the position
	 * by duration/1000 approximates thousandths: 30000 of 120000 ms gives 30000/120 = 250.
	 * Durations of 1000 ms or less leave the bar untouched, and a NullPointerException while
	 * reading leaves it unchanged.
	 */
	protected void updateProgress() {
		if (seeking) {
			return;
		}
		if (progressBar != null) {
			long pos = 0;
			long duration = 0;
			try {
				if (mediaPlayer != null) {
					pos = mediaPlayer.getCurrentPosition();
					duration = mediaPlayer.getDuration();
				}
				if (duration > 1000) {
					long divide = duration / 1000;
					pos /= divide;
					progressBar.setProgress((int) pos);
				}
			} catch (NullPointerException err) {

			}
		}
	}

	/**
	 * Enabling both bars gives them the same color. Disabling ignores the color.
	 */
	protected void setSystemBarVisible(boolean visible, int color) {
		// 状态栏和底部栏显示设置
		if (systemBarHelper == null) {
			return;
		}
		if (visible) {
			systemBarHelper.setStatusBarEnabled(true);
			systemBarHelper.setNavigationBarEnabled(true);
			systemBarHelper.setStatusBarColor(color);
			systemBarHelper.setNavigationBarColor(color);
		} else {
			systemBarHelper.setStatusBarEnabled(false);
			systemBarHelper.setNavigationBarEnabled(false);
		}
	}

	/**
	 * Passes an activity result to every registered popup web view.
	 */
	public void onPopupActivityResult(int requestCode, int resultCode,
	                                  Intent data) {
		if (popupWebViews != null) {
			for (Map.Entry<String, PopupWebView> element : popupWebViews.entrySet()) {
				if (element.getValue() != null) {
					element.getValue().onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The decode row flips the hardware-decode preference. Turning it off shows the off state
		// and turning it on resets the toggle. The change is reported with an orientation < 0
		// flag, then the subclass hook runs.
		if (v.getId() == R.id.rl_decode) {
			if (PrefsManager.getInstance().openHardware) {
				PrefsManager.getInstance().setOpenHardware(context, false);
				decodeToggle.showOff();
			} else {
				PrefsManager.getInstance().setOpenHardware(context, true);
				decodeToggle.resetToggle();
			}
			Analytics.onDecodeSwitch(context, hasPlayUrl(), !(orientation >= 0));
			onDecodeToggled();
		}
	}

	/**
	 * Null data shows a share-failed toast. GiftList data shares the room with its description and
	 * subtitle, and GamePlayerInfo shares the player id. Any other type does nothing.
	 */
	protected void shareContent(int which, Object data) {
		if (data == null) {
			Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		if (data instanceof GiftList) {
			GiftList playerInfo = (GiftList) data;
			String content = playerInfo.roomInfo.subtitle;
			KasUtil.showShareDialog(getContext(),
					1, playerInfo.roomInfo.roomDesc,
					2, which, content);
		} else if (data instanceof GamePlayerInfo) {
			GamePlayerInfo play_info = (GamePlayerInfo) data;
			KasUtil.showShareDialog(getContext(),
					4, play_info.playerId,
					2, which, "");
		}
	}

	/**
	 * Re-shows the saved rich tip and every popup info kept in playInfo. showPopupWebView skips
	 * ids already on screen.
	 */
	public void restorePopupWebViews() {
		if (playInfo != null) {
			if (playInfo.getTipItem() != null) {
				showRichTip(playInfo.getTipItem());
			}
			HashMap infoMap = playInfo.getPopupWebInfos();
			if (infoMap != null && infoMap.size() > 0) {
				Iterator entries = infoMap.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry entry = (Map.Entry) entries.next();
					PopupWebInfo info = (PopupWebInfo) entry.getValue();
					showPopupWebView(info);
				}
			}
		}
	}

	/**
	 * Sends a QoS pull-start report with type -1, using one message for status 404 and another for
	 * any other status. Only 404 also calls onLiveEnd.
	 */
	public void onPullFailed(final int status, String msg) {
		if (status != 404) {
			new PullStartBean.Builder().setType(-1)
					.setMessage("获取播放地址失败").build()
					.send();
		} else {
			new PullStartBean.Builder().setType(-1)
					.setMessage("主播已下线").build()
					.send();
			onLiveEnd();
		}
	}

	/**
	 * Opens the pay page only when the tip is the recharge string. It appends the host's track
	 * info when the context is a VideoPlayer and records the close flag with the recharge
	 * analytics event.
	 */
	protected void showRechargeDialog(String tip, boolean close) {
		if (!tip.equals(getString(R.string.str_eye_protected))
				&& tip.equals(getString(R.string.str_recharge))) {
			String url = KasUtil.appendTrackParams(HttpManager.getPageUrl(HttpManager.PAY_PAGE),
					context instanceof VideoPlayer ? ((VideoPlayer) context).getPlayParams().trackInfo : null);
			ActivityNavigator.openH5(getContext(), url,
					getContext().getString(R.string.str_ownmoney_title));
			Analytics.trackRecharge(getContext(), "16", close);
		}
	}
}
