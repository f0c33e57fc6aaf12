/*
 * Caches the "bang" entries and gifts for the room ID read from AppPreferences when the instance
 * is built. Once startRefresh runs, it re-fetches them with getLivePoint every ten minutes. Each
 * reply reaches bangListHandler, which rebuilds both lists in place and passes them, with the
 * point value, to the single registered listener. fetchBangTime separately stores bangTime and
 * reports the outcome to the action callback. release stops polling and drops the shared instance,
 * so the next getInstance builds a new one and reads the room ID again.
 */
package tv.miroro.record.network;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.datastruct.BangInfo;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.utils.AppPreferences;

/**
 * 榜和礼物数据仓库
 */

public class BangGiftRepository {

    private ArrayList<BangInfo> bangList = new ArrayList<>();
    private ArrayList<GiftInfo> giftList = new ArrayList<>();
    /**
     * Set once, in the constructor, so a later room ID change only takes effect on an instance
     * created after release.
     */
    long userId = 0;
    private BangGiftListener bangGiftListener = null;
    private ActionCallback actionCallback = null;
    private long bangTime = 0;
    private static BangGiftRepository instance;

    public static BangGiftRepository getInstance() {
        if (instance == null) {
            instance = new BangGiftRepository();
        }
        return instance;
    }

    public BangGiftRepository() {
        this.userId = AppPreferences.getInstance().getRoomId();
    }

    private static final int REFRESH_WHAT = 1; // 每10分钟刷新一次
    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that creates the
     * repository; that thread must have one, or construction throws.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == REFRESH_WHAT) {
                ApiClient.getInstance().getLivePoint(userId, bangListHandler);
                // Re-posts itself after every request without waiting for the reply, so polling
                // keeps going until release removes the pending message.
                sendEmptyMessageDelayed(REFRESH_WHAT, 10 * 60 * 1000L);
            }
        }
    };

    public void startRefresh() {
        // Dropping any pending message first keeps a single polling chain; two calls would
        // otherwise start two ten-minute loops.
        refreshHandler.removeMessages(REFRESH_WHAT);
        refreshHandler.sendEmptyMessage(REFRESH_WHAT);
    }

    /**
     * Returns the live list, which later refreshes clear and refill in place, so held references
     * see those changes.
     */
    public ArrayList<GiftInfo> getGiftList() {
        return giftList;
    }

    public ArrayList<BangInfo> getBangList() {
        return bangList;
    }

    public void fetchBangTime() {
        ApiClient.getInstance().sendLivePoint(this.userId, bangTimeHandler);
    }

    public void release() {
        refreshHandler.removeMessages(REFRESH_WHAT);
        // Clearing the static reference makes the next getInstance create a new repository rather
        // than return this stopped one.
        instance = null;
    }

    public long getBangTime() {
        return bangTime;
    }

    private UploadListener<JSONObject> bangTimeHandler = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject res) {
            JSONObject dataBody = res.optJSONObject(ResponseKeys.DATA_KEY);
            if (dataBody != null) {
                // optLong gives 0 when the key is absent, so a reply without bangTime resets it to
                // 0.
                bangTime = dataBody.optLong("bangTime");
            }
            // Success is reported whenever the request succeeds, even if the reply had no data
            // object.
            if (actionCallback != null) {
                actionCallback.onActionResult(true, "");
            }
        }

        @Override
        public void onError(int err, String msg) {
            if (actionCallback != null) {
                actionCallback.onActionResult(false, msg);
            }
        }
    };

    private UploadListener<JSONObject> bangListHandler = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject res) {
            // Stays -1 when the reply has no data object; the lists are then left unchanged and
            // the listener gets the previous contents.
            int point = -1;
            JSONObject dataBody = res.optJSONObject(ResponseKeys.DATA_KEY);
            if (dataBody != null) {
                point = dataBody.optInt("point");
                JSONArray bArray = dataBody.optJSONArray("bangList");
                // Cleared before parsing, so a data object without a bangList array leaves the
                // list empty rather than stale.
                bangList.clear();
                if (bArray != null && bArray.length() > 0) {
                    for (int i = 0; i < bArray.length(); i++) {
                        JSONObject bg = bArray.optJSONObject(i);
                        BangInfo info = new BangInfo();
                        info.bangName = bg.optString("name");
                        info.bangPoint = bg.optInt("point");
                        info.readyIcon = bg.optString("readyIcon");
                        info.bangIcon = bg.optString("bangIcon");
                        bangList.add(info);
                    }
                }
                JSONArray gArray = dataBody.optJSONArray("giftList");
                giftList.clear();
                if (gArray != null && gArray.length() > 0) {
                    for (int i = 0; i < gArray.length(); i++) {
                        JSONObject gf = gArray.optJSONObject(i);
                        GiftInfo info = new GiftInfo();
                        info.id = gf.optInt("id");
                        info.giftName = gf.optString("name");
                        info.giftDesc = gf.optString("desc");
                        info.giftIconUrl = gf.optString("icon");
                        info.giftPoint = gf.optInt("point");
                        giftList.add(info);
                    }
                }
            }
            if (bangGiftListener != null) {
                bangGiftListener.onBangGiftsLoaded(bangList, giftList, point);
            }
        }

        @Override
        public void onError(int err, String msg) {
            if (bangGiftListener != null) {
                // Errors pass the unchanged lists with points -1, the same value a reply without
                // data gives.
                bangGiftListener.onBangGiftsLoaded(bangList, giftList, -1);
            }
        }
    };

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    public void setBangGiftListener(BangGiftListener listener) {
        this.bangGiftListener = listener;
    }

    public void setActionCallback(ActionCallback callback) {
        this.actionCallback = callback;
    }

    public interface BangGiftListener {
        void onBangGiftsLoaded(List<BangInfo> bangs, List<GiftInfo> gifts, int points);
    }

    public interface ActionCallback {
        void onActionResult(boolean success, String errorMsg);
    }

}
