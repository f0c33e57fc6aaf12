/*
 * Turns Firebase data messages into custom notifications. onMessageReceived parses the payload
 * into a MessageInfo and drops it when itemId is empty, notifications are unsubscribed, or the
 * screen recorder service runs. Otherwise it posts at once, or after loadIconAndNotify fetches and
 * rounds the icon on a background thread. showNotification fills a RemoteViews layout, picks the
 * tap target through createContentIntent by itemType, and derives the notification id from the
 * type. Progress is reported through logPushStatistic with a status code at each stage.
 */
package com.meldavel.drarero.live.toolkit.fmcpush;

import common.util.system.service.ServiceRunningChecker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.MessageInfo;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;

public class FMCMessageReceiver extends FirebaseMessagingService {

    private final String tag = "FMCMessageReceiver";

    /**
     * Values of the payload's itemType; createContentIntent dispatches on them and
     * showNotification uses them to choose the notification id.
     */
    public static final String TYPE_DEFAULT = "0";

    public static final String TYPE_ROOM = "1";

    public static final String TYPE_VIDEO = "2";

    public static final String TYPE_PROFILE = "3";

    public static final String TYPE_LINK = "4";

    public static final String TYPE_ACTIVITY = "5";

    public static final String TYPE_ARTICLE = "6";
    public static final String TYPE_EXTERNAL_URL = "9";

    public static final String TYPE_CALLBACK = "7";

    public static final String TYPE_MY_PAGE = "10";

    /**
     * Every notification is posted under this tag, so a new one with the same id replaces the one
     * already shown.
     */
    private static final String NOTIFY_TAG = "chushoumsgnotify";
    /**
     * Shown as the title of every notification, since parseMessageInfo never reads a title from
     * the payload, and used as the channel name.
     */
    private static final String APP_NAME = "LiveApp";

    /**
     * Status order: -1 for a null map or an empty getData(), 2 for every message with an itemId, then 3
     * or 4 when filtered out, and 0 or 5 after posting.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.debug(tag, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.debug(tag, "Message data payload: " + remoteMessage.getData());
            Map<String,String> content = remoteMessage.getData();
            LogUtils.debug(tag, "content = " + content);
            MessageInfo messageInfo = parseMessageInfo(content);
            if(messageInfo == null) {
                HttpManager.getInstance().logPushStatistic(new MessageInfo(), -1);
                return;
            }
            // A message without itemId is dropped before any status is logged.
            if(TextUtils.isEmpty(messageInfo.itemId)){
                return;
            }
            HttpManager.getInstance().logPushStatistic(messageInfo, 2);
            if (!PrefsManager.getInstance().isSubscribeNotify()) { //取消订阅
                HttpManager.getInstance().logPushStatistic(messageInfo, 3);
                return;
            }
            // While this service runs nothing is shown; createContentIntent repeats the same
            // check.
            if (ServiceRunningChecker.isServiceRunning(this, "tv.miroro.record.ScreenRecorderService")) {//中播模式
                HttpManager.getInstance().logPushStatistic(messageInfo, 4);
                return;
            }
            // A null itemType also ends here silently, with no final status logged.
            if (messageInfo != null && messageInfo.itemType != null) {
                // Without an icon URL the notification is built on the current thread; otherwise
                // it waits for the download.
                if (TextUtils.isEmpty(messageInfo.messageIcon)) {
                    showNotification(this, messageInfo, null);
                } else {
                    loadIconAndNotify(this, messageInfo);
                }
            }

        } else {
            // Message received without data payload
            HttpManager.getInstance().logPushStatistic(new MessageInfo(), -1);
        }
    }

    /**
     * Fetches messageIcon on an AsyncTask worker thread and posts once done; any failure yields a
     * null bitmap, and the notification is still shown, just without the icon.
     */
    private void loadIconAndNotify(final Context context,  final MessageInfo info) {
        new AsyncTask<String, Void ,Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bitmap = null;
                try {
                    URL url = new URL(params[0]);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Waits at most 3000 ms to connect; a response other than 200, a malformed URL
                    // or an I/O error all leave the bitmap null.
                    conn.setConnectTimeout(3000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.connect();
                    if (conn.getResponseCode() == 200) {
                        InputStream is = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                    }
                } catch (MalformedURLException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                } catch (IOException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the UI thread after doInBackground returns.
                onBitmapLoaded(bitmap);
            }

            protected void onBitmapLoaded(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                showNotification(context, info, toRoundedBitmap(bitmap));
            }
        }.execute(info.messageIcon);
    }

    /**
     * Returns a copy with rounded corners, or null for null input. A 100x100 icon gets a corner
     * radius of 100/4 = 25 px. The rounded rectangle is drawn onto a transparent ARGB_8888 canvas,
     * then SRC_IN keeps the icon's pixels only where that shape was painted, leaving the corners
     * transparent.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap) {
        if(bitmap == null){
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, bitmap.getWidth() / 4, bitmap.getWidth() / 4, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Copies payload fields by their exact, case-sensitive keys, such as "messageid"; a missing
     * key leaves that field null, and null content gives null.
     */
    private MessageInfo parseMessageInfo(Map<String,String> content) {
        if (content == null) {
            return null;
        }
        MessageInfo info = new MessageInfo();
        info.messageId = content.get("messageid");
        info.itemId = content.get("itemId");
        info.itemType = content.get("itemType");
        info.itemTitle = content.get("itemTitle");
        info.messageTitle = APP_NAME;
        info.messageContent = content.get("messageContent");
        info.messageDesc = content.get("messageDesc");
        info.createDate = content.get("createDate");
        info.messageIcon = content.get("messageIcon");
        info.linkUrl = content.get("linkUrl");
        info.callbackUrl = content.get("callbackUrl");
        info.messageType = content.get("messageType");
        info.key = content.get("key");
        return info;
    }

    /**
     * Builds the collapsed layout, attaches the tap target, posts under NOTIFY_TAG and then logs
     * status 0 or 5. info.itemType is non-null here, because onMessageReceived checks it before
     * either path reaches this method.
     */
    private void showNotification(Context context, MessageInfo info, Bitmap bitmap) {
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.msgnotification_item);
        rv.setTextViewText(R.id.tv_title, info.messageTitle);

        rv.setTextViewText(R.id.tv_desc, info.messageDesc);
        // createDate is parsed as a number that formatTime reads as epoch milliseconds; without it
        // the time view keeps its layout default.
        if (info.createDate != null) {
            long time = StringUtils.parseLong(info.createDate);
            rv.setTextViewText(R.id.tv_time, formatTime(context, time));
        } 

        // The icon view is hidden unless both a URL was given and the download produced a bitmap.
        if (!TextUtils.isEmpty(info.messageIcon) && bitmap != null) {
            rv.setImageViewBitmap(R.id.iv_notify_user_icon, bitmap);
        } else {
            rv.setViewVisibility(R.id.iv_notify_user_icon,View.GONE);
        }

        builder.setContent(rv).setTicker(info.messageTitle).setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)
        ;

        // From Android O a notification needs a channel, so channel "200" is created with high
        // importance before posting; calling createNotificationChannel again with the same id on
        // later pushes is allowed.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("200",APP_NAME ,NotificationManager.IMPORTANCE_HIGH);

            if (nm != null) {
                nm.createNotificationChannel(notificationChannel);
                builder.setChannelId("200");
            }
        }

        rv.setImageViewResource(R.id.iv_thumb,R.mipmap.ic_launcher);
        PendingIntent pendingIntent = createContentIntent(context, info);
        // Null while the recorder service runs or when itemType is null, in which case the
        // notification gets no tap action.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        Notification notification = builder.build();
        notification.icon = R.mipmap.ic_launcher;
        // Only on API 10 and below is the layout assigned to contentView directly; newer versions
        // take it from setContent.
        if (android.os.Build.VERSION.SDK_INT <= 10){
            notification.contentView = rv;
        }

        // The id decides which notifications replace each other. Links use linkUrl and rooms use
        // itemId; every other type uses its own code, so two pushes of type "2" share id 2 and the
        // second replaces the first. An exception while posting is sent to the crash reporter with
        // the itemType, and the status below is still logged.
        try {
            if (info.itemType.equals(TYPE_LINK)) {
                nm.notify(NOTIFY_TAG, StringUtils.parseInt(info.linkUrl), notification);
            } else if (info.itemType.equals(TYPE_ROOM)) {
                nm.notify(NOTIFY_TAG, StringUtils.parseInt(info.itemId), notification);
            } else {
                nm.notify(NOTIFY_TAG, StringUtils.parseInt(info.itemType), notification);
            }
        }catch (Exception e) {
            CrashReport.postCatchedException(new Throwable("FMCMessageReceiver  itemtype = " + info.itemType));
        }
        // Status 0 if KasUtil reports notifications enabled for the app, otherwise 5.
        if(KasUtil.areNotificationsEnabled(context)){
            HttpManager.getInstance().logPushStatistic(info, 0);
        }else {
            HttpManager.getInstance().logPushStatistic(info, 5);
        }

    }

    /**
     * Opens the main screen. view_path prefixes "2" to messageType, so "3" becomes "23" and a
     * missing messageType becomes "2null"; view_dot differs per builder.
     */
    private PendingIntent buildDefaultIntent(Context context, MessageInfo messageInfo) {
        Uri uri = KasUtil.mainUri();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("messageInfo", messageInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("view_path","2"+messageInfo.messageType);
        intent.putExtra("view_dot", "1");
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Opens the room for itemId; reached from TYPE_ROOM.
     */
    private PendingIntent buildRoomIntent(Context context, MessageInfo messageInfo) {
        Uri uri = KasUtil.roomUri(messageInfo.itemId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("_fromView", "21");
        intent.putExtra("messageInfo", messageInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("view_path","2"+messageInfo.messageType);
        intent.putExtra("view_dot", "13");
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Opens KasUtil.userProfileUri for itemId; createContentIntent reaches it from TYPE_ARTICLE.
     */
    private PendingIntent buildVideoIntent(Context context, MessageInfo messageInfo) {
        Uri uri = KasUtil.userProfileUri(messageInfo.itemId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("_fromView", "21");
        intent.putExtra("messageInfo", messageInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("view_path","2"+messageInfo.messageType);
        intent.putExtra("view_dot", "12");
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Opens the online page; unlike the other builders it attaches no messageInfo extra.
     */
    private PendingIntent buildMyPageIntent(Context context, MessageInfo messageInfo) {
        Uri uri = KasUtil.onlineUri();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("_fromView", "21");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("view_path","2"+messageInfo.messageType);
        intent.putExtra("view_dot", "20");
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Opens KasUtil.videoUri for itemId; reached from TYPE_VIDEO.
     */
    private PendingIntent buildActivityIntent(Context context, MessageInfo messageInfo) {
        Uri uri = KasUtil.videoUri(messageInfo.itemId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("_fromView", "21");
        intent.putExtra("messageInfo", messageInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("view_path","2"+messageInfo.messageType);
        intent.putExtra("view_dot", "14");
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Opens KasUtil.gameZoneUri for itemId, is reached from TYPE_PROFILE, and sets no view_path or
     * view_dot.
     */
    private PendingIntent buildArticleIntent(Context context, MessageInfo messageInfo) {
        Uri uri = KasUtil.gameZoneUri(messageInfo.itemId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("messageInfo", messageInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Opens KasUtil.listUri with itemId and itemTitle; reached from TYPE_ACTIVITY.
     */
    private PendingIntent buildNewsIntent(Context context, MessageInfo messageInfo) {
        Uri uri = KasUtil.listUri(messageInfo.itemId, messageInfo.itemTitle);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("messageInfo", messageInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Opens linkUrl through KasUtil.h5Uri with itemTitle; reached from TYPE_LINK.
     */
    private PendingIntent buildLinkIntent(Context context, MessageInfo messageInfo) {
        Uri uri = KasUtil.h5Uri(messageInfo.linkUrl, messageInfo.itemTitle);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("messageInfo", messageInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("view_path","2"+messageInfo.messageType);
        intent.putExtra("view_dot", "0");
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Opens KasUtil.micRoomUri with itemId and key; reached from TYPE_CALLBACK.
     */
    private PendingIntent buildCallbackIntent(Context context, MessageInfo messageInfo) {
        Uri uri = KasUtil.micRoomUri(messageInfo.itemId, messageInfo.key);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("messageInfo", messageInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Returns null while the recorder service runs or when itemType is null. An empty itemType, or
     * any code not listed such as "8", falls back to the main screen.
     */
    private PendingIntent createContentIntent(Context context, MessageInfo messageInfo) {
        PendingIntent pendingIntent = null;
        boolean serverRunning = ServiceRunningChecker.isServiceRunning(context, "tv.miroro.record.ScreenRecorderService");
        if (!serverRunning) {
            if (messageInfo.itemType != null) {
                if (TextUtils.isEmpty(messageInfo.itemType)) {
                    pendingIntent = buildDefaultIntent(context, messageInfo);
                } else if (messageInfo.itemType.equals(TYPE_ROOM)) {
                    pendingIntent = buildRoomIntent(context, messageInfo);
                } else if (messageInfo.itemType.equals(TYPE_ARTICLE)) {
                    pendingIntent = buildVideoIntent(context, messageInfo);
                } else if(messageInfo.itemType.equals(TYPE_DEFAULT)) {
                    pendingIntent = buildDefaultIntent(context, messageInfo);
                } else if (messageInfo.itemType.equals(TYPE_VIDEO)) {
                    pendingIntent = buildActivityIntent(context, messageInfo);
                } else if (messageInfo.itemType.equals(TYPE_PROFILE)) {
                    pendingIntent = buildArticleIntent(context, messageInfo);
                } else if (messageInfo.itemType.equals(TYPE_ACTIVITY)) {
                    pendingIntent = buildNewsIntent(context, messageInfo);
                } else if(messageInfo.itemType.equals(TYPE_LINK)) {
                    pendingIntent = buildLinkIntent(context, messageInfo);
                } else if (messageInfo.itemType.equals(TYPE_EXTERNAL_URL)) {
                    // For type "9", linkUrl is opened as-is when ScreenUtils.canResolveIntent
                    // finds a handler for it; otherwise the main screen opens instead.
                    Uri uri = Uri.parse(messageInfo.linkUrl);
                    Intent data = new Intent(Intent.ACTION_VIEW,uri);
                    data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    boolean isExist = ScreenUtils.canResolveIntent(context, data);
                    if (isExist) {
                        pendingIntent = PendingIntent.getActivity(context, 0, data, 0);
                    } else {
                        pendingIntent = buildDefaultIntent(context,messageInfo);
                    }
                } else if (messageInfo.itemType.equals(TYPE_CALLBACK)) {
                    pendingIntent = buildCallbackIntent(context, messageInfo); 
                } else if (messageInfo.itemType.equals(TYPE_MY_PAGE)) {
                    pendingIntent = buildMyPageIntent(context, messageInfo);
                }else {
                    pendingIntent = buildDefaultIntent(context,messageInfo);
                }
            }
        }
        return pendingIntent;
    }

    /**
     * Formats epoch milliseconds as hour and minute in the device's clock style; 14:05 gives
     * "14:05", or in 12-hour mode "PM 2:05" with the default locale's marker.
     */
    private String formatTime(final Context context, long time) {
        Time target = new Time();
        target.set(time);
        target.second = 0;

        // Time keeps the full year while this Date constructor expects years since 1900; both use
        // 0-based months.
        Date date = new Date(target.year - 1900, target.month, target.monthDay, target.hour, target.minute, 0);

        String format;
        if (DateFormat.is24HourFormat(context)) {
            format = "H:mm";
        } else {
            format = "a h:mm";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

}
