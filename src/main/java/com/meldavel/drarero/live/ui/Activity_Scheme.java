/*
 * Handles a VIEW intent whose URI uses the game.ly or liveapp scheme and turns its host and query
 * parameters into a jump to a room, list, video, profile, timeline, game, web page or the main
 * screen. onCreate checks the intent, logs any attached push MessageInfo, then branches on the
 * host. h5 links go through routeUrl, which picks a target by substrings of the wrapped URL. Bad
 * or incomplete links go through handleSchemeError, which reports the URI and opens MiroRoTV. When
 * the activity stays open behind a screen it launched, its second onResume closes it and opens
 * MiroRoTV.
 */
package com.meldavel.drarero.live.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.MessageInfo;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.player.NewVideoPlayer;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.tencent.bugly.crashreport.CrashReport;

import common.util.system.service.ServiceRunningChecker;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.StringUtils;

// 通过链接启动进行加载的Activity
public class Activity_Scheme extends BaseActivity {
	public static final String SCHEME = "game.ly";// 网站SCHEME
	public static final String HOST_MAIN = "main";// 首页
	public static final String HOST_PLAY = "play";// 播放直播
	public static final String HOST_VIDEO = "video";// 播放视频
	public static final String HOST_PLAY_VIDEO = "playvideo";// 观看视频
	public static final String HOST_USER_PROFILE = "userprofile";// 查看用户页
	public static final String HOST_H5 = "h5";// h5页面
	public static final String HOST_DOWNLOAD = "download";
	public static final String HOST_LIST = "list";// listAPI请求页面
    public static final String HOST_DYNAMIC_DETAIL = "dynamicDetail";//动态页面
    public static final String HOST_CP_GAME = "cpgame";
    public static final String HOST_ONLINE = "online";
    private static final String TAG = "Activity_Scheme";
    public static final String HOST_ROOM = "room";// 播放直播
    public static final String HOST_GAMEZONE = "gamezone";
    public static final String HOST_MIC_ROOM = "micRoom";
    /**
     * Mic room id and key from the link, stored only when the user is not logged in.
     */
    private String micRoomId;
    private String micRoomKey;
    /**
     * Lets onResume tell the resume that directly follows onCreate apart from later ones.
     */
    private boolean firstResume=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so it comes ahead of whatever BaseActivity does during
		// creation.
		KasUtil.initApp();
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		viewPath="6";
		// Only ACTION_VIEW intents are handled, since compareTo returns 0 only for an identical
		// action string; anything else closes the activity without opening another screen.
		if (intent == null || intent.getAction() == null
				|| intent.getAction().compareTo(Intent.ACTION_VIEW) != 0) {
			finish();
			return;
		}
		Uri uri = intent.getData();
		if (uri == null) {
			finish();
			return;
		}
        // The push statistic is sent before the URI is checked any further. A failing extra is
        // only logged, so the link is still handled.
        try {
            MessageInfo messageInfo = (MessageInfo) intent.getSerializableExtra("messageInfo");
            if (null != messageInfo) {
                    sendMessageInfo(messageInfo);
            }
        }catch (Exception e){
            Log.e(TAG, "e = "+e.toString());
        }
		String url = uri.toString();
		String scheme = uri.getScheme();
		// The app's own links (KasUtil's liveapp:// URIs: push taps) take the same hosts.
		if (scheme == null || !(scheme.equals(SCHEME) || scheme.equals("liveapp"))) {
			finish();
			return;
		}
		String host = uri.getHost();
		if (StringUtils.isEmpty(host)) {
			finish();
			return;
		}
        // Registered only once the link has passed the scheme and host checks; onMessageEvent
        // receives the events for the mic room flow.
        EventBus.register(this);
        if (host.equals(HOST_PLAY)||host.equals(HOST_ROOM)) {
			// 观看直播，url格式为：game.ly://play?roomId=xxx&_s=xxx
			String roomId = uri.getQueryParameter("roomId");
			String schemeSource = uri.getQueryParameter("_s");
			// A missing roomId counts as a scheme error, which also opens MiroRoTV.
			if (StringUtils.isEmpty(roomId)) {
				handleSchemeError();
				return;
			} else {
				// The caller may pass its own _fromView extra; without it "9" is used, and the _s
				// parameter goes along as _schemeSource.
				String fromView = intent.getStringExtra("_fromView");
				if (StringUtils.isEmpty(fromView))
					fromView = "9";
				ListItem item = new ListItem();
				item.targetKey = roomId;
				item.type = "1";
				// Room and play links both build a type "1" item and go through
				// handleListItemClick instead of openListItem. The activity is not finished here,
				// so onResume closes it when the user comes back.
				KasUtil.handleListItemClick(this, item, KasUtil.toJsonObject("_fromView", fromView, "_schemeSource", schemeSource), "", "13");
			}
		} else if (host.equals(HOST_MAIN)) {
			// 跳转到首页
			// url格式为：game.ly://main
			finish();
			// finish only marks this activity to close, so startActivity can still be called from
			// it afterwards.
			launchMainActivity();
		} else if (host.equals(HOST_LIST)) {
			// 进行list请求
			String targetKey = uri.getQueryParameter("targetKey");
			String title = uri.getQueryParameter("title");
			if (StringUtils.isEmpty(targetKey)) {
				handleSchemeError();
				return;
			}
			ListItem item = new ListItem();
			item.targetKey = targetKey;
			item.type = "2";
			item.name = title;
			// The title parameter becomes the item name and may be null, because only targetKey is
			// required.
			KasUtil.openListItem(this, item, KasUtil.toJsonObject("_fromView", "9"));
		} else if (host.equals(HOST_H5)) {
			// 打开h5，url格式为：game.ly://h5?encodedReferer=xxxx或者game.ly://h5?url=xxxx
			String url2 = uri.getQueryParameter("encodedReferer");
			// encodedReferer is preferred, and url is read only when it is missing or empty.
			// Uri.getQueryParameter returns the value already decoded.
			if (TextUtils.isEmpty(url2))
				url2 = uri.getQueryParameter("url");
			if (StringUtils.isEmpty(url2)) {
				handleSchemeError();
				return;
			} else {
				routeUrl(url2, intent);
			}
		} else if (host.equals(HOST_PLAY_VIDEO)) {
			// 观看视频，url格式为：game.ly://playvideo?videoId=xxx&_s=xxx
			String videoId = uri.getQueryParameter("videoId");
			String schemeSource = uri.getQueryParameter("_s");
			if (StringUtils.isEmpty(videoId)) {
				handleSchemeError();
				return;
			} else {
				String fromView = intent.getStringExtra("_fromView");
				if (StringUtils.isEmpty(fromView))
					fromView = "9";
				ListItem item = new ListItem();
				item.targetKey = videoId;
				item.type = "3";
				// Video links use item type "3" with _viewType "3", the same values as the
				// gamezone case in routeUrl.
				KasUtil.openListItem(this, item, KasUtil.toJsonObject("_fromView", fromView, "_schemeSource", schemeSource, "_viewType", "3"));
			}
		} else if (host.equals(HOST_USER_PROFILE)) {
			// 查看用户页
			// game.ly://userprofile?uid=xxx
			String uid = uri.getQueryParameter("uid");
			if (StringUtils.isEmpty(uid)) {
				handleSchemeError();
				return;
			} else {
				ListItem item = new ListItem();
				item.targetKey = uid;
				item.type = "5";
				KasUtil.openListItem(this, item, KasUtil.toJsonObject("_fromView", "9"));
			}
        } else if (host.equals(HOST_MIC_ROOM)) {
            //game.ly://micRoom?micRoomId=xxx&key=xxx
            String roomId = uri.getQueryParameter("micRoomId");
            String key = uri.getQueryParameter("key");
            if (StringUtils.isEmpty(roomId)) {
                handleSchemeError();
            } else {
                // If ensureLoggedIn returns false, the id and key are kept and isInitialized is
                // set. A type 6 BusEvent carrying true clears that flag later.
                if(!KasUtil.ensureLoggedIn(this, null)){
                    micRoomId = roomId;
                    micRoomKey = key;
                    KasConfigManager.getInstance().isInitialized = true;
                } else {
                    // Logged in: the app has no mic room screen, so the link opens the main screen.
                    finish();
                    launchMainActivity();
                }
            }
        } else if (host.equals(HOST_DYNAMIC_DETAIL)) {
            //game.ly：//dynamicDetail?timelineId=xxx
            String timelineId = uri.getQueryParameter("timelineId");
            if (StringUtils.isEmpty(timelineId)) {
                handleSchemeError();
            } else {
                ListItem item = new ListItem();
                item.type = "8";
                item.targetKey = timelineId;
                KasUtil.openListItem(this, item, KasUtil.toJsonObject("_fromView", "9"));
            }
        } else if (host.equals(HOST_CP_GAME)) {
            //game.ly://cpgame?gameId=xxxx&gameTitle=xxx&gameDesc=xxxx&gameUrl=xxx
            String gameId = uri.getQueryParameter("gameId");
            String gameTitle = uri.getQueryParameter("gameTitle");
            String gameDesc = uri.getQueryParameter("gameDesc");
            String gameUrl = uri.getQueryParameter("gameUrl");
            // All four query values are passed on even when null, because this host requires no
            // parameter.
            Intent intent2 = new Intent();
            intent2.putExtra("fromCPScheme", true);
            intent2.putExtra("gameId", gameId);
            intent2.putExtra("gameTitle", gameTitle);
            intent2.putExtra("gameDesc", gameDesc);
            intent2.putExtra("cpGameUrl", gameUrl);
            // When ScreenRecorderService is already running, the extras are delivered to that
            // service with an actions extra instead of opening MiroRoTV.
            if (ServiceRunningChecker.isServiceRunning(this, "tv.miroro.record.ScreenRecorderService")) {
                intent2.setClass(this, ScreenRecorderService.class);
                intent2.putExtra("actions", "com.jalvebex.miroro.ACTION_APP_KILLED_BACK_RECORD");
                this.startService(intent2);
            } else {
                intent2.setAction(Intent.ACTION_MAIN);
                intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                intent2.setComponent(new ComponentName(Activity_Scheme.this, MiroRoTV.class));
                intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent2);
            }
            // Finished in both cases, unlike most hosts, so onResume never gets to relaunch
            // MiroRoTV from here.
            finish();
        } else if (host.equals(HOST_ONLINE)){
            // Below KitKat the online setting is refused with a toast, and the main screen opens
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                ToastUtils.showShort(context, R.string.csrec_err_record_sys_not_support);
                finish();
                launchMainActivity();
            } else {
                ActivityNavigator.openOnlineLiveSettings(context);
            }
        } else {
			// An unknown host is handled like a malformed link.
			handleSchemeError();
		}
	}

	// 根据h5链接的内容跳转到对应页面
	private void routeUrl(String url, Intent intent) {
		// 格式如：.../fwdhtml/room/<roomId>.htm?title=xxx
		if (url.contains("home")) {
			finish();
			launchMainActivity();
		} else if (url.contains(HOST_ROOM)) {
			String roomId = extractPathSegment(url, HOST_ROOM);
			if (StringUtils.isEmpty(roomId)) {
				handleSchemeError();
				return;
			}
			String fromView = intent.getStringExtra("_fromView");
			if (StringUtils.isEmpty(fromView))
				fromView = "9";
			ListItem item = new ListItem();
			item.targetKey = roomId;
			item.type = "1";
			KasUtil.handleListItemClick(this, item, KasUtil.toJsonObject("_fromView", fromView, "_schemeSource", "9"), "", "13");
		} else if (url.contains("video")) {
			// 格式如：.../fwdhtml/video/<videoId>.htm?category=&shareuid=
			String videoId = extractVideoId(url, "video");
			if (!StringUtils.isEmpty(videoId)) {
				// When no id can be extracted, nothing is opened and no error is reported.
				NewVideoPlayer.start(this, videoId, "6", "14");
			}
		} else if (url.contains("space")) {
			// 格式如：.../fwdhtml/space/<uid>.htm
			String uid = extractPathSegment(url, "space");
			if (StringUtils.isEmpty(uid)) {
				handleSchemeError();
				return;
			}
			ListItem item = new ListItem();
			item.targetKey = uid;
			item.type = "5";
			KasUtil.handleListItemClick(this, item, KasUtil.toJsonObject("_fromView", "9"), "", "12");
		} else if (url.contains(HOST_GAMEZONE)) {
			// 格式如：.../fwdhtml/play/<id>/<id>.htm
			String roomId = extractPathSegment(url, HOST_PLAY);
			if (StringUtils.isEmpty(roomId)) {
				handleSchemeError();
				return;
			}
			String fromView = intent.getStringExtra("_fromView");
			if (StringUtils.isEmpty(fromView))
				fromView = "9";
			ListItem item = new ListItem();
			item.targetKey = roomId;
			item.type = "3";
			KasUtil.openListItem(this, item, KasUtil.toJsonObject("_fromView", fromView, "_schemeSource", "9", "_viewType", "3"));
		} else if (url.contains("happening/detail")) {
			// Here the timeline id comes from the query string of the wrapped URL, not from its
			// path.
			String timelineId = Uri.parse(url).getQueryParameter("timelineId");
			if (StringUtils.isEmpty(timelineId)) {
				handleSchemeError();
				return;
			}
			ListItem item = new ListItem();
			item.type = "8";
			item.targetKey = timelineId;
			KasUtil.openListItem(this, item, KasUtil.toJsonObject("_fromView", "9"));
		} else {
			Uri schemeUrl = Uri.parse(url);
			String title = schemeUrl.getQueryParameter("title");
			ActivityNavigator.openH5((Context) this, url, title);
		}
	}

	// 从形如 .../<key>/<id>.htm?... 的链接中提取 key 之后到 .htm 之前的部分
	private String extractPathSegment(String url, String key) {
		// Example: for .../fwdhtml/room/123.htm?title=a with key room, mIndex points just past
		// "room/", mIndex2 points at ".htm", and the result is "123". Only the first occurrence of
		// key is used. The result is null when no ".htm" follows or when the id would be empty.
		int mIndex = url.indexOf(key) + key.length() + 1;
		int mIndex2 = url.indexOf(".htm", mIndex);
		if (mIndex > 0 && mIndex2 > 0 && mIndex2 < url.length() && mIndex2 > mIndex) {
			return url.substring(mIndex, mIndex2);
		}
		return null;
	}

	// 从形如 .../video/<videoId>.htm?... 的链接中提取videoId
	private String extractVideoId(String url, String key) {
		// Uses the same index arithmetic as extractPathSegment: it returns the text that starts
		// one character after key and ends at the next ".htm".
		int mIndex = url.indexOf(key) + key.length() + 1;
		int mIndex2 = url.indexOf(".htm", mIndex);
		if (mIndex > 0 && mIndex2 > 0 && mIndex2 < url.length() && mIndex2 > mIndex) {
			return url.substring(mIndex, mIndex2);
		}
		return null;
	}

	/**
	 * Reports the full failing URI to EventReporter, and to Bugly as a caught exception. The URI
	 * becomes an empty string when the intent has no data. The method then closes this screen and
	 * opens MiroRoTV.
	 */
	private void handleSchemeError() {
		Intent intent = getIntent();
		if (intent != null) {
			String url = "";
			Uri uri = intent.getData();
			if (uri != null) {
				url = uri.toString();
			}
			EventReporter.report("event_id", "4008", "4008",url );

			CrashReport.postCatchedException(new Throwable("scheme err:url--> " + url));
		}
		// 处理失败时，进入启动界面
		finish();
		launchMainActivity();
	}

	@Override
	public void initViews() {

	}

	@Override
	protected void onResume() {
		super.onResume();
        // A later resume means the user came back from the screen the link opened, so this
        // activity closes and MiroRoTV opens.
        if (firstResume ) {
            firstResume = false;
        } else {
            finish();
            launchMainActivity();
            // Analytics.onResume runs only on this later resume, while onPause reports every
            // pause.
            Analytics.onResume(this);
        }

	}

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
    super.onDestroy();
}
	@Override
	public void initData() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	private void launchMainActivity(){
		// Opens MiroRoTV with a launcher-style MAIN intent. CLEAR_TOP removes activities above an
		// existing MiroRoTV in its task.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(Activity_Scheme.this, MiroRoTV.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
	}

    @Subscribe
    public void onMessageEvent(BusEvent event) {
        // Events that arrive after finish are ignored.
        if (isFinishing()) {
            return;
        }
        // Only a type 6 event whose payload is Boolean true has an effect, and only while the mic
        // room branch has set isInitialized; the handler then resets the flag.
        if (event.type == 6) {
            if(KasConfigManager.getInstance().isInitialized
                    &&event.data != null && (event.data instanceof Boolean) && ((boolean) event.data)){
                KasConfigManager.getInstance().isInitialized=false;
            }
        }

    }
    private void sendMessageInfo(MessageInfo messageInfo) {
        // Passes the MessageInfo to logPushStatistic with the fixed argument 1.
        HttpManager.getInstance().logPushStatistic(messageInfo, 1);
    }
}
