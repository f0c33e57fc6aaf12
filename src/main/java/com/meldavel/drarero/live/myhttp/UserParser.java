/*
 * Static parsers for account replies: login and user info, another user's profile card, follow
 * lists, avatar lists and nickname checks, each returning an ApiResponse with code, message and
 * data. The two parseUserInfo methods use get* calls inside a catch-all, so a missing or mistyped
 * required key ends parsing early and returns whatever was filled so far. The other methods use
 * opt* lookups with defaults. Both parseUserInfo methods write the rank point to PrefsManager, and
 * the login one also sets AppConstants.sEnableDebug and passes the data object to RecordManager.
 */
package com.meldavel.drarero.live.myhttp;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.ImageInfo;
import com.meldavel.drarero.live.constants.PlayRecord;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.constants.UserProfile;
import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.RecordManager;
import tv.miroro.zues.utils.LogUtils;

public class UserParser
{
    private static final String LOG_TAG = "Parser_User";
    /**
     * Chosen once in the static block; the two literals compared there differ, so the key is
     * "room".
     */
    private static final String ROOM_KEY;

    static
    {
        // Key of the room object in the login data, depending on the build flavor
        ROOM_KEY = "gp".equals("origin") ? "roomList" : "room";
    }

    /**
     * Parses a login or register reply, building data only when code is 0 and a data key exists. A
     * null argument, or a code that is not an int, throws inside the try and leaves code -1,
     * message "" and data null.
     */
    static public ApiResponse parseUserInfo(JSONObject userJsonObject, boolean newRegister)
    {
        UserInfo2 user = null;
        String msg = "";
        int code = -1;
        try
        {
            code = userJsonObject.getInt("code");
            // With a null default, message is null when the key is missing, unlike the "" the
            // other parsers use.
            msg = userJsonObject.optString("message",null);
            if (code == 0 && userJsonObject.has("data"))
            {
                // user is assigned before the nested reads, so if a later get* call throws, the
                // response still carries this partly filled object with code 0.
                user = new UserInfo2();
                JSONObject object = userJsonObject.getJSONObject("data");
                // Parsing also drives a global setting: AppConstants.sEnableDebug is rewritten on
                // every successful parse.
                boolean captcha = object.optBoolean("captcha");
                // The trace switch overrides the server's captcha flag
                if (AppConstants.sEnableTrace)
                {
                    AppConstants.sEnableDebug = AppConstants.sEnableTrace;
                }
                else
                {
                    AppConstants.sEnableDebug = captcha;
                }
                // Missing keys give "", false or 0 here rather than an error.
                user.token = object.optString("token");
                user.isFirst = object.optBoolean("isFirst");
                user.forceUpdateProfile = object.optInt("forceUpdateProfile");
                user.forcePhoneNumVerified = object.optBoolean("forcePhoneNumVerified");
                user.phoneNum = object.optString("phoneNum");
                user.isNewUser = object.optBoolean("isNewUser");
                if (object.has("suggestProfile"))
                {
                    // The first suggested profile is kept in suggestedProfile, where the complete-info
                    // screen reads it.
                    JSONArray suggestProfileObject = object.getJSONArray("suggestProfile");
                    if (suggestProfileObject != null)
                    {
                        // Each element becomes a UserMedal with nickname, avatar and gender, each
                        // "" when missing.
                        List<UserInfo2.UserMedal> suggestProfile = new ArrayList<UserInfo2.UserMedal>();
                        int size = suggestProfileObject.length();
                        JSONObject subObj = null;
                        for (int i = 0; i < size; i++)
                        {
                            // A non-object element makes this cast throw, which the outer catch
                            // turns into an early return with the user filled so far.
                            subObj = (JSONObject) suggestProfileObject.opt(i);
                            if (subObj != null)
                            {
                                UserInfo2.UserMedal umObj = new UserInfo2.UserMedal();
                                umObj.nickname = subObj.optString("nickname");
                                umObj.avatar = subObj.optString("avatar");
                                umObj.gender = subObj.optString("gender");
                                suggestProfile.add(umObj);
                            }

                        }
                        if (!suggestProfile.isEmpty())
                        {
                            user.suggestedProfile = suggestProfile.get(0);
                        }
                    }
                }

                if (object.has("snsList"))
                {
                    JSONArray userBadgeJSONArray = object.getJSONArray("snsList");
                    if (userBadgeJSONArray != null)
                    {
                        List<UserInfo2.UserBadge> userBadgeList = new ArrayList<UserInfo2.UserBadge>();
                        int size = userBadgeJSONArray.length();
                        JSONObject subObj = null;
                        for (int i = 0; i < size; i++)
                        {
                            subObj = (JSONObject) userBadgeJSONArray.opt(i);
                            if (subObj != null)
                            {
                                UserInfo2.UserBadge badge = new UserInfo2.UserBadge();
                                badge.snsUid = subObj.optString("snsUid");
                                badge.accessToken = subObj.optString("accessToken");
                                badge.source = subObj.optInt("source");
                                userBadgeList.add(badge);
                            }

                        }
                        // snsAccounts is set whenever snsList is an array, so an empty array gives
                        // an empty list, while a missing key leaves the field untouched.
                        user.snsAccounts = userBadgeList;
                    }
                }


                if (object.has("user"))
                {
                    JSONObject userObject = object.getJSONObject("user");
                    if (userObject != null)
                    {
                        // The user object's uid value is stored in coins as a long, 0 when
                        // missing.
                        user.coins = userObject.optLong("uid");
                        user.nickname = userObject.optString("nickname");
                        user.username = userObject.optString("username");
                        user.avatarUrl = userObject.optString("avatar");
                        user.gender = userObject.optString("gender");
                        user.bio = userObject.optString("signature");
                        user.hdAvatar = userObject.optString("hdAvatar");
                        user.age = userObject.optString("age");
                        if (userObject.has("rank"))
                        {
                            JSONObject rank = userObject.getJSONObject("rank");
                            if (rank.has("point"))
                            {
                                // The rank point is written to PrefsManager as a side effect of
                                // parsing; a rank that is not an object throws and ends the parse
                                // early.
                                PrefsManager.getInstance().setPoint(rank.getString("point"), null);
                            }
                        }
                    }
                }

                if (object.has("verifyInfo"))
                {
                    JSONObject digitalObject = object.getJSONObject("verifyInfo");
                    user.bankCard = digitalObject.optString("bankCard");
                    user.idCard = digitalObject.optString("idCard");
                    user.phone = digitalObject.optString("phone");
                }

                if (object.has("signTask") && object.has("signTask"))
                {
                    JSONObject signInObject = object.getJSONObject("signTask");
                    user.signDesc = signInObject.optString("desc");
                    // hasSigned is kept as the text "true" or "false", and is "false" when the key
                    // is missing.
                    user.hasSigned = signInObject.optBoolean("hasSigned") ? "true" : "false";
                    user.continuousDays = signInObject.optInt("continuousDays");
                }

                if (object.has(ROOM_KEY))
                {
                    // optJSONObject returns null when the value is not an object, and that null is
                    // passed to fillRoomInfo as is.
                    JSONObject roomObject = object.optJSONObject(ROOM_KEY);
                    RoomInfo roomInfo = new RoomInfo();
                    // subscribeCount comes from idolsCount on the data object itself, not from the
                    // room object, and is set before fillRoomInfo fills the rest.
                    roomInfo.subscribeCount = object.optLong("idolsCount");
                    RoomParser.fillRoomInfo(roomObject,roomInfo);
                    user.room = roomInfo;
                }
                // Reached only when every earlier step succeeded; RecordManager receives the whole
                // data object.
                RecordManager.getInstance().updateUserInfo(object);
            }

        } catch (Exception ex)
        {
        }
        ApiResponse<UserInfo2> response = new ApiResponse<UserInfo2>();
        response.data = user;
        response.code = code;
        response.message = msg;
        return response;
    }

    /**
     * Parses a user-info reply whose profile fields sit directly in the data object rather than
     * under a user key. It follows the same code and error rules as the login parser, but leaves
     * sEnableDebug and the room, sign-in and verify fields alone.
     */
    static public ApiResponse parseUserInfo(JSONObject userJsonObject) {
        UserInfo2 user = null;
        String msg = "";
        int code = -1;
        try {
            code = userJsonObject.getInt("code");
            msg = userJsonObject.optString("message",null);
            if (code == 0 && userJsonObject.has("data")) {
                user = new UserInfo2();
                JSONObject object = userJsonObject.getJSONObject("data");
                if (object.has("token"))
                {
                    // The token is read only when the key exists, leaving UserInfo2's default
                    // otherwise.
                    user.token = object.getString("token");
                }

                if (object.has("snsList"))
                {
                    JSONArray userBadgeJSONArray = object.getJSONArray("snsList");
                    if (userBadgeJSONArray != null) {
                        List<UserInfo2.UserBadge> userBadgeList = new ArrayList<UserInfo2.UserBadge>();
                        int size = userBadgeJSONArray.length();
                        JSONObject subObj = null;
                        for (int i = 0; i < size; i++)
                        {
                            subObj = (JSONObject) userBadgeJSONArray.opt(i);
                            if (subObj != null)
                            {
                                UserInfo2.UserBadge badge = new UserInfo2.UserBadge();
                                badge.snsUid = subObj.optString("snsUid");
                                badge.accessToken = subObj.optString("accessToken");
                                badge.source = subObj.optInt("source");
                                userBadgeList.add(badge);
                            }

                        }
                        user.snsAccounts = userBadgeList;
                    }

                }

                user.coins = object.optLong("uid");
                user.nickname = object.optString("nickname");
                user.username = object.optString("username");
                user.avatarUrl = object.optString("avatar");
                user.gender = object.optString("gender");
                // Only bio has an explicit default; the other optString calls already give "" for
                // missing keys.
                user.bio = object.optString("signature","");
                user.hdAvatar = object.optString("hdAvatar");
                user.age = object.optString("age");
                if (object.has("rank"))
                {
                    JSONObject rank = object.getJSONObject("rank");
                    if (rank.has("point"))
                    {
                        PrefsManager.getInstance().setPoint(rank.getString("point"), null);
                    }
                }
            }

        } catch (Exception ex) {

        }
        ApiResponse<UserInfo2> response = new ApiResponse<UserInfo2>();
        response.data = user;
        response.code = code;
        response.message = msg;
        return response;
    }

    /**
     * Builds a profile only when code is 0 and data is an object; otherwise data is null while
     * code and message are still returned.
     */
    static public ApiResponse parseUserProfile(JSONObject rootObj)
    {
        UserProfile profile = null;
        String message = "";
        int code = -1;
        if (rootObj != null)
        {
            code = rootObj.optInt("code", -1);
            message = rootObj.optString("message", "");

            JSONObject dataObj = rootObj.optJSONObject("data");
            if (code == 0 && dataObj != null)
            {
                profile = new UserProfile();
                // The top-level managerLevel defaults to "0". The meta block carries its own
                // managerLevel, which is kept separately in hisManageLevel.
                profile.myManageLevel = dataObj.optString("managerLevel", "0");
                JSONObject userCardInfo = dataObj.optJSONObject("userCardInfo");
                if (userCardInfo != null)
                {
                    profile.userId = userCardInfo.optString("uid", "");
                    profile.avatar = userCardInfo.optString("avatar", "");
                    profile.nickname = userCardInfo.optString("nickname", "");
                    // gender defaults to "male" when missing, unlike the other card fields, which
                    // default to "".
                    profile.gender = userCardInfo.optString("gender", "male");
                    profile.signature = userCardInfo.optString("signature", "");
                    JSONObject meta = userCardInfo.optJSONObject("meta");
                    if (meta != null)
                    {
                        profile.roomId = meta.optString("roomId", "");
                        // Counts default to 0 and flags to false when meta is present but lacks
                        // them; without meta they keep UserProfile's defaults.
                        profile.fansCount = meta.optLong("fansCount", 0);
                        profile.subscriberCount = meta.optLong("idolsCount", 0);
                        profile.timeLineCount = meta.optLong("timelineCount", 0);
                        profile.isSubscribed = meta.optBoolean("isSubscribed", false);
                        profile.giftPointCount = meta.optLong("giftPointCount", 0);
                        profile.bangCount = meta.optLong("bangCount", 0);
                        profile.videoCount = meta.optLong("videoCount", 0);
                        // With no default, a missing meta managerLevel gives "", while the
                        // top-level one gives "0".
                        profile.hisManageLevel = meta.optString("managerLevel");
                        // The professional flag is exposed as isAuthenticated.
                        profile.isAuthenticated = meta.optBoolean("professional", false);
                        profile.isBanned = meta.optBoolean("isBanned", false);
                    }

                }
            }
        }

        ApiResponse<UserProfile> apiResponse = new ApiResponse<>();
        apiResponse.data = profile;
        apiResponse.code = code;
        apiResponse.message = message;
        return apiResponse;
    }

    /**
     * Returns follow records with the paging breakpoint in tag and the server's count in total.
     * data is null unless code is 0 and items is an array; an empty array gives an empty list.
     */
    public static ApiResponse parseFollowList(JSONObject rootObj)
    {
        int totalCount = 0;
        int code = -1;
        String message = "";
        String breakpoint = "";
        List<PlayRecord> list = null;
        if (rootObj != null)
        {
            code = rootObj.optInt("code", -1);
            message = rootObj.optString("message", "");

            JSONObject dataObj = rootObj.optJSONObject("data");
            if (code == 0 && dataObj != null)
            {
                breakpoint = dataObj.optString("breakpoint", "");
                // count defaults to 0 and comes from the server, so it need not match the number
                // of records parsed.
                totalCount = dataObj.optInt("count", 0);
                JSONArray array = dataObj.optJSONArray("items");
                if (array != null)
                {
                    list = new ArrayList<>();
                    for (int i = 0, n = array.length(); i < n; i++)
                    {
                        // A record is made for every index, but only those with an object entry
                        // are added, so null entries are dropped.
                        PlayRecord record = new PlayRecord();
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null)
                        {
                            record.uid = obj.optString("uid", "");
                            // Keys map to fields as written: nickname goes to cover and avatar to
                            // title.
                            record.cover = obj.optString("nickname", "");
                            record.title = obj.optString("avatar", "");
                            record.gender = obj.optString("gender", "");
                            record.signature = obj.optString("signature", "");
                            // isPinned is true only when professional is the integer 1; a missing
                            // key gives 0 and false.
                            record.isPinned = obj.optInt("professional", 0) == 1;
                            JSONObject meta = obj.optJSONObject("meta");
                            if (meta != null)
                            {
                                record.time = meta.optLong("subscriberTime", 0);
                                record.isLive = meta.optBoolean("isLive", false);
                                // subscribeState is 2 for a mutual follow and 0 otherwise; without
                                // meta, time, isLive and subscribeState keep PlayRecord's
                                // defaults.
                                record.subscribeState = meta.optBoolean("mutual", false) ? 2 : 0;
                            }
                            list.add(record);
                        }
                    }

                }

            }
        }

        ApiResponse<List<PlayRecord>> apiResponse = new ApiResponse<>();
        apiResponse.data = list;
        apiResponse.code = code;
        apiResponse.message = message;
        apiResponse.tag = breakpoint;
        apiResponse.total = totalCount;
        return apiResponse;
    }

    /**
     * Logs the raw reply at debug level, then returns an image list that is never null and stays
     * empty unless code is 0 and data is an array.
     */
    public static ApiResponse parseUserAvatarList(JSONObject json)
    {
        LogUtils.debugFormat(LOG_TAG, "%s%s", "parseUserAvatarList:", json);
        int code = -1;
        String message = "";
        List<ImageInfo> lis = new ArrayList<>();
        if (json != null)
        {
            code = json.optInt("code", -1);
            message = json.optString("message", "");
            // data is read as an array here, not an object, so a data object is ignored.
            JSONArray array = json.optJSONArray("data");
            if (array != null && code == 0)
            {
                for (int i = 0, n = array.length(); i < n; i++)
                {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null)
                    {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.uid = obj.optString("uid", "");
                        // the avatar screens read the id from avatarId and the picture from avatarUrl
                        imageInfo.avatarId = imageInfo.id = obj.optString("id", "");
                        imageInfo.avatarUrl = imageInfo.url = obj.optString("avatar", "");
                        lis.add(imageInfo);
                    }
                }
            }
        }

        ApiResponse<List<ImageInfo>> apiResponse = new ApiResponse<>();
        apiResponse.data = lis;
        apiResponse.code = code;
        apiResponse.message = message;
        return apiResponse;
    }

    /**
     * Returns the suggested nicknames as data and the checkResult string in extra, which is "0"
     * when data or the key is missing. Suggestions are read whatever the code is.
     */
    public static ApiResponse parseCheckNickName(JSONObject json)
    {
        LogUtils.debug("Parser_User", "parseCheckNickName: " + json);
        int code = -1;
        String result = "0";
        String message = "";
        List<String> lis = new ArrayList<>();
        if (json != null)
        {
            code = json.optInt("code", -1);
            message = json.optString("message", "");
            JSONObject data = json.optJSONObject("data");
            if (data != null)
            {
                result = data.optString("checkResult", "0");
                JSONArray suggest = data.optJSONArray("suggestList");
                if (suggest != null && suggest.length() > 0)
                {
                    for (int i = 0, n = suggest.length(); i < n; i++)
                    {
                        // Each suggestion keeps its array order.
                        lis.add(suggest.optString(i));
                    }
                }
            }
        }

        ApiResponse<List<String>> apiResponse = new ApiResponse<>();
        apiResponse.code = code;
        apiResponse.data = lis;
        apiResponse.extra = result;
        apiResponse.message = message;
        return apiResponse;
    }
}
