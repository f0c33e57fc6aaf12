package tv.miroro.record.network;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.datastruct.ApiResponseInfo;
import tv.miroro.record.datastruct.ChatRoomMsg;
import tv.miroro.record.datastruct.MsgCountInfo;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.RecordLogger;

/**
 * Singleton that polls chat, popularity and unread counts through one Handler. Messages, gift
 * totals and caches persist across polls until reset().
 */
public final class ChatMsgManager {

    private static final String TAG = "j";
    private static final int WHAT_CHAT_POLL = 3;
    private static final int WHAT_POLL_POPULARITY = 4;
    private static final int WHAT_POLL_MSG_COUNT = 5;
    private static final int POPULARITY_INTERVAL_MS = 60000;
    private static final int CHAT_POLL_INTERVAL_MS = 1000;

    /**
     * Created when the class loads, so its Handler binds to the looper of the thread that first
     * touches the class.
     */
    private static ChatMsgManager instance = new ChatMsgManager();

    public static ChatMsgManager getInstance() {
        return instance;
    }

    private ChatMsgManager() {
        pendingMsgList = new ArrayList<UserMsgInfo>();
        allMsgList = new ArrayList<UserMsgInfo>();
        msgListListeners = new ArrayList<MsgListListener>();
        popularityListeners = new ArrayList<PopularityListener>();
        giftPointListeners = new ArrayList<GiftPointListener>();
        msgCountListeners = new ArrayList<MsgCountListener>();
        initDelayQueue();
    }

    /*********************** Polling *****************************/

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_CHAT_POLL:
                    // breakPoint comes from the previous response and is null on the first poll
                    // after start or reset.
                    ApiClient.getInstance().getChatHistory(userId, breakPoint, chatHttpHandler);
                    break;
                case WHAT_POLL_POPULARITY:
                    ApiClient.getInstance().getOnlineCount(userId, popularityHttpHandler);
                    break;
                case WHAT_POLL_MSG_COUNT:
                    ApiClient.getInstance().getUnreadMsgCount(msgCountHttpHandler);
                    break;
            }
        }
    };

    public void startPopularityPoll() {
        // The flag keeps a second call from starting another request chain while one is running.
        if (!popularityPolling) {
            handler.sendEmptyMessage(WHAT_POLL_POPULARITY);
            popularityPolling = true;
        }
    }

    public void startChatPoll() {
        if (!chatPolling) {
            // The room id and nickname are captured when polling starts. The nickname later marks
            // the user's own messages as type 6.
            userId = AppPreferences.getInstance().getRoomId();
            userNickName = AppPreferences.getInstance().getNickname();
            handler.removeMessages(WHAT_CHAT_POLL);
            handler.sendEmptyMessage(WHAT_CHAT_POLL);
            chatPolling = true;
        }
    }

    /**
     * The unread-count poll is independent and keeps running; use stopMsgCountPoll() for it.
     */
    public void stopPolls() {
        handler.removeMessages(WHAT_CHAT_POLL);
        handler.removeMessages(WHAT_POLL_POPULARITY);
        chatPolling = false;
        popularityPolling = false;
    }

    public void startMsgCountPoll() {
        // Removing first keeps a single scheduled request.
        handler.removeMessages(WHAT_POLL_MSG_COUNT);
        handler.sendEmptyMessage(WHAT_POLL_MSG_COUNT);
    }

    public void stopMsgCountPoll() {
        handler.removeMessages(WHAT_POLL_MSG_COUNT);
    }

    /**
     * Delays in ms, measured from the first successful chat poll. They leave delayQueue in this
     * order: 0, 3 s, 23 s, 10 min.
     */
    private static final long DELAY_START = 0;
    private static final long DELAY_FANS = 3000;
    private static final long DELAY_DESKTOP = 23000;
    private static final long DELAY_PLAY = 600000;

    private long dispatchStartTime = -1;
    private long nextDelay = -1;
    private Queue<Long> delayQueue = new LinkedBlockingQueue<>();

    /**
     * Runs at construction and in reset(), so the tip sequence restarts for each session.
     */
    private void initDelayQueue() {
        delayQueue.clear();
        nextDelay = -1;
        dispatchStartTime = -1;
        delayQueue.add(DELAY_START);
        delayQueue.add(DELAY_FANS);
        delayQueue.add(DELAY_DESKTOP);
        delayQueue.add(DELAY_PLAY);
    }

    public void reset() {
        stopPolls();
        if (msgListListeners != null) {
            msgListListeners.clear();
        }
        if (popularityListeners != null) {
            popularityListeners.clear();
        }
        if (giftPointListeners != null) {
            giftPointListeners.clear();
        }
        if (msgCountListeners != null) {
            msgCountListeners.clear();
        }
        if (pendingMsgList != null) {
            pendingMsgList.clear();
        }
        if (allMsgList != null) {
            allMsgList.clear();
        }
        if (giftSenderMap != null) {
            giftSenderMap.clear();
        }
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
        initDelayQueue();
        giftTotal = 0;
        popularity = 0;
        pendingUserMsg = null;
        selectedMsg = null;
        userNickName = null;
        userId = 0;
        breakPoint = null;
    }

    /*********************** Cache For Msg List ****************************/

    public HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    public Bitmap getBitmap(String key) {
        if (bitmapCache.containsKey(key))
            return bitmapCache.get(key);
        return null;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // The first bitmap stored for a key wins and later ones are ignored. The cache is emptied
        // only by reset().
        if (!bitmapCache.containsKey(key)) {
            bitmapCache.put(key, bitmap);
        }
    }

    /*********************** Message ****************************/

    public static final int MAX_CHAT_LIST_SIZE = 100;
    public ArrayList<UserMsgInfo> pendingMsgList = null;
    public ArrayList<UserMsgInfo> allMsgList = null;

    private List<UserMsgInfo> lastNotifiedList;

    private boolean firstRun = true;
    private String breakPoint = null;
    private long userId = 0;
    private String userNickName = null;
    public UserMsgInfo pendingUserMsg = null;
    public UserMsgInfo selectedMsg = null;

    public void sendMsg(String msg) {
        // The response is only logged on error. The sent message shows up when a later chat poll
        // returns it.
        ApiClient.getInstance().sendChatMessage(userId, msg, sendMsgHttpHandler);
    }

    private UploadListener<JSONObject> chatHttpHandler = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject res) {
            String body = res.optString(ResponseKeys.DATA_KEY);
            ChatRoomMsg result = new ChatRoomMsg(body);
            // pendingMsgList holds only the current batch. allMsgList keeps the history.
            pendingMsgList.clear();

            // The tip timer starts at the first successful response, not at startChatPoll().
            if (dispatchStartTime <= 0) {
                dispatchStartTime = System.currentTimeMillis();
            }
            if (nextDelay <= 0) {
                nextDelay = delayQueue.poll();
            }
            long delta = System.currentTimeMillis() - dispatchStartTime;
            // At most one tip is added per poll, and only while delayQueue still holds another
            // delay. With a 1 s poll, the start tip joins the first batch and the next tip joins
            // the first batch at or after 3 s.
            if (delta >= nextDelay && !delayQueue.isEmpty()) {
                UserMsgInfo infoH = new UserMsgInfo();
                infoH.type = UserMsgInfo.SYSTEM_MSG_LOCAL;
                if (nextDelay == DELAY_START) {
                    infoH.userNickName = RecordManager.getInstance().getApplication()
                            .getString(R.string.csrec_lovely_xiaochu);
                    infoH.msgContent = RecordManager.getInstance().getApplication()
                            .getString(R.string.csrec_start_living, AppPreferences.getInstance()
                                    .getNickname());
                    result.mMsgInfoList.add(infoH);
                } else if (nextDelay == DELAY_FANS) {
                    infoH.userNickName = RecordManager.getInstance().getApplication()
                            .getString(R.string.csrec_lovely_xiaochu);
                    infoH.msgContent = RecordManager.getInstance().getApplication()
                            .getString(R.string.csrec_fans_can_look);
                    result.mMsgInfoList.add(infoH);
                } else if (nextDelay == DELAY_DESKTOP) {
                    infoH.userNickName = RecordManager.getInstance().getApplication()
                            .getString(R.string.csrec_lovely_xiaochu);
                    infoH.msgContent = RecordManager.getInstance().getApplication()
                            .getString(R.string.csrec_back_desktop);
                    result.mMsgInfoList.add(infoH);
                } else if (nextDelay == DELAY_PLAY) {
                    infoH.userNickName = RecordManager.getInstance().getApplication()
                            .getString(R.string.csrec_lovely_xiaochu);
                    infoH.msgContent = RecordManager.getInstance().getApplication()
                            .getString(R.string.csrec_more_play);
                    result.mMsgInfoList.add(infoH);
                }
                nextDelay = delayQueue.poll();
            }
            if (result.mMsgInfoList.size() != 0) {
                // Duplicate ids within one batch are dropped here. Repeats across batches are
                // filtered in notifyMsgListeners().
                Set<Long> checkSet = new HashSet<>();
                for (UserMsgInfo info : result.mMsgInfoList) {
                    long id = info.id;
                    if (!checkSet.contains(id)) {
                        // Type 1 is rewritten to 6 for the user's own nickname and to 5 otherwise,
                        // so listeners receive 5 or 6 from this path.
                        if (info.type == UserMsgInfo.COMMON_MSG) {
                            if (info.userNickName.equals(userNickName)) {
                                info.type = UserMsgInfo.MY_COMMON_MSG;
                            } else {
                                info.type = UserMsgInfo.OTHER_COMMON_MSG;
                            }
                        } else if (info.type == UserMsgInfo.GIFT_MSG && info.metaInfo != null) {
                            // giftTotal accumulates across polls until reset(). Listeners hear
                            // about every gift message, including zero-point ones.
                            giftTotal += info.metaInfo.giftPoint;
                            if (giftPointListeners != null && giftPointListeners.size() > 0) {
                                for (GiftPointListener listener : giftPointListeners) {
                                    listener.onGiftPointChanged(giftTotal, info);
                                }
                            }
                            // Only positive-point gifts rank senders, keyed by nickname. Gifts of
                            // 10 then 5 from one nickname give a giftCount of 15.
                            if (info.metaInfo.giftPoint > 0) {
                                if (!giftSenderMap.containsKey(info.userNickName)) {
                                    // The first message object is stored and its giftCount is
                                    // updated in place. The same object also sits in the message
                                    // lists.
                                    giftSenderMap.put(info.userNickName, info);
                                    giftSenderMap.get(info.userNickName).metaInfo.giftCount = info.metaInfo.giftPoint;
                                } else {
                                    giftSenderMap.get(info.userNickName).metaInfo.giftCount += info.metaInfo.giftPoint;
                                }
                            }
                        }
                        pendingMsgList.add(info);
                        checkSet.add(id);
                        UserMsgInfo.MetaInfo metaInfo = info.metaInfo;
                        if (metaInfo != null) {
                            int tips = metaInfo.tips;
                        }
                    } else {
                        RecordLogger.error(TAG, "exist info id (" + id + "):" + info.msgContent);
                    }

                }
                if (pendingMsgList.size() > 0)
                    notifyMsgListeners();
            }
            // breakPoint advances even when the batch is empty.
            breakPoint = result.mBreakPoint;
            // Rescheduling only while chatPolling lets stopPolls() end the chain once an in-flight
            // request returns.
            if (chatPolling) {
                handler.sendEmptyMessageDelayed(WHAT_CHAT_POLL, CHAT_POLL_INTERVAL_MS);
            }
        }

        @Override
        public void onError(int err, String msg) {
            // On error the next poll reuses the same breakPoint.
            RecordLogger.debug(TAG, "chat error " + err + "," + msg);
            if (chatPolling) {
                handler.sendEmptyMessageDelayed(WHAT_CHAT_POLL, CHAT_POLL_INTERVAL_MS);
            }
        }
    };

    private UploadListener<JSONObject> sendMsgHttpHandler = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject res) {

        }

        @Override
        public void onError(int err, String msg) {
            RecordLogger.debug(TAG, " sendMsgHttpHandler error  " + err + "," + msg);
        }
    };

    /*********************** Gift **********************************/

    private int giftTotal = 0;
    private HashMap<String, UserMsgInfo> giftSenderMap = new HashMap<>();
    public ArrayList<GiftPointListener> giftPointListeners = null;

    public interface GiftPointListener {
        void onGiftPointChanged(int current, UserMsgInfo info);
    }

    public void addGiftPointListener(GiftPointListener filter) {
        // Adding the same listener twice has no effect. The other add methods behave the same way.
        if (!giftPointListeners.contains(filter)) {
            giftPointListeners.add(filter);
        }
    }

    public void removeGiftPointListener(GiftPointListener filter) {
        if (giftPointListeners.contains(filter)) {
            giftPointListeners.remove(filter);
        }
    }

    /*********************** Message List & Popularity *****************************/

    public ArrayList<MsgListListener> msgListListeners = null;
    public ArrayList<PopularityListener> popularityListeners = null;

    private boolean popularityPolling = false;
    private boolean chatPolling = false;
    private Set<Integer> blockedTypes = new HashSet<>();

    public int popularity = 0;

    public interface MsgListListener {
        void onMsgListChanged(boolean isListChanged, ArrayList<UserMsgInfo> updateMsgList,
                              ArrayList<UserMsgInfo> allMsgList);
    }

    public interface PopularityListener {
        void onPopularityChanged(int popularity);
    }

    public void addMsgListListener(MsgListListener listener) {
        if (!msgListListeners.contains(listener)) {
            msgListListeners.add(listener);
        }
    }

    public void removeMsgListListener(MsgListListener listener) {
        if (msgListListeners.contains(listener)) {
            msgListListeners.remove(listener);
        }
    }

    public void addPopularityListener(PopularityListener listener) {
        if (!popularityListeners.contains(listener)) {
            popularityListeners.add(listener);
        }
    }

    public void removePopularityListener(PopularityListener listener) {
        if (popularityListeners.contains(listener)) {
            popularityListeners.remove(listener);
        }
    }

    /**
     * Appends the current batch to allMsgList, skipping ids already present. Type 4 messages are
     * appended even when their id repeats. Listeners are then notified with type-filtered views.
     */
    public void notifyMsgListeners() {
        ArrayList<UserMsgInfo> addList = new ArrayList<UserMsgInfo>();
        boolean find = false;
        for (UserMsgInfo msg : pendingMsgList) {
            find = false;
            for (UserMsgInfo allMsg : allMsgList) {
                if (allMsg.id == msg.id && msg.type != UserMsgInfo.SYSTEM_MSG) {
                    find = true;
                    RecordLogger.error(TAG, "all msg list contains recent msg id(" + msg.id + "):" + msg.msgContent
                            + ",all msg id(" + allMsg.id + "):" + allMsg.msgContent);
                    break;
                }
            }
            if (!find) {
                addList.add(msg);
            }
        }
        allMsgList.addAll(addList);
        // Keeps only the newest 100 entries: 95 stored plus 10 new leaves the last 100, dropping
        // the 5 oldest.
        if (pendingMsgList.size() > 0 && allMsgList.size() > MAX_CHAT_LIST_SIZE) {
            List<UserMsgInfo> tempList = new ArrayList<>();
            tempList.addAll(allMsgList);
            tempList = tempList.subList(tempList.size() - MAX_CHAT_LIST_SIZE, tempList.size());
            allMsgList.clear();
            allMsgList.addAll(tempList);
        }
        if (msgListListeners.size() > 0) {
            // the flag is set only when the blocked types changed and the filtered list differs
            boolean listDiff = true;
            // Blocked types are read from preferences on every notification, so changes there take
            // effect at the next batch.
            Set<Integer> blockedTypes = AppPreferences.getInstance().getLiveMsgTypes();
            if (!blockedTypes.equals(this.blockedTypes)) {
                this.blockedTypes = blockedTypes;
            } else {
                listDiff = false;
            }

            ArrayList<UserMsgInfo> pendingList;
            ArrayList<UserMsgInfo> allList;
            // With nothing blocked, listeners receive the live lists themselves. Otherwise they
            // receive filtered copies.
            if (blockedTypes.isEmpty()) {
                pendingList = pendingMsgList;
                allList = allMsgList;
            } else {
                pendingList = new ArrayList<>(pendingMsgList.size());
                for (UserMsgInfo info : pendingMsgList) {
                    if (blockedTypes.contains(info.type)) {
                        continue;
                    }
                    pendingList.add(info);
                }
                allList = new ArrayList<>(allMsgList.size());
                for (UserMsgInfo info : allMsgList) {
                    if (blockedTypes.contains(info.type)) {
                        continue;
                    }
                    allList.add(info);
                }
            }

            // Comparison uses List.equals, meaning element by element.
            if (listDiff && lastNotifiedList != null && allList != null && lastNotifiedList.equals(allList)) {
                listDiff = false;
            }
            lastNotifiedList = allList;

            for (int idx = 0; idx < msgListListeners.size(); idx++) {
                MsgListListener listener = msgListListeners.get(idx);
                listener.onMsgListChanged(listDiff, pendingList, allList);
            }
        }
    }

    /**
     * Returns a new list of entries. The values are the same message objects held elsewhere, with
     * giftCount summed per nickname.
     */
    public ArrayList<Map.Entry<String, UserMsgInfo>> getSortedGiftSenders() {
        ArrayList<Map.Entry<String, UserMsgInfo>> list = new ArrayList<>(giftSenderMap.entrySet());
        // highest gift count first
        Collections.sort(list, new Comparator<Map.Entry<String, UserMsgInfo>>() {
            @Override
            public int compare(Map.Entry<String, UserMsgInfo> entry, Map.Entry<String, UserMsgInfo> other) {
                return other.getValue().metaInfo.giftCount - entry.getValue().metaInfo.giftCount;
            }
        });
        for (Map.Entry<String, UserMsgInfo> entry : list) {
            RecordLogger.debug("", "sort name " + entry.getKey() + " value == " + entry.getValue());
        }
        return list;
    }

    public int getGiftTotal() {
        return giftTotal;
    }

    private UploadListener<JSONObject> popularityHttpHandler = new UploadListener<JSONObject>() {
        @Override
        public void onSuccess(JSONObject res) {
            // A missing or non-numeric data field yields 0.
            int count = res.optInt(ResponseKeys.DATA_KEY);
            if (popularityListeners.size() > 0) {
                for (int idx = 0; idx < popularityListeners.size(); idx++) {
                    PopularityListener listener = popularityListeners.get(idx);
                    listener.onPopularityChanged(count);
                }
            }
            // Updated after listeners run, so a listener reading this field during its callback
            // sees the previous value.
            popularity = count;
            // Rescheduled every 60 s after both success and error.
            handler.sendEmptyMessageDelayed(WHAT_POLL_POPULARITY, POPULARITY_INTERVAL_MS);
        }

        @Override
        public void onError(int err, String msg) {
            handler.sendEmptyMessageDelayed(WHAT_POLL_POPULARITY, POPULARITY_INTERVAL_MS);
        }
    };

    /************************ Unread Message Count *******************************/

    private ArrayList<MsgCountListener> msgCountListeners = null;

    private UploadListener<ApiResponseInfo<MsgCountInfo>> msgCountHttpHandler
            = new UploadListener<ApiResponseInfo<MsgCountInfo>>() {
        @Override
        public void onSuccess(ApiResponseInfo<MsgCountInfo> res) {
            if (msgCountListeners != null) {
                for (MsgCountListener listener : msgCountListeners) {
                    listener.onMsgCountChanged(res.mData);
                }
            }
            // Every 1200000 ms (20 * 60 * 1000 = 20 min), after both success and error. Only
            // stopMsgCountPoll() ends it; reset() does not.
            handler.sendEmptyMessageDelayed(WHAT_POLL_MSG_COUNT, 20 * 60 * 1000L);
        }

        @Override
        public void onError(int err, String msg) {
            handler.sendEmptyMessageDelayed(WHAT_POLL_MSG_COUNT, 20 * 60 * 1000L);
        }
    };

    public interface MsgCountListener {
        void onMsgCountChanged(MsgCountInfo count);
    }

    public void addMsgCountListener(MsgCountListener filter) {
        if (!msgCountListeners.contains(filter)) {
            msgCountListeners.add(filter);
        }
    }

    public void removeMsgCountListener(MsgCountListener filter) {
        if (msgCountListeners.contains(filter)) {
            msgCountListeners.remove(filter);
        }
    }
}
