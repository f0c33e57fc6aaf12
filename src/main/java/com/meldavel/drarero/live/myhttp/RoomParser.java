/*
 * Builds the data shown for a live host's room and profile from JSON replies, plus a video info
 * object with duration and watermark state. parseRoomWithFlag is the main path. It fills a
 * GiftList: its roomInfo collects user, avatar, game, tag, count, timeline image, billboard, event
 * and pocket data, and its own fields hold gifts, medal and rich image URLs, and level tags. It
 * calls fillRoomInfo for the nested room object and parsePockets for the pocket array.
 * fillRoomInfo runs after the top-level user fields and counts are set, so values from the room
 * replace several of them. parseRoom, parseRoomWithFlag and parseVideoPreInfo return an
 * ApiResponse; the two helpers return or fill objects directly.
 */
package com.meldavel.drarero.live.myhttp;

import android.text.TextUtils;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GiftInfo2;
import com.meldavel.drarero.live.constants.GiftList;
import com.meldavel.drarero.live.constants.ImageInfo;
import com.meldavel.drarero.live.constants.PokectInfo;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.constants.SimpleTag;
import com.meldavel.drarero.live.constants.VideoPreInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class RoomParser {
    private static final String TAG = "Parser_Room";

    /**
     * Same as parseRoomWithFlag with the flag set to true.
     */
    public static ApiResponse parseRoom(String listName, JSONObject res) {
        return parseRoomWithFlag(listName, res, true);
    }

    /**
     * optInt reads the code, so a missing code gives -1 instead of an exception. The GiftList is
     * created only when code is 0 and data exists; otherwise the response data is null. An
     * exception inside the data block stops parsing there and returns the partly filled GiftList
     * with code 0. Only a failure outside it, such as a null res, resets code to -1 and the
     * message to empty.
     */
    public static ApiResponse parseRoomWithFlag(String listName, JSONObject res, boolean flag) {
        GiftList resultObj = null;
        int code = -1;
        String returnMessage = "";
        try {

            code = res.optInt("code", -1);
            returnMessage = res.optString("message", "");

            ArrayList<PokectInfo> pockets = null;
            if (code == 0 && res.has("data")) {
                resultObj = new GiftList();
                try {
                    JSONObject result = res.getJSONObject("data");
                    JSONObject shareObj = result.optJSONObject("shareInfo");

                    if (shareObj != null) {
                        resultObj.roomInfo.shareInfo = LiveApiParser.parseShareInfo(shareObj);
                    }

                    // Owner fields from the top-level user are set here, but fillRoomInfo below
                    // overwrites them when the room has a creator object.
                    JSONObject user = result.optJSONObject("user");
                    if (user != null) {
                        resultObj.roomInfo.ownerId = user.optString("uid", "");
                        resultObj.roomInfo.hostNickname = user.optString("nickname", "");
                        // the space and profile screens show this copy of the nickname
                        resultObj.roomInfo.nickname = resultObj.roomInfo.hostNickname;
                        resultObj.roomInfo.hostAvatar = user.optString("avatar", "");
                        resultObj.roomInfo.gender = user.optString("gender", "");
                        resultObj.roomInfo.signature = user.optString("signature");
                        // the space shows this copy of the signature
                        resultObj.roomInfo.displaySignature = resultObj.roomInfo.signature;
                        resultObj.roomInfo.professional = user.optInt("professional", 0);
                    }

                    JSONArray avatarList = result.optJSONArray("avatarList");
                    if (!StringUtils.isEmpty(avatarList)) {
                        for (int index = 0; index < avatarList.length(); index++) {
                            // optJSONObject gives null for a non-object entry, which is skipped
                            // instead of ending the loop.
                            JSONObject avatar = avatarList.optJSONObject(index);
                            if (avatar != null) {
                                ImageInfo ii = new ImageInfo();
                                ii.uid = avatar.optString("uid", "");
                                // the avatar screens read roomInfo.images: the id from avatarId, the picture from avatarUrl
                                ii.avatarUrl = ii.url = avatar.optString("avatar", "");
                                ii.avatarId = ii.id = avatar.optString("id", "");
                                resultObj.roomInfo.images.add(ii);
                            }
                        }
                    }
                    JSONArray likedGames = result.optJSONArray("likedGameList");
                    if (likedGames != null && likedGames.length() > 0) {
                        for (int i = 0; i < likedGames.length(); i++) {
                            JSONObject likedGame = likedGames.optJSONObject(i);
                            if (likedGame != null) {
                                RoomInfo.SimpleGameInfo sgi = new RoomInfo.SimpleGameInfo();
                                sgi.gameName = likedGame.optString("name", "");
                                sgi.gameIcon = likedGame.optString("icon", "");
                                resultObj.roomInfo.likedGames.add(sgi);
                            }
                        }
                    }

                    JSONArray tags = result.optJSONArray("tagList");
                    if (!StringUtils.isEmpty(tags)) {
                        for (int index = 0; index < tags.length(); index++) {
                            JSONObject tag = tags.optJSONObject(index);
                            if (tag != null) {
                                // Only tag names are kept; a tag object without tagName adds an
                                // empty string.
                                resultObj.roomInfo.tags.add(tag.optString("tagName", ""));
                            }
                        }
                    }

                    // When the reply has a room object, fillRoomInfo later sets isLiving again
                    // from its liveStatus and replaces fansCount with its subscriberCount, or 0 if
                    // that key is absent.
                    resultObj.roomInfo.isLiving = result.optBoolean("isOnline", false);
                    resultObj.roomInfo.isFollowed = result.optBoolean("isSubscribed", false);
                    resultObj.roomInfo.fansCount = result.optInt("fansCount");
                    resultObj.roomInfo.subscribeCount = result.optLong("idolsCount", 0);
                    resultObj.roomInfo.roomManagerCount = result.optInt("roomManagerCount", 0);
                    resultObj.roomInfo.videoCount = result.optInt("videoCount", 0);
                    resultObj.roomInfo.bangCount = result.optLong("bangCount", 0);

                    resultObj.roomInfo.giftPointCount = result.optLong("giftPointCount", 0);
                    // Guarded by has, so without the key RoomInfo keeps its existing videoDuration
                    // rather than being set to 0.
                    if (result.has("videoDuration")) {
                        resultObj.roomInfo.videoDuration = result.optInt("videoDuration");
                    }

                    resultObj.roomInfo.timelineCount = result.optLong("timelineCount", 0);

                    JSONArray timelineImgList = result.optJSONArray("timelineImgList");
                    if (timelineImgList != null && timelineImgList.length() > 0) {
                        for (int i = 0; i < timelineImgList.length(); i++) {
                            JSONObject item = timelineImgList.optJSONObject(i);
                            if (item != null) {
                                RoomInfo.TimelineImage ti = new RoomInfo.TimelineImage();
                                // A missing thumbnail or bigThumbnail leaves an empty string
                                // rather than null.
                                ti.imageUrl = item.optString("thumbnail", "");
                                ti.bigThumbnail = item.optString("bigThumbnail", "");
                                resultObj.roomInfo.timelineImages.add(ti);
                            }
                        }
                    }

                    resultObj.roomInfo.groupCount = result.optInt("groupCount", 0);

                    // group entries are read but not used
                    JSONArray groupList = result.optJSONArray("groupList");
                    if (groupList != null && groupList.length() > 0) {
                        for (int i = 0; i < groupList.length(); i++) {
                            groupList.optJSONObject(i);
                        }
                    }

                    JSONArray bangList = result.optJSONArray("roomGiftBillboardList");
                    if (bangList != null && bangList.length() > 0) {
                        for (int i = 0; i < bangList.length(); i++) {
                            JSONObject item = bangList.optJSONObject(i);
                            if (item != null) {
                                JSONObject o = item.optJSONObject("user");
                                if (o != null) {
                                    // Only billboard entries with a user object contribute, so
                                    // billboardAvatars can be shorter than the billboard list.
                                    String url = o.optString("avatar", "");
                                    resultObj.roomInfo.billboardAvatars.add(url);
                                }
                            }
                        }
                    }

                    // getJSONObject throws when room is not an object, which ends the data block;
                    // systemAnnouncement, pockets, gifts and every list after them then keep their
                    // defaults.
                    if (result.has("room")) {
                        JSONObject room = result.getJSONObject("room");
                        fillRoomInfo(room, resultObj.roomInfo);
                    }
                    resultObj.roomInfo.systemAnnouncement = result.optString(
                            "systemAnnouncement", "");

                    // parsePockets catches its own errors, so a bad pocket array yields an empty
                    // or partial list without ending this parse.
                    pockets=parsePockets(result);
                    resultObj.roomInfo.pockets=pockets;
                    if (result.has("eventInfo")) {
                        JSONObject eventObj = result.getJSONObject("eventInfo");
                        if(eventObj!=null){
                            resultObj.roomInfo.eventUrl = eventObj.optString("url");
                            resultObj.roomInfo.eventNotify = eventObj.optInt("notify");

                        }
                    }
                    if (result.has("coopGameInfo")) {
                        JSONObject gameObj = result.getJSONObject("coopGameInfo");
                        if(gameObj!=null){
                            resultObj.roomInfo.coopGameUrl = gameObj.optString("url");
                            resultObj.roomInfo.coopGameNotify = gameObj.optInt("notify");

                        }
                    }
                    // A gift whose keys are missing gets id and point -1 and a null icon and name.
                    // A non-object entry makes optJSONObject return null and the next call throws,
                    // which ends the data block with the gifts added so far.
                    if (result.has("giftList")) {
                        JSONArray items = result.getJSONArray("giftList");
                        int length = items.length();
                        for (int i = 0; i < length; i++) {
                            GiftInfo2 gift = new GiftInfo2();
                            JSONObject obj = items.optJSONObject(i);
                            gift.id = obj.optInt("id", -1);
                            gift.point = obj.optInt("point", -1);
                            gift.icon = obj.optString("icon", null);
                            gift.name = obj.optString("name", null);
                            gift.desc = obj.optString("desc");
                            gift.background = obj.optString("background");

                            resultObj.gifts.add(gift);
                        }
                    }
                    // Combo settings are joined to gifts by id, so giftList must be parsed first.
                    // An entry whose giftId matches no gift is ignored, and the break means only
                    // the first gift with a matching id is updated.
                    if (result.has("giftComboList")) {
                        JSONArray items = result.getJSONArray("giftComboList");
                        if (items != null && items.length() > 0) {
                            if (resultObj.gifts != null) {
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject obj = items.optJSONObject(i);
                                    if (obj != null && obj.has("giftId")) {
                                        int giftId = obj.optInt("giftId", -1);
                                        for (int j = 0; j < resultObj.gifts.size(); j++) {
                                            if (giftId == resultObj.gifts.get(j).id) {
                                                if (obj.has("duration")) {
                                                    // duration is read in seconds and stored in
                                                    // milliseconds: a duration of 5 gives 5000. The
                                                    // default of 3 applies only when the key is present
                                                    // but not numeric, giving 3000.
                                                    resultObj.gifts.get(j).comboDuration = obj.optInt("duration", 3) * 1000;
                                                }
                                                if (obj.has("background")) {
                                                    resultObj.gifts.get(j).comboBackground = obj.optString("background", "");
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (result.has("medalList")) {
                        JSONArray items = result.getJSONArray("medalList");
                        int length = items.length();
                        if (resultObj.medals == null) {
                            resultObj.medals = new ArrayList<String>();
                        }
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = items.optJSONObject(i);
                            String url = obj.optString("url");
                            resultObj.medals.add(url);
                        }
                    }

                    // Rich image URLs go into the same medals list, after any medal URLs, so one
                    // list holds both.
                    if (result.has("richImageList")) {
                        JSONArray items = result.getJSONArray("richImageList");
                        int length = items.length();
                        if (resultObj.medals == null) {
                            resultObj.medals = new ArrayList<String>();
                        }
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = items.optJSONObject(i);
                            String url = obj.optString("url");
                            resultObj.medals.add(url);
                        }
                    }
                    if (result.has("bangList")) {
                        JSONArray items = result.getJSONArray("bangList");
                        int length = items.length();
                        if (resultObj.bangTags == null) {
                            resultObj.bangTags = new HashMap<Integer, SimpleTag>();
                        }

                        for (int i = 0; i < length; i++) {
                            SimpleTag tag = new SimpleTag();
                            JSONObject obj = items.optJSONObject(i);
                            tag.url = obj.optString("icon");
                            tag.level = obj.optInt("level");
                            tag.title = obj.optString("name");
                            // The map is keyed by level, so two entries with the same level keep
                            // only the later one, and a missing level maps to key 0.
                            resultObj.bangTags.put(tag.level, tag);
                        }
                    }


                } catch (Exception e) {
                    // keep what was parsed so far
                }

            }


        } catch (Exception e) {
            code = -1;
            returnMessage = "";
        }
        ApiResponse response = new ApiResponse();
        response.data = resultObj;
        response.code = code;
        response.message = returnMessage;

        return response;

    }

    /**
     * Returns a new list built from result.pocket. Non-object entries are skipped, and so is any
     * pocket whose type is null or empty; optString gives an empty string for a missing type, so
     * such pockets are dropped. Without a pocket key the list is empty. An exception, such as
     * pocket not being an array, is printed, and the pockets collected so far are returned.
     */
    public static ArrayList<PokectInfo> parsePockets(JSONObject result) {
        ArrayList<PokectInfo> infos = new ArrayList<>();
        try {
            if (result.has("pocket")) {
                JSONArray pockets = result.getJSONArray("pocket");
                int len = pockets.length();
                for (int i = 0; i < len; i++) {
                    JSONObject pk = pockets.optJSONObject(i);
                    if (pk != null) {
                        PokectInfo pi = new PokectInfo();

                        pi.background = pk.optString("primaryBackground");
                        pi.type = pk.optString("type");
                        pi.primaryKey = pk.optString("primaryKey");
                        pi.name = pk.optString("primaryName");
                        pi.icon = pk.optString("primaryIcon");
                        pi.count = pk.optInt("count");
                        if (!TextUtils.isEmpty(pi.type)) {
                            infos.add(pi);
                        }
                    }
                }
            }

        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return infos;
    }


    /**
     * Copies room fields into rr, overwriting what is there. Each field read with a default is
     * reset to that default when its key is missing, so calling this after other parsing replaces
     * those values. The owner fields change only when creator is an object. There is no catch
     * here, so an exception reaches the caller; in parseRoomWithFlag the data block's handler
     * catches it.
     */
    public static void fillRoomInfo(JSONObject room, RoomInfo rr) {
        rr.roomDesc = room.optString("id", "");
        rr.professional = room.optInt("professional", 0);
        rr.roomTitle = room.optString("id", "");
        rr.roomName = room.optString("name", "");
        rr.announcement = room.optString("announcement", "");
        rr.fansCount = room.optInt("subscriberCount", 0);

        rr.pushFlag = room.optBoolean("pushFlag", false);
        rr.lastLiveTime = room.optLong("lastLiveTime", 0l);
        rr.lastLiveTimeDesc = room.optString("lastLiveTimeDesc", "");

        rr.desc = room.optString("desc", "");
        rr.country = room.optString("country", "");
        JSONObject user = room.optJSONObject("creator");
        if (user != null) {
            rr.ownerId = user.optString("uid", "");
            rr.hostNickname = user.optString("nickname", "");
            rr.nickname = rr.hostNickname;
            rr.hostAvatar = user.optString("avatar", "");
            rr.gender = user.optString("gender", "");
            rr.signature = user.optString("signature");
            if (user.has("meta")) {
                JSONObject temp = user.optJSONObject("meta");
                if (temp.has("facebook_ext")) {
                    rr.facebookName = temp.optJSONObject("facebook_ext").optString("name");
                }
            }
        }
        // isLiving is true only when liveStatus is present and is an object; otherwise it is set
        // to false, so a previous value never survives this call.
        if (room.has("liveStatus")) {
            JSONObject status = room.optJSONObject("liveStatus");
            if (status != null) {
                rr.isLiving = true;
                rr.onlineCount = status.optInt("onlineCount", 0);
                rr.screenshot = status.optString("screenshot", "");
                // The two constant strings never match, so the game is read from the localeGame
                // key.
                JSONObject game = status.optJSONObject("gp".equals("miroro") ? "game" : "localeGame");
                if (game != null) {
                    rr.gameId = game.optString("id", "");
                    rr.gameName = game.optString("name", "");
                    rr.gameLocaleStr = game.optString("localeStr", "");
                }
            } else {
                rr.isLiving = false;
            }
        } else {
            rr.isLiving = false;
        }

    }

    /**
     * Has no try block and uses only opt methods, which return defaults instead of throwing. A
     * null respObj gives code -1 and null data. A reply without a data object keeps its code and
     * message but returns null data, even when code is 0. A missing videoDuration or
     * watermarkState becomes 0.
     */
    public static ApiResponse parseVideoPreInfo(JSONObject respObj) {

        VideoPreInfo resultObj = null;
        int code = -1;
        String returnMessage = "";

        if (respObj != null) {
            code = respObj.optInt("code", -1);
            returnMessage = respObj.optString("message", "");
            JSONObject data = respObj.optJSONObject("data");
            if (data != null) {
                VideoPreInfo vi = new VideoPreInfo();
                vi.videoDuration = data.optInt("videoDuration");
                vi.watermarkState = data.optInt("watermarkState");
                resultObj = vi;
            }
        }
        ApiResponse response = new ApiResponse();
        response.data = resultObj;
        response.code = code;
        response.message = returnMessage;

        return response;

    }

}
