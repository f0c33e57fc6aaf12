/*
 * Keeps a live room's chat and gift state by polling the server and pushing changes to one
 * BangListener. start() loads the gift-point tiers and gift list, then posts the shared instance
 * to a Handler. run() requests chat history from the stored breakpoint, and pollCallback parses
 * the reply, drops repeated ids, updates gift totals, rankings and recent viewers, then dispatches
 * messages and reposts itself after pollIntervalMs. Local hint messages are injected at fixed
 * offsets after the first reply. All state lives in this single instance and only reset() clears
 * it.
 */
package tv.miroro.record.network;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.datastruct.BangInfo;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.SoundManager;
import tv.miroro.zues.toolkit.richtext.RichText;

/**
 * 直播间信息数据管理
 */
public class RoomMessageManager implements Runnable {
    /**
     * Cap applied separately to messages and filteredMessages. When either grows past 100 entries,
     * the oldest are dropped first.
     */
    public static final int MAX_HISTORY = 100;
    /**
     * Created eagerly when the class loads. The argument-less Handler it builds binds to the
     * Looper of that thread, so the first use of this class must happen on a thread with a Looper.
     * Every poll reschedules this object, not whichever instance is running.
     */
    private static RoomMessageManager INSTANCE = new RoomMessageManager();
    /**
     * 最小轮询时间间隔
     */
    private final long MIN_POLL_INTERVAL_MS = 1000;
    /**
     * 最大轮询时间间隔
     */
    private final long MAX_BACKOFF_MS = 10000;
    /**
     * 退避算法中的阶跃时间间隔
     */
    private long backoffStepMs = 50;
    /**
     * 轮询时间间隔
     */
    private long pollIntervalMs = MIN_POLL_INTERVAL_MS;
    /**
     * Offsets, in ms from the first reply, at which hints are due: 0, 3 s, 23 s and 10 min. The
     * callback picks the hint text by comparing nextDelayMs with these values, so they must stay
     * distinct.
     */
    private final long ZERO_DELAY = 0;
    private final long FANS_DELAY_MS = 3 * 1000;
    private final long BACK_DESKTOP_DELAY_MS = 23 * 1000;
    private final long MORE_PLAY_DELAY_MS = 1000 * 60 * 10;
    /**
     * 礼物成就信息
     */
    private ArrayList<BangInfo> bangs = new ArrayList<>();
    /**
     * Gift catalogue loaded by start(). It is handed to the listener unchanged in onBangChanged.
     */
    private ArrayList<GiftInfo> gifts = new ArrayList<>();
    /**
     * 轮询用
     */
    private Handler handler = new Handler();
    /**
     * One listener at a time, and every dispatch checks it for null. Updates made while it is
     * unset are not replayed, though messages still collect in the lists.
     */
    private BangListener listener;
    /**
     * 当前断点值
     */
    private String breakpoint = null;
    /**
     * 标志当前是否在轮询中
     */
    private boolean polling = false;
    /**
     * 用于去重的id集合
     */
    private HashSet<Long> seenIds = new HashSet<>();
    /**
     * 所有信息
     */
    private ArrayList<UserMsgInfo> messages = new ArrayList<>();
    /**
     * 过滤后的信息
     */
    private ArrayList<UserMsgInfo> filteredMessages = new ArrayList<>();
    /**
     * 所有赠送礼物的用户
     */
    private HashMap<Long, RankedUser> giftUsers = new HashMap<>();
    /**
     * 最近进入直播间的用户
     */
    private LinkedHashMap<Long, UserMsgInfo> recentUsers = new LinkedHashMap<>();
    /**
     * Sum of gift points from polled gift messages since the last reset(). refreshRankings() never
     * lowers it.
     */
    private int totalGiftPoint = 0;
    /**
     * Points toward the current tier. start() seeds it from the server's "point", each new gift
     * message adds to it, and a successful refreshRankings() sets it to 0.
     */
    private int giftPoint = 0;
    /**
     * Room whose history run() requests. It stays 0 until start() accepts a positive id.
     */
    private long roomId;
    /**
     * Last positive onlineCount seen in bgItems. A zero or missing count leaves the old value.
     */
    private long onlineCount;
    /**
     * FIFO of pending hint offsets, filled in ascending order by initDelayQueue().
     */
    private Queue<Long> delayQueue = new LinkedBlockingQueue<>();
    /**
     * Time of the first poll reply, which is the zero point for the hint offsets. It is -1 until
     * that reply arrives.
     */
    private long lastFetchTime = -1;
    /**
     * Offset of the hint currently awaited. It is -1 until the first reply takes the head of
     * delayQueue.
     */
    private long nextDelayMs = -1;

    /**
     * Returns 0 until a bgItems entry with a positive count has arrived.
     */
    public long getOnlineCount() {
        return onlineCount;
    }

    /**
     * 轮询的回调函数
     */
    private tv.miroro.record.network.UploadListener<JSONObject> pollCallback = new tv.miroro.record.network.UploadListener<JSONObject>() {
        // Runs for every chat-history reply, whatever its code.
        @Override
        public void onSuccess(JSONObject obj) {
            int code = obj.optInt("code");
            // The first reply after construction or reset() fixes the clock for the hint schedule.
            if (lastFetchTime <= 0) {
                lastFetchTime = System.currentTimeMillis();
            }
            if (nextDelayMs <= 0) {
                // The first reply takes offset 0 from the queue, so the opening hint is added at
                // once.
                nextDelayMs = delayQueue.poll();
            }
            long now = System.currentTimeMillis();
            long delay = now - lastFetchTime;
            ArrayList<UserMsgInfo> customMsgInfos = new ArrayList<>();
            // Trace: on the first reply, delay 0 ≥ 0, so the start-living hint is added and
            // nextDelayMs becomes 3000. A reply 3 s or more later adds the fans hint and moves on
            // to 23000. At most one hint is added per reply, even if several offsets have passed.
            if (delay >= nextDelayMs && !delayQueue.isEmpty()) {
                UserMsgInfo msgInfo = new UserMsgInfo();
                msgInfo.type = UserMsgInfo.SYSTEM_MSG_LOCAL;
                if (nextDelayMs == ZERO_DELAY) {
                    msgInfo.userNickName = RecordManager.getInstance().getApplication().getString(R.string.csrec_lovely_xiaochu);
                    msgInfo.msgContent = RecordManager.getInstance().getApplication().getString(R.string.csrec_start_living, AppPreferences.getInstance().getNickname());
                    customMsgInfos.add(msgInfo);
                } else if (nextDelayMs == FANS_DELAY_MS) {
                    msgInfo.userNickName = RecordManager.getInstance().getApplication().getString(R.string.csrec_lovely_xiaochu);
                    msgInfo.msgContent = RecordManager.getInstance().getApplication().getString(R.string.csrec_fans_can_look);
                    customMsgInfos.add(msgInfo);
                } else if (nextDelayMs == BACK_DESKTOP_DELAY_MS) {
                    msgInfo.userNickName = RecordManager.getInstance().getApplication().getString(R.string.csrec_lovely_xiaochu);
                    msgInfo.msgContent = RecordManager.getInstance().getApplication().getString(R.string.csrec_back_desktop);
                    customMsgInfos.add(msgInfo);
                } else if (nextDelayMs == MORE_PLAY_DELAY_MS) {
                    msgInfo.userNickName = RecordManager.getInstance().getApplication().getString(R.string.csrec_lovely_xiaochu);
                    msgInfo.msgContent = RecordManager.getInstance().getApplication().getString(R.string.csrec_more_play);
                    customMsgInfos.add(msgInfo);
                }
                nextDelayMs = delayQueue.poll();
            }
            // Hints are dispatched before the server's items, and even when the reply's code is
            // non-zero.
            dispatchMessages(customMsgInfos);
            if (code == 0) {
                JSONObject dataObj = obj.optJSONObject("data");
                if (dataObj != null) {
                    // The cursor is replaced on every reply that carries data, and run() passes it
                    // to the next getChatHistory call.
                    breakpoint = dataObj.optString("breakpoint");
                    JSONArray bgArr = dataObj.optJSONArray("bgItems");
                    if (bgArr != null && bgArr.length() > 0) {
                        // Only the first bgItems entry is read; any others are ignored.
                        JSONObject bgObj = bgArr.optJSONObject(0);
                        LiveBgInfo bgInfo = new LiveBgInfo();
                        bgInfo.endPoint = bgObj.optLong("endPoint");
                        bgInfo.onlineCount = bgObj.optLong("onlineCount");
                        bgInfo.level = bgObj.optInt("level");
                        bgInfo.subscriberCount = bgObj.optLong("subscriberCount");
                        bgInfo.startPoint = bgObj.optLong("startPoint");
                        bgInfo.type = bgObj.optInt("type");
                        bgInfo.currentPoint = bgObj.optInt("currentPoint");
                        if (bgInfo.onlineCount > 0) {
                            onlineCount = bgInfo.onlineCount;
                        }
                        if (null != listener) {
                            listener.onBgInfoChanged(bgInfo);
                        }
                    }
                    JSONArray history = dataObj.optJSONArray("items");
                    if (history != null && history.length() > 0) {
                        // Any non-empty batch resets the interval to the 1000 ms minimum. Empty
                        // batches and failures lengthen it through backoffPolling().
                        pollIntervalMs = MIN_POLL_INTERVAL_MS;
                        boolean newBang = false;
                        String nickName = AppPreferences.getInstance().getNickname();
                        ArrayList<UserMsgInfo> incoming = new ArrayList<>(history.length());
                        for (int i = 0; i < history.length(); ++i) {
                            JSONObject msgObj = history.optJSONObject(i);
                            Long id = msgObj.optLong("id");
                            // Ids are recorded before any filtering, so a broadcast skipped below
                            // is also ignored if it is sent again. An id leaves seenIds only when
                            // dispatchMessages trims its message or reset() runs.
                            if (!seenIds.contains(id)) {
                                seenIds.add(id);
                                UserMsgInfo info = new UserMsgInfo(msgObj);
                                // A broadcast is kept only if its text contains the user's own
                                // nickname or it has a barrage style above 0.
                                if (info.type == UserMsgInfo.BROADCAST_MSG) {
                                    // 过滤非自己的信息
                                    boolean needFilter = true;
                                    if (!TextUtils.isEmpty(info.msgContent) && info.msgContent.contains(nickName)) {
                                        // 包含自己名字的信息保留
                                        needFilter = false;
                                    }
                                    if (info.metaInfo != null && info.metaInfo.barrageStyle > 0) {
                                        // 弹幕信息
                                        needFilter = false;
                                    }
                                    if (needFilter) {
                                        continue;
                                    }
                                }
                                if (UserMsgInfo.COMMON_MSG == info.type) {
                                    // Ownership is decided by nickname, not by uid.
                                    if (info.userNickName.equals(nickName)) {
                                        info.type = UserMsgInfo.MY_COMMON_MSG;
                                    } else {
                                        info.type = UserMsgInfo.OTHER_COMMON_MSG;
                                        // recentUsers keeps one entry per uid, updated with the
                                        // newest createdTime of that user's chat.
                                        UserMsgInfo latest = recentUsers.get(info.userUid);
                                        if (latest == null) {
                                            latest = new UserMsgInfo();
                                            latest.userUid = info.userUid;
                                            latest.userAvatarUrl = info.userAvatarUrl;
                                            latest.userNickName = info.userNickName;
                                            latest.createdTime = info.createdTime;
                                            recentUsers.put(latest.userUid, latest);
                                        } else {
                                            latest.createdTime = info.createdTime;
                                        }
                                        // At 200 entries, getRecentUsers() lists them newest first
                                        // without the own uid, and everything from index 100 on is
                                        // removed. With 200 other users, this leaves the 100 most
                                        // recent.
                                        if (recentUsers.size() >= 200) {
                                            ArrayList<UserMsgInfo> latests = getRecentUsers();
                                            List<UserMsgInfo> overdues = latests.subList(100, latests.size());
                                            for (UserMsgInfo userMsgInfo : overdues) {
                                                recentUsers.remove(userMsgInfo.userUid);
                                            }
                                        }
                                    }
                                } else if (info.type == UserMsgInfo.GIFT_MSG) {
                                    // 进行成就统计
                                    if (info.metaInfo != null) {
                                        // Both counters grow together; only giftPoint is zeroed by
                                        // refreshRankings().
                                        totalGiftPoint += info.metaInfo.giftPoint;
                                        giftPoint += info.metaInfo.giftPoint;
                                        long uid = info.userUid;
                                        // A uid's first gift creates its ranking entry. Later
                                        // gifts add their points and move lastGiftTime forward.
                                        if (!giftUsers.containsKey(info.userUid)) {
                                            RankedUser user = new RankedUser();
                                            user.avatarUrl = info.userAvatarUrl;
                                            user.nickName = info.userNickName;
                                            user.uid = uid;
                                            user.lastGiftTime = info.createdTime;
                                            if (info.metaInfo != null) {
                                                user.giftPoints = info.metaInfo.giftPoint;
                                            }
                                            giftUsers.put(uid, user);
                                        } else {
                                            RankedUser user = giftUsers.get(uid);
                                            if (info.metaInfo != null) {
                                                user.giftPoints += info.metaInfo.giftPoint;
                                                user.lastGiftTime = info.createdTime;
                                            }
                                        }
                                        // Marks that tier progress must be sent once the batch is
                                        // processed.
                                        newBang = true;
                                    }
                                }
                                // The message is added before the retype below. It is the same
                                // object, so the list sees the changed type.
                                incoming.add(info);
                                // Any positive tips value is passed to SoundManager as is, once
                                // per new message.
                                if (info.metaInfo != null && info.metaInfo.tips > 0) {
                                    SoundManager.getInstance().play(info.metaInfo.tips);
                                }
                                if (info.type == UserMsgInfo.GIFT_MSG
                                        && info.contentRichTexts != null
                                        && !info.contentRichTexts.isEmpty()) {
                                    int count = info.contentRichTexts.size();
                                    RichText richText = info.contentRichTexts.get(0);
                                    // A gift message keeps GIFT_MSG only when its content is one
                                    // rich-text segment with color -1. Otherwise it becomes
                                    // GIFT_MSG_BROADCAST, after its points were already counted.
                                    if (count != 1 || richText.color != -1) {
                                        info.type = UserMsgInfo.GIFT_MSG_BROADCAST;
                                    }
                                }
                            }
                        }
                        // Tier progress is sent once per batch, before the batch's messages.
                        if (newBang) {
                            dispatchBangInfo();
                        }
                        dispatchMessages(incoming);
                    } else {
                        backoffPolling();
                    }
                }
            } else {
                backoffPolling();
            }
            // The next poll is scheduled even after stop(). run() then does nothing because
            // polling is false.
            handler.postDelayed(INSTANCE, pollIntervalMs);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // A failed request counts as an empty poll: the interval grows and polling continues.
            backoffPolling();
            handler.postDelayed(INSTANCE, pollIntervalMs);
        }
    };

    /**
     * Filling the hint schedule here means the first reply finds its offsets.
     */
    public RoomMessageManager() {
        initDelayQueue();
    }

    public static RoomMessageManager getInstance() {
        return INSTANCE;
    }

    /**
     * 开始获取主播信息
     *
     * @param roomId 房间id
     */
    public void start(long roomId) {
        // Ignored for a non-positive id or while polling is already set. The flag is raised before
        // the request, so a second call made during it also returns here.
        if (roomId <= 0 || polling) {
            return;
        }
        polling = true;
        this.roomId = roomId;
        ApiClient.getInstance().getLivePoint(roomId, new tv.miroro.record.network.UploadListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                JSONObject dataObj = obj.optJSONObject("data");
                if (dataObj != null) {
                    // The server's value replaces whatever count was kept since the last refresh.
                    giftPoint = dataObj.optInt("point");
                    JSONArray bangInfos = dataObj.optJSONArray("bangList");
                    // The tier list is replaced wholesale. refreshRankings() and
                    // dispatchBangInfo() both stop at the first tier above giftPoint, so they rely
                    // on rising bangPoint order.
                    bangs.clear();
                    if (bangInfos != null && bangInfos.length() > 0) {
                        for (int i = 0; i < bangInfos.length(); ++i) {
                            JSONObject infoObj = bangInfos.optJSONObject(i);
                            BangInfo bangInfo = new BangInfo();
                            bangInfo.bangName = infoObj.optString("name");
                            bangInfo.bangPoint = infoObj.optInt("point");
                            bangInfo.readyIcon = infoObj.optString("readyIcon");
                            bangInfo.bangIcon = infoObj.optString("bangIcon");
                            bangInfo.level = infoObj.optInt("level");
                            bangs.add(bangInfo);
                        }
                    }
                    JSONArray giftInfos = dataObj.optJSONArray("giftList");
                    gifts.clear();
                    if (giftInfos != null && giftInfos.length() > 0) {
                        for (int i = 0; i < giftInfos.length(); ++i) {
                            JSONObject infoObj = giftInfos.optJSONObject(i);
                            GiftInfo giftInfo = new GiftInfo();
                            giftInfo.id = infoObj.optInt("id");
                            giftInfo.giftName = infoObj.optString("name");
                            giftInfo.giftDesc = infoObj.optString("desc");
                            giftInfo.giftIconUrl = infoObj.optString("icon");
                            giftInfo.giftPoint = infoObj.optInt("point");
                            gifts.add(giftInfo);
                        }
                    }
                    dispatchBangInfo();
                    // The loop starts only after the tiers are loaded, so the first gift messages
                    // are measured against them.
                    handler.post(INSTANCE);
                } else {
                    // Without data the session is dropped, so start() can be called again.
                    polling = false;
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                polling = false;
                RecordHelper.showAppToast(errMsg);
            }
        });
    }

    /**
     * 停止轮询服务器
     */
    public void stop() {
        // removeCallbacks only drops a queued run. A request already in flight still completes and
        // reposts, and the cleared flag makes that run do nothing.
        polling = false;
        handler.removeCallbacks(this);
    }

    /**
     * 提交礼物榜，并将当前点数清零
     */
    public void refreshRankings() {
        // Points are zeroed only after the server accepts the submission.
        ApiClient.getInstance().sendLivePoint(roomId, new tv.miroro.record.network.UploadListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                // All work here, including zeroing giftPoint, sits inside the listener check. With
                // no listener, giftPoint keeps its value.
                if (null != listener) {
                    int size = bangs.size();
                    BangInfo info = null;
                    if (size > 0) {
                        // Finds the highest tier already reached. With tiers 100, 300 and 600 and
                        // a giftPoint of 350, it gives the 300 tier; below the first tier it stays
                        // null.
                        for (int i = 0; i < size; ++i) {
                            BangInfo bangInfo = bangs.get(i);
                            if (giftPoint < bangInfo.bangPoint) {
                                break;
                            } else {
                                info = bangInfo;
                            }
                        }
                    }
                    giftPoint = 0;
                    // Reports giftPoint as 0 with no tiers, then sends the reached tier and the
                    // gift list.
                    listener.onPointsUpdated(totalGiftPoint, giftPoint, null, null);
                    listener.onBangChanged(info, gifts);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                RecordHelper.showAppToast(errMsg);
            }
        });
    }

    /**
     * Rebuilds the filtered list from the full history using the current disabled types, and sends
     * it whole through onMessagesAdded. Nothing happens without a listener.
     */
    public void filterMessages() {
        Set<Integer> disabledSet = AppPreferences.getInstance().getLiveMsgTypes();
        if (listener != null) {
            ArrayList<UserMsgInfo> messages = new ArrayList<>();
            UserMsgInfo info;
            for (int i = 0, size = this.messages.size(); i < size; ++i) {
                info = this.messages.get(i);
                if (disabledSet.contains(info.type)) {
                    // 过滤类型
                    continue;
                }
                messages.add(info);
            }
            filteredMessages.clear();
            filteredMessages.addAll(messages);
            listener.onMessagesAdded(messages);
        }
    }

    /**
     * Resets the hint schedule. The order of the adds is the order in which offsets are used.
     */
    private void initDelayQueue() {
        delayQueue.clear();
        nextDelayMs = -1;
        lastFetchTime = -1;
        delayQueue.add(ZERO_DELAY);
        delayQueue.add(FANS_DELAY_MS);
        delayQueue.add(BACK_DESKTOP_DELAY_MS);
        delayQueue.add(MORE_PLAY_DELAY_MS);
    }

    /**
     * 完全复位
     */
    public void reset() {
        // stop() removes queued runs of this object, and removeCallbacksAndMessages(null) then
        // empties the handler queue entirely.
        stop();
        breakpoint = null;
        roomId = 0;
        handler.removeCallbacksAndMessages(null);
        seenIds.clear();
        messages.clear();
        filteredMessages.clear();
        giftUsers.clear();
        recentUsers.clear();
        totalGiftPoint = 0;
        giftPoint = 0;
        // The tier and gift lists, the listener, onlineCount and the poll interval survive a
        // reset.
        initDelayQueue();
    }

    /**
     * Sends locally built messages through the same trim and filter path as polled ones. When some
     * types are disabled, the list is pruned in place, so it must support removal.
     */
    public void addMessages(List<UserMsgInfo> msgInfos) {
        dispatchMessages(msgInfos);
    }

    public void refreshBangs() {
        dispatchBangInfo();
    }

    public int getTotalGiftPoint() {
        return totalGiftPoint;
    }

    /**
     * Returns the live list, not a copy. Every dispatch changes it.
     */
    public ArrayList<UserMsgInfo> getMessages() {
        return messages;
    }

    /**
     * Builds a new list of all gifters, sorted by giftPoints, highest first.
     */
    public ArrayList<RankedUser> getGiftRanking() {
        ArrayList<RankedUser> rankedUsers = new ArrayList<>();
        rankedUsers.addAll(giftUsers.values());
        Collections.sort(rankedUsers, new Comparator<RankedUser>() {
            @Override
            public int compare(RankedUser u1, RankedUser u2) {
                return u2.giftPoints - u1.giftPoints;
            }
        });
        return rankedUsers;
    }

    /**
     * The same gifters without the own uid, sorted newest gift first.
     */
    public ArrayList<RankedUser> getRecentGifters() {
        ArrayList<RankedUser> rankedUsers = new ArrayList<>();
        RankedUser self = giftUsers.get(AppPreferences.getInstance().getUidAsLong());
        rankedUsers.addAll(giftUsers.values());
        if (self != null) {
            rankedUsers.remove(self);
        }
        Collections.sort(rankedUsers, new Comparator<RankedUser>() {
            @Override
            public int compare(RankedUser u1, RankedUser u2) {
                return (int) (u2.lastGiftTime - u1.lastGiftTime);
            }
        });
        return rankedUsers;
    }

    /**
     * 获取最近进入直播间的用户
     */
    public ArrayList<UserMsgInfo> getRecentUsers() {
        // Snapshot of recentUsers without the own uid, ordered by createdTime, newest first. The
        // poll callback also uses it to choose which entries to trim.
        ArrayList<UserMsgInfo> users = new ArrayList<>();
        UserMsgInfo self = recentUsers.get(AppPreferences.getInstance().getUidAsLong());
        users.addAll(recentUsers.values());
        if (self != null) {
            users.remove(self);
        }
        Collections.sort(users, new Comparator<UserMsgInfo>() {
            @Override
            public int compare(UserMsgInfo u1, UserMsgInfo u2) {
                return (int) (u2.createdTime - u1.createdTime);
            }
        });
        return users;
    }

    /**
     * 不能进行过于频繁的请求，使用退避算法
     */
    private void backoffPolling() {
        // 没有信息时采用退避算法决定轮询时间间隔
        pollIntervalMs += backoffStepMs;
        // Each empty or failed poll adds 50 ms, and past 10000 ms the interval wraps to 1000 ms.
        // Starting from 1000, the 180th step reaches exactly 10000 and the 181st (10050) resets
        // it.
        if (pollIntervalMs > MAX_BACKOFF_MS) {
            pollIntervalMs = MIN_POLL_INTERVAL_MS;
        }
    }

    /**
     * Works out the reached tier (lastInfo) and the next tier (info) for giftPoint.
     */
    private void dispatchBangInfo() {
        // 礼物成就信息也要进行分发
        int size = bangs.size();
        if (null != listener && size > 0) {
            BangInfo lastInfo = null;
            // Default for the next tier is the first one. It is kept when no tier exceeds
            // giftPoint.
            BangInfo info = bangs.get(0);
            for (int i = 0; i < size; ++i) {
                BangInfo bangInfo = bangs.get(i);
                if (giftPoint < bangInfo.bangPoint) {
                    info = bangInfo;
                    break;
                } else {
                    lastInfo = bangInfo;
                }
            }
            // When every tier is reached, info is still the first tier, so a synthetic "Max" tier
            // with bangPoint giftPoint + 1 is sent instead. Tiers 100, 300 and 600 with 700 points
            // give a reached tier of 600 and a next tier at 701. With a single tier, the reached
            // and next tiers are the same object.
            if (lastInfo != null && lastInfo.bangPoint > info.bangPoint) {
                BangInfo biggest = new BangInfo();
                biggest.bangName = lastInfo.bangName + "Max";
                biggest.bangPoint = giftPoint + 1;
                biggest.bangIcon = lastInfo.bangIcon;
                biggest.readyIcon = lastInfo.readyIcon;
                biggest.level = lastInfo.level;
                info = biggest;
            }
            listener.onPointsUpdated(totalGiftPoint, giftPoint, lastInfo, info);
        }
    }

    /**
     * 将消息加入历史列表并分发
     *
     * @param msgList 新消息
     */
    private void dispatchMessages(List<UserMsgInfo> msgList) {
        // Null or empty input changes nothing and sends no callback.
        if (msgList == null || msgList.size() == 0) {
            return;
        }
        // 将信息加到消息列表中
        messages.addAll(msgList);
        // The full history takes every message before type filtering, so filterMessages() can
        // later rebuild the filtered view from it.
        List<UserMsgInfo> overdues;
        int trimCount = 0;
        int size = messages.size();
        // Trimming removes the oldest first: with 95 kept and 10 added, a size of 105 trims 5.
        // Their ids leave seenIds, so those ids are accepted again if resent. Clearing the subList
        // removes the entries from messages itself.
        if (size > MAX_HISTORY) {
            // trim the old messages
            trimCount = size - MAX_HISTORY;
            overdues = messages.subList(0, trimCount);
            for (UserMsgInfo msgInfo : overdues) {
                seenIds.remove(msgInfo.id);
            }
            overdues.clear();
        }
        Set<Integer> disabledSet = AppPreferences.getInstance().getLiveMsgTypes();
        // With disabled types, msgList itself is pruned in place, so both the caller's list and
        // the listener hold only allowed types.
        if (!disabledSet.isEmpty()) {
            // 有被屏蔽的类型，需要过滤
            Iterator<UserMsgInfo> iter = msgList.iterator();
            UserMsgInfo msgInfo;
            while (iter.hasNext()) {
                msgInfo = iter.next();
                if (disabledSet.contains(msgInfo.type)) {
                    // 过滤类型
                    iter.remove();
                }
            }

            // filteredMessages grows here only when some type is disabled. Otherwise it is left as
            // is, and the reported trim count is the one from messages.
            filteredMessages.addAll(msgList);
            size = filteredMessages.size();
            if (size > MAX_HISTORY) {
                // trim the old messages
                trimCount = size - MAX_HISTORY;
                overdues = filteredMessages.subList(0, trimCount);
                for (UserMsgInfo overdue : overdues) {
                    seenIds.remove(overdue.id);
                }
                overdues.clear();
            } else {
                trimCount = 0;
            }
        }
        // trimCount tells the listener how many old entries were removed from the list that this
        // batch joined.
        if (listener != null && msgList.size() > 0) {
            listener.onMessagesTrimmed(msgList, trimCount);
        }
    }

    @Override
    public void run() {
        // Each run sends one request; the reply, not this method, schedules the next run.
        if (polling) {
            ApiClient.getInstance().getChatHistory(roomId, breakpoint, pollCallback);
        }
    }

    public void setListener(BangListener listener) {
        this.listener = listener;
    }

    /**
     * 直播间数据变化的回调
     */
    public interface BangListener {
        /**
         * 礼物点数变化时回调
         *
         * @param totalPoint 获得的总点数
         * @param currentPoint 当前礼物分数
         * @param currentBang 当前已达到的成就
         * @param nextBang 下一个成就
         */
        void onPointsUpdated(int totalPoint, int currentPoint, BangInfo currentBang, BangInfo nextBang);

        /**
         * 添加一批信息，全量
         *
         * @param msgList 消息
         */
        void onMessagesAdded(List<UserMsgInfo> msgList);

        /**
         * 新增消息时回调，增量
         *
         * @param msgList 消息
         * @param trim 被裁剪的历史消息数目
         */
        void onMessagesTrimmed(List<UserMsgInfo> msgList, int trim);

        /**
         * 礼物成就变化时回调
         *
         * @param bangInfo 礼物成就信息
         * @param giftInfo 礼物信息
         */
        void onBangChanged(BangInfo bangInfo, List<GiftInfo> giftInfo);

        /**
         * bgItems 信息更新时回调
         *
         * @param bgInfo bgItems 中的信息
         */
        void onBgInfoChanged(LiveBgInfo bgInfo);
    }

    /**
     * 礼物成就系统用户信息
     */
    public static class RankedUser {
        public String avatarUrl;
        public String nickName;
        public long uid;
        /**
         * createdTime of this user's latest gift message; getRecentGifters() sorts by it.
         */
        public long lastGiftTime;
        /**
         * Sum of giftPoint over this user's gift messages since the last reset().
         */
        public int giftPoints;
    }

    /**
     * Holds the first bgItems entry of a reply, handed to onBgInfoChanged.
     */
    public static class LiveBgInfo {
        public long startPoint;
        public long endPoint;
        public long subscriberCount;
        public long onlineCount;
        public int type;
        public long currentPoint;
        public int level;
    }
}
