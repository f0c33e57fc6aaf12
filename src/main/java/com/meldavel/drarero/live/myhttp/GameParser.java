/*
 * Turns the JSON responses for a game zone page and a game video's player page into model objects
 * wrapped in an ApiResponse. A package-private helper also reads one game tab and its sub-tabs.
 * Both public methods start with code -1 and message "", and build a model only when code is 0 and
 * a "data" key exists, so any error code gives null data. Nested lists such as banners, panels and
 * labels go to LiveApiParser, and a category goes to DynamicsParser. If an exception is thrown
 * partway through, the partly filled model is still returned in the response.
 */
package com.meldavel.drarero.live.myhttp;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GamePlayerInfo;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.GameZoneItem;
import com.meldavel.drarero.live.constants.GiftInfo2;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.constants.TabMeta;
import com.meldavel.drarero.live.constants.TimelineLabel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class GameParser {
    private static final String TAG = "Parser_GameZoom";

    /**
     * A null result skips parsing and returns code -1 with null data. Code is read with getInt, so
     * a missing or non-numeric code throws before message is read; the catch then leaves code at
     * -1 and message empty.
     */
    public static ApiResponse parseGameZone(JSONObject result) {

        int code = -1;
        String message = "";
        GameZoneItem info = null;

        if (result != null) {
            try {
                code = result.getInt("code");
                message = result.optString("message");
                // A nonzero code, for example 1, still reaches the response together with its
                // message, but info stays null.
                if (code == 0 && result.has("data")) {
                    info = new GameZoneItem();
                    JSONObject data = result.getJSONObject("data");
                    // A missing libaoUrl leaves giftUrl as an empty string, not null.
                    String url = data.optString("libaoUrl", "");
                    info.giftUrl = url;
                    if (data.has("gameZone")) {
                        JSONObject zoom = data.getJSONObject("gameZone");
                        if (zoom != null) {
                            info.gameId = zoom.optString("gameId");
                            info.gameName = zoom.optString("name");
                            info.name = zoom.optString("caterotyName");
                            info.cover = zoom.optString("poster");
                            info.gameIcon = zoom.optString("icon");
                            info.size = zoom.optString("size");
                            // Unlike the optString reads around it, getString throws when
                            // detailUrl is missing. Parsing then stops in the catch: giftUrl and
                            // the game fields above are kept, but room, banner and panels are
                            // never read.
                            info.link = zoom.getString("detailUrl");
                            info.downloadUrl = zoom.optString("downloadUrl");
                            info.packageName = zoom.optString("packageName");
                            info.downloadType = zoom.optString("dowloadType");
                        }
                    }
                    // Without "room" these fields keep their defaults. A room without "creator"
                    // gets an empty hostNickname.
                    if (data.has("room")) {
                        JSONObject room = data.getJSONObject("room");
                        info.roomId = room.optString("id", "");
                        info.roomName = room.optString("name", "");
                        info.subscriberCount = room.optLong("subscriberCount", 0);
                        if (room.has("creator")) {
                            JSONObject creator = room.getJSONObject("creator");
                            info.hostNickname = creator.optString("nickname", "");
                        } else {
                            info.hostNickname = "";
                        }
                    }
                    if (data.has("banner")) {
                        JSONObject bannerData = data.getJSONObject("banner");
                        // Each banner entry is converted by LiveApiParser.parseListItem, and
                        // entries for which it returns null are dropped. A navItemList of 3
                        // entries with one null result therefore adds only 2 items.
                        if (bannerData.has("navItemList")) {
                            JSONArray bannerArray = bannerData.getJSONArray("navItemList");
                            int size = bannerArray.length();
                            for (int j = 0; j < size; j++) {
                                JSONObject bannerObject = bannerArray.getJSONObject(j);
                                ListItem bi = LiveApiParser.parseListItem(bannerObject);
                                if (bi != null) {
                                    info.items.add(bi);
                                }
                            }
                        }
                    }
                    // optJSONArray returns null for a missing panels key or a value that is not an
                    // array, and panels is then left as constructed.
                    JSONArray panels = data.optJSONArray("panels");
                    if (panels != null) {
                        ArrayList<PannelItem> mPannelItems = LiveApiParser.parsePannelItems(panels);
                        info.panels.addAll(mPannelItems);
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // The response is built on every path, including a null result and a caught JSONException.
        ApiResponse response = new ApiResponse();
        response.data = info;
        response.code = code;
        response.message = message;
        return response;
    }

    /**
     * There is no null check on result: a null result throws NullPointerException inside the try,
     * the broad catch swallows it, and the response carries code -1 and null data. Because code is
     * read with optInt, a missing code gives -1 rather than an exception.
     */
    public static ApiResponse parseGamePlayerInfo(JSONObject result) {
        int code = -1;
        String message = "";
        GamePlayerInfo info = null;
        try {
            code = result.optInt("code", -1);
            message = result.optString("message");
            if (code == 0 && result.has("data")) {
                info = new GamePlayerInfo();
                JSONObject data = result.getJSONObject("data");
                info.isSubscribed = data.optBoolean("isSubscribe");
                info.isLiked = data.optBoolean("hasUp", false);
                info.fansCount = data.optString("fansNum");
                info.roomId =data.optString("roomId");
                if (data.has("shareInfo")) {
                    JSONObject shareJson = data.getJSONObject("shareInfo");
                    info.shareInfo = LiveApiParser.parseShareInfo(shareJson);
                }
                // The gift object is fully filled before it is assigned, so a "gift" value that is
                // not an object throws at getJSONObject and leaves info.gift unset.
                if (data.has("gift")) {
                    GiftInfo2 extraInfo = new GiftInfo2();
                    JSONObject giftJson = data.getJSONObject("gift");
                    extraInfo.id = giftJson.optInt("id");
                    extraInfo.name = giftJson.optString("name");
                    extraInfo.desc = giftJson.optString("desc");
                    extraInfo.icon = giftJson.optString("icon");
                    extraInfo.point = giftJson.optInt("point");
                    info.gift = extraInfo;
                }
                if (data.has("video")) {
                    JSONObject videoJson = data.getJSONObject("video");
                    info.likeCount = videoJson.optString("upCount", "");
                    info.createTime = videoJson.optLong("createdTime", 0);
                    info.giftCount = videoJson.optString("giftCount");
                    info.videoId = videoJson.optString("videoId");
                    info.playerId = videoJson.optString("lineId");
                    info.description = videoJson.optString("desc");
                    info.playCount = videoJson.optString("playCount");
                    info.commentCount = videoJson.optString("commentCount");
                    info.screenshot = videoJson.optString("screenshot");
                    info.gameId = videoJson.optString("gameId");
                    info.videoTitle = videoJson.optString("name");
                    final JSONObject category = videoJson.optJSONObject("category");
                    if (category != null) {
                        info.category = DynamicsParser.parseCategory(category);
                    }
                    //decode labels
                    final JSONArray labelArray = videoJson.optJSONArray("lable");
                    // A missing or empty lable array leaves labels as constructed. Otherwise the
                    // labels keep the array's order.
                    if (labelArray != null && labelArray.length() > 0) {
                        TimelineLabel label;
                        final int size = labelArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject labelJson = labelArray.getJSONObject(i);
                            if (labelJson != null) {
                                label = LiveApiParser.parseTimelineLabel(labelJson);
                                info.labels.add(label);
                            }
                        }
                    }
                    if (videoJson.has("creator")) {
                        JSONObject creatorJson = videoJson.getJSONObject("creator");
                        info.creatorUid = creatorJson.optString("uid");
                        info.creatorNickname = creatorJson.optString("nickname");
                        info.creatorAvatar = creatorJson.optString("avatar");
                        info.creatorGender = creatorJson.optString("gender");
                        // creatorPoint is only set when the creator carries a rank object;
                        // otherwise it keeps its default.
                        if (creatorJson.has("rank")) {
                            JSONObject rankJson = creatorJson.getJSONObject("rank");
                            info.creatorPoint = rankJson.optString("point");
                        }
                        // Only the value 1 sets isProfessional. A missing key or any other number gives
                        // false.
                        info.isProfessional = creatorJson.optInt("professional", 0) == 1;
                    }
                }
            }
        } catch (Exception e) {
        }

        // Any exception in the block above is swallowed, so data may hold only the fields set
        // before the failure.
        ApiResponse response = new ApiResponse();
        response.data = info;
        response.code = code;
        response.message = message;
        return response;
    }

    /**
     * Maps keys crosswise: id goes to name, name to title, targetKey to id. For each meta entry,
     * targetKey goes to name and name to icon. A JSONException, such as a meta value that is not
     * an array or an element that is not an object, returns null instead of a partial tab. A null
     * json throws NullPointerException, which this method does not catch.
     */
    static GameTabItem parseGameTab(JSONObject json) {
        GameTabItem info = new GameTabItem();
        try {
            info.name = json.optString("id");
            info.title = json.optString("name");
            info.id = json.optString("targetKey");
            info.icon = json.optString("icon");
            if (json.has("meta")) {
                JSONArray jsonArray = json.getJSONArray("meta");
                if (jsonArray != null) {
                    TabMeta item;
                    JSONObject obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        item = new TabMeta();
                        obj = jsonArray.getJSONObject(i);
                        item.name = obj.optString("targetKey");
                        item.icon = obj.optString("name");
                        // subTabs is created on the first meta entry, so it stays null when meta
                        // is absent or empty.
                        if (info.subTabs == null) {
                            info.subTabs = new ArrayList<>();
                        }
                        info.subTabs.add(item);
                    }
                }
            }
            return info;
        } catch (JSONException e) {
        }
        return null;
    }
}
