/*
 * Static helpers that turn a tap into a new screen or dialog, mostly by building an Intent with
 * string extras that the target screen reads by key. Tracked variants need a BaseActivity so they
 * can forward its viewPath. Several methods touch shared state: openLogin guards against repeat
 * opens with LoginManager.loginStep, the H5 helpers stamp HttpManager's h5OpenTime, and picking a
 * new area writes the saved area, locale and push area, then posts a bus event. Timeline and
 * profile clicks may not open a screen directly and are handed to KasUtil instead.
 */
package com.meldavel.drarero.live.utils;

import common.util.system.service.ServiceRunningChecker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import tv.miroro.record.shortvideo.ShortVideoActivity;
import tv.miroro.record.ui.EditDynamicActivity;
import tv.miroro.record.ui.dynamic.GraphicDynamicActivity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.constants.SystemMessageUnReadBean;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.TimeLineAttachment;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.toolkit.fmcpush.FmcPushManager;
import com.meldavel.drarero.live.ui.Activity_Common;
import com.meldavel.drarero.live.view.activity.FeedBackActivity;
import com.meldavel.drarero.live.view.activity.FilterLiveActivity;
import com.meldavel.drarero.live.view.activity.H5Activity;
import com.meldavel.drarero.live.view.activity.NetDiagnoseActivity;
import com.meldavel.drarero.live.view.activity.SearchActivity;
import com.meldavel.drarero.live.view.activity.SingleFragmentWithTitleActivity;
import com.meldavel.drarero.live.view.activity.SystemMessageActivity;
import com.meldavel.drarero.live.view.activity.VideoListActivity;
import com.meldavel.drarero.live.view.activity.dynamics.DynamicsCategoryDetailActivity;
import com.meldavel.drarero.live.view.activity.dynamics.DynamicsCategoryHotListActivity;
import com.meldavel.drarero.live.view.activity.dynamics.DynamicsCategoryListActivity;
import com.meldavel.drarero.live.view.activity.dynamics.DynamicsLikeListActivity;
import com.meldavel.drarero.live.view.activity.dynamics.UserDynamicsActivity;
import com.meldavel.drarero.live.view.activity.game.GameActivity;
import com.meldavel.drarero.live.view.activity.game.GameCategoryActivity;
import com.meldavel.drarero.live.view.activity.login.UserLoginActivity;
import com.meldavel.drarero.live.view.activity.topic.TopicDetailActivity;
import com.meldavel.drarero.live.view.activity.topic.TopicHotDynamicsActivity;
import com.meldavel.drarero.live.view.activity.topic.TopicListActivity;
import com.meldavel.drarero.live.view.activity.user.EditAutographActivity;
import com.meldavel.drarero.live.view.activity.user.EditUserNickNameActivity;
import com.meldavel.drarero.live.view.activity.user.MyProfileActivity;
import com.meldavel.drarero.live.view.activity.user.RoomInfoActivity;
import com.meldavel.drarero.live.view.activity.user.UserAttentionActivity;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.dialog.ItemAreaSelectDialog;
import com.meldavel.drarero.live.view.dialog.UserProfileDialog;
import com.meldavel.drarero.live.view.dialog.dynamics.PostDynamicsDialog;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsCategoryListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.ui.onlinelive.OnlineLiveSettingActivity;
import tv.miroro.record.ui.localrecord.LocalRecordActivity;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.utils.ShareInfoCache;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.LocaleManager;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * Static helpers that build an Intent or dialog for each screen and start it. The "WithTrack"
 * variants take a BaseActivity so they can copy its viewPath and pass view_pos and view_dot on to
 * the next screen. Helpers that call KasUtil.overridePageAnim do so after startActivity, so the
 * transition applies to the screen just started.
 */
public class ActivityNavigator {

    /**
     * Tag used by LogUtils.info when openH5 and openH5WithTrack log the decorated URL.
     */
    private static final String LOG_TAG = "Activities";

    /**
     * The caller's viewPath is copied onto the intent together with the given position and dot, so
     * the next screen can extend the path. Unlike startActivityClass, no page animation is applied
     * here.
     */
    public static void startActivityWithTrack(BaseActivity context, Class<? extends BaseActivity> clz, String viewPos, String viewDot) {
        Intent intent = new Intent(context, clz);

        //for 上报view path
        intent.putExtra("view_path", context.viewPath);
        intent.putExtra("view_pos", viewPos);
        intent.putExtra("view_dot", viewDot);

        context.startActivity(intent);
    }

    /**
     * Works from any Context and any Activity class, then applies
     * KasUtil.overridePageAnim(context, true).
     */
    public static void startActivityClass(Context context, Class<? extends Activity> clz) {
        Intent intent = new Intent(context, clz);
        context.startActivity(intent);
        KasUtil.overridePageAnim(context, true);
    }

    /**
     * SingleFragmentWithTitleActivity chooses its content from the int "type" extra. The tracking
     * extras are added the same way as in startActivityWithTrack.
     */
    public static void openSingleFragment(BaseActivity context, int type, String viewPos, String viewDot) {
        Intent intent = new Intent(context, SingleFragmentWithTitleActivity.class);
        intent.putExtra("type", type);

        //for 上报view path
        intent.putExtra("view_path", context.viewPath);
        intent.putExtra("view_pos", viewPos);
        intent.putExtra("view_dot", viewDot);

        context.startActivity(intent);
    }

    /**
     * Opens the signature editor in TYPE_USER mode, prefilled with text and capped at
     * DEFAULT_LENGTH_LIMIT under the "lengthlimit" key.
     */
    public static void openEditAutograph(Context context, String text) {
        Intent intent = new Intent(context, EditAutographActivity.class);
        intent.putExtra("type", EditAutographActivity.TYPE_USER);
        intent.putExtra("text", text);
        intent.putExtra("lengthlimit", EditAutographActivity.DEFAULT_LENGTH_LIMIT);
        context.startActivity(intent);
        KasUtil.overridePageAnim(context, true);
    }

    /**
     * Same as showUserProfileWithListener with a null dismiss listener.
     */
    public static void showUserProfile(Context context, JSONObject dialogParam, String cardPath, String targetKey, String myUid, boolean useJarvis, String pos) {
        showUserProfileWithListener(context, dialogParam, cardPath, targetKey, myUid, useJarvis, pos, null);
    }

    /**
     * An empty targetKey does nothing. When the viewer is not the target, or myUid is empty, and
     * useJarvis is set, the click goes through KasUtil.handleListItemClick as a type "5" item and
     * no dialog is shown. Viewing your own profile always uses the dialog.
     */
    public static void showUserProfileWithListener(final Context context, JSONObject dialogParam, String cardPath, String targetKey, String myUid,
                                                   boolean useJarvis, String pos, UserProfileDialog.OnDetailClickListener mListener) {
        if (StringUtils.isEmpty(targetKey)) {
            return;
        }
        if (StringUtils.isEmpty(myUid) || !myUid.equals(targetKey)) {
            if (useJarvis) {
                ListItem item = new ListItem();
                item.type = "5";
                item.targetKey = targetKey;
                // On this path context is cast to BaseActivity outside the try block, so any other
                // Context throws ClassCastException here.
                KasUtil.handleListItemClick((BaseActivity) context, item, dialogParam, pos, "12");
                return;
            }
        }
        try {
            UserProfileDialog userProfileDialog = UserProfileDialog.newInstance(targetKey, myUid, cardPath, dialogParam, pos);
            // A context that is not a FragmentActivity throws on this cast and is caught below, so
            // no dialog appears.
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            if (!fragmentActivity.isFinishing()) {
                userProfileDialog.show(fragmentActivity.getSupportFragmentManager(), "profile");
            }
            // The listener is attached after show, and it is attached even when the finishing
            // check skipped the show.
            userProfileDialog.setOnDismissListener(mListener);
        } catch (Exception e) {
        }
    }

    /** 跳转直播间 **/
    public static void openRoomInfoByRoomId(Context context, String roomId) {
        // Each openRoomInfo* helper differs only in the type constant and the key it fills. By
        // room id it is TYPE_MANAGER with "roomid", and the tracked variant is TYPE_BILLBOARD with
        // "roomid". By uid it is TYPE_FOLLOWER with "uid", openRoomInfoDefault is TYPE_MY_FANS
        // with no id, and openUserRoomInfo is TYPE_SUBSCRIBE with "uid".
        Intent intent = new Intent(context, RoomInfoActivity.class);
        intent.putExtra("type", RoomInfoActivity.TYPE_MANAGER);
        intent.putExtra("roomid", roomId);
        context.startActivity(intent);
    }

    /**
     * Billboard mode keyed by room id, with the caller's tracking extras added.
     */
    public static void openRoomInfoWithTrack(BaseActivity context, String roomId, String viewPos, String viewDot) {
        Intent intent = new Intent(context, RoomInfoActivity.class);
        intent.putExtra("type", RoomInfoActivity.TYPE_BILLBOARD);
        intent.putExtra("roomid", roomId);

        //for 上报view path
        intent.putExtra("view_path", context.viewPath);
        intent.putExtra("view_pos", viewPos);
        intent.putExtra("view_dot", viewDot);

        context.startActivity(intent);
    }

    /**
     * Follower mode, keyed by "uid" instead of "roomid".
     */
    public static void openRoomInfoByUid(Context context, String uid) {
        Intent intent = new Intent(context, RoomInfoActivity.class);
        intent.putExtra("type", RoomInfoActivity.TYPE_FOLLOWER);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    public static void openRoomInfoDefault(Context context) {
        // No room or user id is passed; only the TYPE_MY_FANS mode goes to the screen.
        Intent intent = new Intent(context, RoomInfoActivity.class);
        intent.putExtra("type", RoomInfoActivity.TYPE_MY_FANS);
        context.startActivity(intent);
    }

    /**
     * 直接点开用户的直播间
     */
    public static void openUserRoomInfo(Context context, String uid) {
        Intent intent = new Intent(context, RoomInfoActivity.class);
        // Keyed by "uid" like openRoomInfoByUid, but in TYPE_SUBSCRIBE mode.
        intent.putExtra("type", RoomInfoActivity.TYPE_SUBSCRIBE);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    public static void openUserDynamics(Context context, String uid) {
        // Only the uid is passed, with no tracking extras and no page animation.
        Intent intent = new Intent(context, UserDynamicsActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    public static void openCommonPage(Context context) {
        // Activity_Common reads its page kind from a JSON string under "mParameter". Here
        // KEY_PARAM1 selects TYPE_SUBSCRIBE_NOTIFY.
        JSONObject param = new JSONObject();
        try {
            param.put(Activity_Common.KEY_PARAM1, Activity_Common.TYPE_SUBSCRIBE_NOTIFY);
        } catch (JSONException e) {
            // If put fails, the error is only printed and the intent still carries whatever param
            // holds.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        Intent intent = new Intent(context, Activity_Common.class);
        intent.putExtra("mParameter", param.toString());
        context.startActivity(intent);
        KasUtil.overridePageAnim(context, true);
    }

    public static void openSystemMessages(BaseActivity context, SystemMessageUnReadBean event, int currentBottomBarPosition, String viewPos, String viewDot) {
        // The unread bean travels as an intent extra, so its runtime type must be one that
        // putExtra accepts (Parcelable or Serializable). The caller's bottom bar position goes
        // under "CurrentItem".
        Intent intent = new Intent(context, SystemMessageActivity.class);
        intent.putExtra("SystemMessageUnReadBean", event);
        intent.putExtra("CurrentItem", currentBottomBarPosition);

        //for 上报view path
        intent.putExtra("view_path", context.viewPath);
        intent.putExtra("view_pos", viewPos);
        intent.putExtra("view_dot", viewDot);

        context.startActivity(intent);
        KasUtil.overridePageAnim(context, true);
    }

    public static void openSearchWithTrack(BaseActivity context, String viewPos, String viewDot) {
        // Both search helpers report click code "11" before building the intent. This one adds
        // tracking extras but no search words.
        EventReporter.reportClick("11");
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("view_path", context.viewPath);
        intent.putExtra("view_pos", viewPos);
        intent.putExtra("view_dot", viewDot);
        context.startActivity(intent);
        KasUtil.overridePageAnim(context, true);
    }

    /**
     * hotWords goes under "key_search"; no tracking extras are added.
     */
    public static void openSearch(Context context, String hotWords) {
        EventReporter.reportClick("11");
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("key_search", hotWords);
        context.startActivity(intent);
        KasUtil.overridePageAnim(context, true);
    }

    public static void openFeedback(Context context) {
        // No extras; opens the feedback screen and applies the page animation.
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
        KasUtil.overridePageAnim(context, true);
    }

    public static void openH5WithTrack(BaseActivity context, String url, String title, String viewPos, String viewDot) {
        // A null or empty url returns before any state is touched.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Stores the open moment in the shared HttpManager instance; each H5 open overwrites the
        // previous value.
        HttpManager.getInstance().h5OpenTime = System.currentTimeMillis();
        // From here on the decorated URL, not the raw one, is logged, matched below and sent to
        // H5Activity.
        url = KasUtil.decorateH5Url(context, url);
        LogUtils.info(LOG_TAG, "h5 url = " + url);
        Intent it = new Intent(context, H5Activity.class);
        // URLs containing either substring start with FLAG_ACTIVITY_CLEAR_TOP. If an H5Activity is
        // already in the task, everything above it is closed. For example, a URL ending in
        // "?step=1&isVerify=false" matches the second test.
        if (url.contains("find-password") || url.contains("step=1&isVerify=false")) {
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // H5Activity reads its arguments from a nested Bundle under "extra", not from top-level
        // extras. mCanBack is always true from these helpers.
        Bundle bundle = new Bundle();
        bundle.putString("mH5Url", url);
        bundle.putString("mTitle", title);
        bundle.putBoolean("mCanBack", true);
        it.putExtra("extra", bundle);

        //for 上报view path
        it.putExtra("view_path", context.viewPath);
        it.putExtra("view_pos", viewPos);
        it.putExtra("view_dot", viewDot);

        context.startActivity(it);
        KasUtil.overridePageAnim(context, true);
    }

    public static void openH5(Context context, String url, String title) {
        // Same steps as openH5WithTrack without the tracking extras; openGiftRank goes through
        // this method.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        HttpManager.getInstance().h5OpenTime = System.currentTimeMillis();
        url = KasUtil.decorateH5Url(context, url);
        LogUtils.info(LOG_TAG, "h5 url = " + url);
        Intent it = new Intent(context, H5Activity.class);
        if (url.contains("find-password") || url.contains("step=1&isVerify=false")) {
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        Bundle bundle = new Bundle();
        bundle.putString("mH5Url", url);
        bundle.putString("mTitle", title);
        bundle.putBoolean("mCanBack", true);
        it.putExtra("extra", bundle);
        context.startActivity(it);
        KasUtil.overridePageAnim(context, true);
    }

    public static void showPostDynamicsDialog(Context context, String topicId, String topicName, String from) {
        // When offline, a toast replaces the dialog. When online, the dialog shows only on a
        // FragmentActivity that is not finishing.
        if (ScreenUtils.isNetworkAvailable()) {
            PostDynamicsDialog dlg = PostDynamicsDialog.newInstance(topicId, topicName, from);
            try {
                // A context that is not a FragmentActivity throws on this cast and is caught, so
                // nothing is shown.
                FragmentActivity fragmentActivity = (FragmentActivity) context;
                if (!fragmentActivity.isFinishing()) {
                    dlg.show(fragmentActivity.getSupportFragmentManager(), "postDynamics");
                }
            } catch (Exception e) {
            }
        } else {
            ToastUtils.showShort(context, context.getString(R.string.s_no_available_network));
        }
    }

    /**
     * Opens the picture-post screen of the record module for a topic and category (any may be
     * null).
     */
    public static void startNormalPost(Context context, String topic, String categoryId, String categoryName) {
        Intent intent = new Intent(context, GraphicDynamicActivity.class);
        // These are the same three keys ("topic", "typeId", "typeName") that startVideoPost uses.
        intent.putExtra("topic", topic);
        intent.putExtra("typeId", categoryId);
        intent.putExtra("typeName", categoryName);
        context.startActivity(intent);
    }

    /**
     * Opens the record module's moment editor (text with #topics# and up to nine photos) from a
     * user's own dynamics page; it takes no topic or category.
     */
    public static void openPublishDynamics(Context context, String topic, String categoryId, String categoryName) {
        context.startActivity(new Intent(context, EditDynamicActivity.class));
    }

    /**
     * Opens the short-video flow of the record module (pick a video, trim, describe, upload).
     */
    public static void startVideoPost(Context context, String topic, String categoryId, String categoryName) {
        Intent intent = new Intent(context, ShortVideoActivity.class);
        // Null arguments are passed as null extras; nothing here checks them.
        intent.putExtra("topic", topic);
        intent.putExtra("typeId", categoryId);
        intent.putExtra("typeName", categoryName);
        context.startActivity(intent);
    }

    /**
     * Opens the gift billboard page for one target (a game video's player).
     */
    public static void openGiftRank(Context context, String targetKey) {
        // The page URL comes from HttpManager for BILLBOARD_PAGE, and targetKey is appended only
        // when non-empty.
        String url = HttpManager.getPageUrl(HttpManager.BILLBOARD_PAGE);
        if (!StringUtils.isEmpty(targetKey)) {
            // The separator depends on whether a query already exists. For example, "page?x=1"
            // with key 42 becomes "page?x=1&targetKey=42", and "page" becomes "page?targetKey=42".
            url = url + (url.contains("?") ? "&" : "?") + "targetKey=" + targetKey;
        }
        // Goes through openH5 with the app name as the title, so the URL is decorated and the open
        // time is stamped.
        openH5(context, url, context.getString(R.string.app_name));
    }

    public static void openGameCategory(BaseActivity context, String keyword, String viewPos, String viewDot) {
        // The keyword travels as "targetKey", together with the caller's tracking extras.
        Intent intent = new Intent(context, GameCategoryActivity.class);
        intent.putExtra("targetKey", keyword);

        //for 上报view path
        intent.putExtra("view_path", context.viewPath);
        intent.putExtra("view_pos", viewPos);
        intent.putExtra("view_dot", viewDot);

        context.startActivity(intent);
    }

    /**
     * The result returns to context's onActivityResult with requestCode. An Activity is required
     * here because startActivityForResult is an Activity method.
     */
    public static void openGameCategoryForResult(Activity context, int requestCode, ArrayList<GameTabItem> categories) {
        Intent intent = new Intent(context, GameCategoryActivity.class);
        // An ArrayList binds to putExtra(String, Serializable), so every GameTabItem in it must be
        // serializable at runtime.
        intent.putExtra("listData", categories);
        context.startActivityForResult(intent, requestCode);
        KasUtil.overridePageAnim(context, true);
    }

    public static void openTimelineItem(Context context, TimeLine timeLineItem, JSONObject param, boolean isMine) {
        // A null entry opens nothing.
        if (timeLineItem == null) {
            return;
        }
        TimeLineAttachment attachment = null;
        ListItem item = null;
        if (timeLineItem.type == 0) {
            // The first attachment of type 0 wins. It becomes a type "3" list item carrying
            // its videoId and thumbnail.
            for (TimeLineAttachment candidate : timeLineItem.attachments) {
                if (candidate.type == 0) {
                    attachment = candidate;
                    break;
                }
            }
            if (attachment != null) {
                item = new ListItem();
                item.type = "3";
                item.targetKey = attachment.videoId;
                item.cover = attachment.thumbnail;
                item.isMine = isMine;
            }
        } else if (timeLineItem.type == 3) {
            // The first attachment of type 3 wins. It becomes a type "99" list item carrying
            // linkUrl and title.
            for (TimeLineAttachment candidate : timeLineItem.attachments) {
                if (candidate.type == 3) {
                    attachment = candidate;
                    break;
                }
            }
            if (attachment != null) {
                item = new ListItem();
                item.type = "99";
                item.url = attachment.linkUrl;
                item.name = attachment.title;
                item.isMine = isMine;
            }
        }
        // This is the fallback for any other entry type, and for type 0 or 3 entries with no
        // matching attachment. It builds a type "8" item keyed by the entry's text. For example, a
        // type 3 entry whose attachments are all type 0 ends up here.
        if (item == null) {
            item = new ListItem();
            item.type = "8";
            item.targetKey = timeLineItem.text;
            item.isMine = isMine;
        }
        // Every path that gets past the null check ends in KasUtil.openListItem with the caller's
        // param.
        KasUtil.openListItem(context, item, param);
    }

    public static void openDynamicsLikeList(Context context, String timelineId) {
        Intent intent = new Intent(context, DynamicsLikeListActivity.class);
        // The like list and the tip list share one screen, which is told apart only by TYPE_LIKE
        // versus TYPE_TIP.
        intent.putExtra("type", DynamicsLikeListActivity.TYPE_LIKE);
        intent.putExtra("timelineId", timelineId);
        context.startActivity(intent);
    }

    public static void openDynamicsLikeListType2(Context context, String timelineId) {
        Intent intent = new Intent(context, DynamicsLikeListActivity.class);
        intent.putExtra("type", DynamicsLikeListActivity.TYPE_TIP);
        intent.putExtra("timelineId", timelineId);
        context.startActivity(intent);
    }

    public static void openDynamicsCategoryDetail(Context context, String channelId, String channelName) {
        // The channel id and name go under the "categoryId" and "categoryName" keys, as in
        // openDynamicsCategoryHotList.
        Intent intent = new Intent(context, DynamicsCategoryDetailActivity.class);
        intent.putExtra("categoryId", channelId);
        intent.putExtra("categoryName", channelName);
        context.startActivity(intent);
    }

    public static void openDynamicsCategoryHotList(Context context, String channelId, String channelName) {
        Intent intent = new Intent(context, DynamicsCategoryHotListActivity.class);
        intent.putExtra("categoryId", channelId);
        intent.putExtra("categoryName", channelName);
        context.startActivity(intent);
    }

    /** 话题详情 **/
    public static void openTopicDetail(Context context, String topicId, String title) {
        // TopicDetailActivity reads "id" and "title"; openTopicHotDynamics uses the same keys.
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("id", topicId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void openOnlineLiveSettings(Context context) {
        // A null context is ignored here. Most other helpers pass context straight to new Intent
        // and would throw instead.
        if (context != null) {
            context.startActivity(new Intent(context, OnlineLiveSettingActivity.class));
        }
    }

    public static void putScreenOrientation(Context context, int orientation) {
        //屏幕方向
        HashMap<String, String> attr = new HashMap<>();
        String screen;
        screen = ServiceRunningChecker.check(orientation);
        attr.put("屏幕方向", screen);
        // the tool menu's record items: 0 landscape, 1 portrait recording
        Intent intent = new Intent(context, LocalRecordActivity.class);
        // The orientation int is passed unchanged under ScreenRecorderService.EXTRA_ORIENTATION.
        intent.putExtra(ScreenRecorderService.EXTRA_ORIENTATION, orientation);
        context.startActivity(intent);
    }

    /** 话题热门动态 **/
    public static void openTopicHotDynamics(Context context, String topicId, String title) {
        Intent intent = new Intent(context, TopicHotDynamicsActivity.class);
        // Same keys as openTopicDetail, but aimed at the hot dynamics screen.
        intent.putExtra("id", topicId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void openTopicList(Context context, String categoryId) {
        Intent intent = new Intent(context, TopicListActivity.class);
        // Only the category id is passed; the screen gets no title.
        intent.putExtra("categoryId", categoryId);
        context.startActivity(intent);
    }

    public static void openDynamicsCategoryList(Context context) {
        Intent intent = new Intent(context, DynamicsCategoryListActivity.class);
        // The type constant comes from DynamicsCategoryListFragment, not from the activity, and is
        // always TYPE_ALL.
        intent.putExtra("type", DynamicsCategoryListFragment.TYPE_ALL);
        context.startActivity(intent);
    }

    public static void openFilterLive(Context context, int type, String targetKey, String title) {
        // The int type, targetKey and title are all passed as given, with no checks.
        Intent intent = new Intent(context, FilterLiveActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("targetKey", targetKey);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void openVideoList(Context context, String targetKey, String title, String dataInfo) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra("targetKey", targetKey);
        intent.putExtra("title", title);
        // dataInfo is added only when non-empty, so the screen sees a missing key rather than an
        // empty string. openGame does the same.
        if (!StringUtils.isEmpty(dataInfo)) {
            intent.putExtra("dataInfo", dataInfo);
        }
        context.startActivity(intent);
    }

    public static void openVideoListWithTrack(BaseActivity context, String targetKey, String title, String dataInfo, String viewPos, String viewDot) {
        // Same extras as openVideoList plus the caller's tracking extras, without a page
        // animation.
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra("targetKey", targetKey);
        intent.putExtra("title", title);
        if (!StringUtils.isEmpty(dataInfo)) {
            intent.putExtra("dataInfo", dataInfo);
        }

        //for 上报viewpath
        intent.putExtra("view_path", context.viewPath);
        intent.putExtra("view_pos", viewPos);
        intent.putExtra("view_dot", viewDot);

        context.startActivity(intent);
    }

    public static void openUserAttention(Context context) {
        context.startActivity(new Intent(context, UserAttentionActivity.class));
    }

    public static void openLogin(Context context, String closeParam, boolean canGoBack) {

        // When push is enabled, the main screen is restarted and every other activity is finished
        // instead of opening the login page. A null context falls back to the application object
        // here as well.
        if (KasConfigManager.getInstance().isPushEnabled) {
            if (context == null) {
                context = KasConfigManager.application;
            }
            // The intent is built from the application context and carries FLAG_ACTIVITY_NEW_TASK,
            // which a start from the application object requires. The "changeLanguage" and
            // "redefine" extras are passed as given.
            Intent it = new Intent(context.getApplicationContext(), MiroRoTV.class);
            it.putExtra("changeLanguage", "changeLanguage");
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("redefine", 21);
            context.startActivity(it);
            // Runs after the start call, and the method then returns without touching loginStep.
            MiroRoTVApp.finishAllActivities();
            return;
        }

        // 登录页已打开时不再重复打开
        if (LoginManager.loginStep > 0) {
            return;
        }
        // Nothing in this method lowers loginStep, so once it is above zero every later call
        // returns at the check above until the counter is reset.
        LoginManager.loginStep++;
        boolean noContext = context == null;
        if (noContext) {
            context = KasConfigManager.application;
        }
        Intent it = new Intent(context, UserLoginActivity.class);
        // NEW_TASK is added only when falling back to the application object, because starting an
        // activity from a non-Activity context requires it.
        if (noContext) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // closeParam is passed unparsed as "json_str", next to the canGoBack boolean.
        it.putExtra("json_str", closeParam);
        it.putExtra("canGoBack", canGoBack);
        context.startActivity(it);
        KasUtil.overridePageAnim(context, true);
    }

    public static void openGame(Context context, String gameId, String dataInfo) {
        Intent intent = new Intent(context, GameActivity.class);
        // The game id goes under "targetKey", the same key GameCategoryActivity and
        // VideoListActivity read.
        intent.putExtra("targetKey", gameId);
        if (!StringUtils.isEmpty(dataInfo)) {
            intent.putExtra("dataInfo", dataInfo);
        }
        context.startActivity(intent);
        KasUtil.overridePageAnim(context, true);
    }

    public static void openMyProfile(Context context, RoomInfo roomInfo, boolean editGender) {
        // The profile screen opens only when KasUtil.ensureLoggedIn returns true.
        if (!KasUtil.ensureLoggedIn(context, null)) {
            return;
        }
        Intent intent = new Intent(context, MyProfileActivity.class);
        // RoomInfo travels as an intent extra, so its runtime type must be Parcelable or
        // Serializable.
        intent.putExtra("roomInfo", roomInfo);
        intent.putExtra("showEditGender", editGender);
        context.startActivity(intent);
        KasUtil.overridePageAnim(context, true);
    }

    public static void openEditNickname(Context context, String nickname) {
        Intent intent = new Intent(context, EditUserNickNameActivity.class);
        // The current nickname is passed so the editor can start from it.
        intent.putExtra("originNickname", nickname);
        context.startActivity(intent);
        KasUtil.overridePageAnim(context, true);
    }

    public static void openNetDiagnose(Context context) {
        // No extras; opens the network diagnosis screen with the page animation.
        Intent intent = new Intent(context, NetDiagnoseActivity.class);
        context.startActivity(intent);
        KasUtil.overridePageAnim(context, true);
    }

    public static void showAreaSelectDialog(Context context, String language) {
        // Read before the dialog opens, so the report below can carry both the old and the new
        // area.
        String oldArea = PrefsManager.getInstance().getChooseArea();
        ItemAreaSelectDialog mDialog = ItemAreaSelectDialog.newInstance(buildAreaList(language), context.getString(R.string.setting_switch_area), context.getString(R.string.str_area_content));
        mDialog.setOnDismissListener((itemAreaSelectDialog, selectBean, selectPos) -> {
            itemAreaSelectDialog.dismiss();
            // selectPos indexes a freshly built list. If that entry matches language, the current
            // area was picked again and nothing changes. For example, with language "Philippines"
            // and selectPos 1, item2.selected is true and the method returns.
            if (buildAreaList(language).get(selectPos).selected) {
                return;
            }

            // 记录选择的area
            PrefsManager.getInstance().setChooseArea(selectBean.title);

            //设置Locale
            LocaleManager.getInstance().setLocale(selectBean.title);

            //设置fmc的area
            FmcPushManager.setArea(selectBean.title);

            // 上报区域切换事件
            String newArea = selectBean.title;
            EventReporter.report("type", "4", "_clickPos", "20", "fromArea", oldArea, "toArea", newArea);

            //清空分享配置信息缓存
            ShareInfoCache.getInstance().clearCache();
            EventBus.post(new BusEvent(71, selectBean.title));
        });
        // Only a BaseActivity gives access to the support fragment manager; any other context gets
        // a long toast instead of the dialog.
        if (context instanceof BaseActivity) {
            mDialog.show(((BaseActivity) context).getSupportFragmentManager(), "areaDialog");
        } else {
            ToastUtils.showLong(context, context.toString());
        }
    }

    /**
     * Builds two fixed entries. An entry is marked selected only when language equals its title
     * exactly. TextUtils.equals makes a null language select neither entry.
     */
    private static ArrayList<ItemAreaSelectDialog.SelectBean> buildAreaList(String language) {
        ArrayList<ItemAreaSelectDialog.SelectBean> data = new ArrayList<>();

        ItemAreaSelectDialog.SelectBean item1 = new ItemAreaSelectDialog.SelectBean();
        item1.title = "Indonesia & Malaysia";
        item1.subtitle = "Bahasa";
        item1.selected = TextUtils.equals(language, item1.title);
        data.add(item1);

        ItemAreaSelectDialog.SelectBean item2 = new ItemAreaSelectDialog.SelectBean();
        item2.title = "Philippines";
        item2.subtitle = "English";
        item2.selected = TextUtils.equals(language, item2.title);
        data.add(item2);

        return data;
    }

    public static void trackStateClick(Context context, String state, String str2, String sName) {
    }

    public static void trackKeyClick(Context context, String key, String state, String str2) {
    }

}
