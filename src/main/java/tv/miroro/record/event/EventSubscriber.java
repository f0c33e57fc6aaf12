/*
 * Handles two bus event types and turns each into an application-wide broadcast on the same
 * recorder action. A ContextHolder sends a bare broadcast with type "2". A ShareEvent first asks
 * the API client for share details. On success or failure it builds a ShareInfo and passes it to
 * sendShareBroadcast, which copies the share fields, orientation, stored uid and source ids into
 * the intent. On failure, the share text, URL and thumbnail come from stored user preferences
 * instead.
 */
package tv.miroro.record.event;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import tv.miroro.record.R;
import tv.miroro.record.datastruct.ShareInfo;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;

public class EventSubscriber {

    @Subscribe
    public void onEvent(ContextHolder contextHolder) {
        Context context = contextHolder.context;
        // Events without a context are dropped, because the broadcast is sent through it.
        if (context == null) {
            return;
        }
        Intent intent = new Intent("com.meldavel.drarero.live.Recordermsg");
        intent.putExtra("type", "2");
        context.getApplicationContext().sendBroadcast(intent);
    }

    @Subscribe
    public void onEvent(final ShareEvent shareEvent) {
        // Share events without a context are dropped before any network request is made.
        if (shareEvent.context == null) {
            return;
        }
        ApiClient.getInstance().getShareInfo(shareEvent.title, shareEvent.content,
                new UploadListener<ShareInfo>() {
                    @Override
                    public void onSuccess(ShareInfo shareInfo) {
                        // The event's title is compared against the screenshot and clip type
                        // codes. On a match, the fetched thumbnail is replaced by the event's own
                        // cover.
                        if ((ShareEvent.TYPE_SCREENSHOT.equals(shareEvent.title) || ShareEvent.TYPE_CLIP.equals(shareEvent.title))) {
                            shareInfo.mThumbnail = shareEvent.thumbnail;
                        }
                        sendShareBroadcast(shareInfo, shareEvent.context,shareEvent.type, shareEvent.content,shareEvent.orientation);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        ShareInfo shareInfo = new ShareInfo();
                        shareInfo.mTitle = AppPreferences.getInstance().getNickname();
                        shareInfo.mShareUrl = AppPreferences.getInstance().getRoomUrl();
                        shareInfo.mContent = shareEvent.context.getString(R.string.csrec_rec_str_share_context);
                        // The room URL is appended to the fallback text only when it is non-empty.
                        // For example, an empty stored URL leaves the plain share text.
                        if (!TextUtils.isEmpty(shareInfo.mShareUrl)) {
                            shareInfo.mContent += shareInfo.mShareUrl;
                        }
                        shareInfo.mThumbnail = AppPreferences.getInstance().getAvatar();
                        sendShareBroadcast(shareInfo, shareEvent.context,shareEvent.type, shareEvent.content,shareEvent.orientation);
                    }
                });
    }

    private void sendShareBroadcast(ShareInfo shareInfo, Context context,String type, String roomId,int orientation) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("title", shareInfo.mTitle);
        intent.putExtra("weburl", shareInfo.mShareUrl);
        intent.putExtra("content", shareInfo.mContent);
        intent.putExtra("thumbnail", shareInfo.mThumbnail);
        intent.putExtra("thumbnail", shareInfo.mThumbnail);
        intent.putExtra("orientation", orientation);
        // The target uid is read from preferences at send time, not when the event was posted.
        intent.putExtra("target", AppPreferences.getInstance().getUid());
        int[] sources = null;
        // A null source list becomes an empty array, so receivers always get an int array under
        // "source". A list of three ids becomes an array of length three.
        int arrayLength = shareInfo.mSource != null ? shareInfo.mSource.size() : 0;
        sources = new int[arrayLength];
        for (int i = 0; i < arrayLength; i++) {
            sources[i] = shareInfo.mSource.get(i);
        }
        intent.putExtra("source", sources);
        intent.setAction("com.meldavel.drarero.live.Recordermsg");
        context.getApplicationContext().sendBroadcast(intent);
    }
}
