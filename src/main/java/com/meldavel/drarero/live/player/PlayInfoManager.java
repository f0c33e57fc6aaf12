package com.meldavel.drarero.live.player;

import com.meldavel.drarero.live.constants.CountStats;
import com.meldavel.drarero.live.constants.GamePlayerInfo;
import com.meldavel.drarero.live.constants.GetPlayUrlBean;
import com.meldavel.drarero.live.constants.GiftItem;
import com.meldavel.drarero.live.constants.GiftList;
import com.meldavel.drarero.live.constants.PlayUrl;
import com.meldavel.drarero.live.constants.PopupWebInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State of the room or video being played, shared by the player host and its fragments: room
 * data, play URLs, playback flags, queued gifts, popups and the recent chat messages.
 */
public class PlayInfoManager {
    /**
     * Most recent chat messages kept for a fragment that is rebuilt.
     */
    private static final int MAX_MESSAGES = 100;

    /**
     * Track JSON of the request that opened the room.
     */
    public String dataInfo;
    public String liveId;
    /**
     * Reconnects since the last successful start.
     */
    public int retryCount = 0;
    public GiftAnimTaskManager giftQueue = new GiftAnimTaskManager();
    /**
     * Lines with their sd/hd/shd URLs, shown in the definition popups.
     */
    public ArrayList<PlayUrl> playUrls = new ArrayList<>();
    /**
     * The play-URL answer of the server, listed by the settings sheet.
     */
    public GetPlayUrlBean playUrlBean;

    private GiftList roomData;
    private GamePlayerInfo playerInfo;
    private ArrayList<PlayUrl> videoInfo;
    private PlayUrl currentPlayUrl;
    private boolean video = false;
    private boolean prepared = false;
    private boolean playable = false;
    private boolean stopped = false;
    private boolean danmuOpen = true;
    private GiftItem tipItem;
    private CountStats countStats;
    private final HashMap<String, PopupWebInfo> popupWebInfos = new HashMap<>();
    private final ArrayList<Object> messages = new ArrayList<>();

    public GiftList getRoomData() {
        return roomData;
    }

    public void setGiftList(GiftList roomData) {
        this.roomData = roomData;
    }

    public GamePlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    public void setPlayerInfo(GamePlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    /**
     * The play URLs of an on-demand video; null for a live room.
     */
    public ArrayList<PlayUrl> getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(ArrayList<PlayUrl> videoInfo) {
        this.videoInfo = videoInfo;
    }

    public PlayUrl getCurrentPlayUrl() {
        return currentPlayUrl;
    }

    public void setCurrentPlayUrl(PlayUrl url) {
        currentPlayUrl = url;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isDanmuOpen() {
        return danmuOpen;
    }

    public GiftItem getTipItem() {
        return tipItem;
    }

    public void setCountStats(CountStats countStats) {
        this.countStats = countStats;
    }

    public void addPopupWebInfo(PopupWebInfo info) {
        if (info != null) {
            popupWebInfos.put(info.id, info);
        }
    }

    public void removePopupWebInfo(String id) {
        popupWebInfos.remove(id);
    }

    public HashMap<String, PopupWebInfo> getPopupWebInfos() {
        return popupWebInfos;
    }

    /**
     * Keeps the newest MAX_MESSAGES messages.
     */
    public void addMessages(ArrayList msgs) {
        if (msgs == null) {
            return;
        }
        messages.addAll(msgs);
        while (messages.size() > MAX_MESSAGES) {
            messages.remove(0);
        }
    }

    public ArrayList<Object> getMessages() {
        return messages;
    }

    public void release() {
        if (giftQueue != null) {
            giftQueue.clear();
        }
        popupWebInfos.clear();
        messages.clear();
        playUrls.clear();
        roomData = null;
        playerInfo = null;
        videoInfo = null;
        currentPlayUrl = null;
        prepared = false;
    }
}
