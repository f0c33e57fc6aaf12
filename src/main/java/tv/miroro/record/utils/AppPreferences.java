package tv.miroro.record.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.miroro.record.RecordManager;
import tv.miroro.zues.utils.StringUtils;

/**
 * The record module's preferences. The signed-in user's data lives in the "user_info" file (the one
 * the app reads the room id from) and is wiped by clearAll; shared settings such as the country live
 * in the app's own prefs file.
 */
public class AppPreferences {
    private static final String REST_TIME_AND_LEFT = "rest_time_and_left";
    private static final String LIVE_COUNT = "live_count";
    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_NAME = "category_name";

    private static final AppPreferences instance = new AppPreferences();

    public static AppPreferences getInstance() {
        return instance;
    }

    private SharedPreferences user() {
        return RecordManager.getInstance().getApplication().getSharedPreferences(RecordConstants.USER_INFO, Context.MODE_PRIVATE);
    }

    private SharedPreferences settings() {
        return RecordManager.getInstance().getApplication().getSharedPreferences(RecordConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the user and room of a user-info reply ({"user": {...}, "room": {...}, "token": ...}).
     */
    public void updateFromJson(JSONObject response) {
        SharedPreferences.Editor editor = user().edit();
        JSONObject user = response.optJSONObject("user");
        if (user != null) {
            if (user.has("uid")) {
                editor.putString(RecordConstants.UID, user.optString("uid"));
            }
            editor.putString(RecordConstants.NICKNAME, user.optString("nickname"));
            editor.putString(RecordConstants.AVATAR, user.optString("avatar"));
            editor.putString(RecordConstants.GENDER, user.optString("gender"));
            if (user.has(RecordConstants.AUTH_TYPE)) {
                editor.putInt(RecordConstants.AUTH_TYPE, user.optInt(RecordConstants.AUTH_TYPE));
            }
        }
        if (response.has(RecordConstants.TOKEN)) {
            editor.putString(RecordConstants.TOKEN, response.optString(RecordConstants.TOKEN));
        }
        if (response.has(RecordConstants.AUTH_TYPE)) {
            editor.putInt(RecordConstants.AUTH_TYPE, response.optInt(RecordConstants.AUTH_TYPE));
        }
        JSONObject room = response.optJSONObject("room");
        if (room != null) {
            long roomId = room.optLong("id", -1);
            if (roomId > 0) {
                editor.putLong(RecordConstants.PREF_ROOM_ID, roomId);
            }
            if (room.has("url")) {
                editor.putString(RecordConstants.ROOM_URL, room.optString("url"));
            }
        }
        editor.apply();
    }

    /**
     * Keeps the room page address of a get-push-url reply.
     */
    public void saveRoomFromJson(JSONObject data) {
        String url = data.optString("roomUrl");
        if (!TextUtils.isEmpty(url)) {
            user().edit().putString(RecordConstants.ROOM_URL, url).apply();
        }
    }

    public void clearAll() {
        user().edit().clear().apply();
    }

    public String getUid() {
        return user().getString(RecordConstants.UID, null);
    }

    public String getUserId() {
        return getUid();
    }

    public long getUidAsLong() {
        try {
            return Long.parseLong(getUid());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getToken() {
        return user().getString(RecordConstants.TOKEN, "");
    }

    public String getNickname() {
        return user().getString(RecordConstants.NICKNAME, "");
    }

    public String getAvatar() {
        return user().getString(RecordConstants.AVATAR, "");
    }

    public String getGender() {
        return user().getString(RecordConstants.GENDER, "");
    }

    public int getAuthType() {
        return getIntPref(RecordConstants.AUTH_TYPE);
    }

    public int getIntPref(String key) {
        return user().getInt(key, 0);
    }

    public long getRoomId() {
        return user().getLong(RecordConstants.PREF_ROOM_ID, -1);
    }

    public void setRoomId(long roomId) {
        user().edit().putLong(RecordConstants.PREF_ROOM_ID, roomId).apply();
    }

    public String getRoomUrl() {
        return user().getString(RecordConstants.ROOM_URL, "");
    }

    public void setOnlineCountry(String country) {
        user().edit().putString(RecordConstants.ONLINE_COUNTRY, country).apply();
    }

    public String getLiveTitle() {
        return user().getString(RecordConstants.PREF_LIVE_TITLE, "");
    }

    public void setLiveTitle(String title) {
        user().edit().putString(RecordConstants.PREF_LIVE_TITLE, title).apply();
    }

    public String getLiveAnnouncement() {
        return user().getString(RecordConstants.LIVE_ANNOUNCEMENT, "");
    }

    public void saveLiveAnnouncement(String announcement) {
        user().edit().putString(RecordConstants.LIVE_ANNOUNCEMENT, announcement).apply();
    }

    public String getLiveGameName() {
        return user().getString(RecordConstants.PREF_LIVE_GAME_NAME, "");
    }

    /**
     * Keeps the game as the current one and adds "name#key" (key: its icon) to the saved list.
     */
    public void saveLiveGameName(String gameName, String key) {
        Set<String> names = new HashSet<>(user().getStringSet(RecordConstants.PREF_LIVE_GAME_NAME_SET, new HashSet<String>()));
        names.add(gameName + "#" + key);
        user().edit().putString(RecordConstants.PREF_LIVE_GAME_NAME, gameName)
                .putStringSet(RecordConstants.PREF_LIVE_GAME_NAME_SET, names).apply();
    }

    public List<String> getLiveGameNames() {
        return new ArrayList<>(user().getStringSet(RecordConstants.PREF_LIVE_GAME_NAME_SET, new HashSet<String>()));
    }

    /**
     * The message types the anchor chose to hide in the live room.
     */
    public Set<Integer> getLiveMsgTypes() {
        Set<Integer> types = new HashSet<>();
        for (String type : user().getStringSet(RecordConstants.LIVE_MSG_TYPE, new HashSet<String>())) {
            types.add(Integer.valueOf(type));
        }
        return types;
    }

    public void addCategory(String categoryId, String categoryName) {
        user().edit().putString(CATEGORY_ID, categoryId).putString(CATEGORY_NAME, categoryName).apply();
    }

    /**
     * The last category used, as {id, name}, or null when none was stored.
     */
    public String[] getCategories() {
        String id = user().getString(CATEGORY_ID, null);
        if (id == null) {
            return null;
        }
        return new String[]{id, user().getString(CATEGORY_NAME, "")};
    }

    public String getSettingDefinition() {
        return user().getString(RecordConstants.SETTING_DEFINITION, "");
    }

    public String getSettingOrientation() {
        return user().getString(RecordConstants.SETTING_ORIENTATION, "");
    }

    public void saveDefinitionOrientation(String definition, String orientation) {
        user().edit().putString(RecordConstants.SETTING_DEFINITION, definition)
                .putString(RecordConstants.SETTING_ORIENTATION, orientation).apply();
    }

    public boolean isGenderEdited() {
        return user().getBoolean(RecordConstants.LIVE_EDIT_GENDER_PREFIX + getUid(), false);
    }

    public void markGenderEdited() {
        user().edit().putBoolean(RecordConstants.LIVE_EDIT_GENDER_PREFIX + getUid(), true).apply();
    }

    public void incrementLiveCount() {
        user().edit().putInt(LIVE_COUNT, user().getInt(LIVE_COUNT, 0) + 1).apply();
    }

    /**
     * "startMs_leftMs" of the current rest period.
     */
    public String getRestTimeAndLeft() {
        return user().getString(REST_TIME_AND_LEFT, "0_0");
    }

    public void setRestTimeAndLeft(String value) {
        user().edit().putString(REST_TIME_AND_LEFT, value).apply();
    }

    public boolean isNomoreWarning() {
        return settings().getBoolean(RecordConstants.NOMORE_WARNING, false);
    }

    public void setNomoreWarning(boolean value) {
        settings().edit().putBoolean(RecordConstants.NOMORE_WARNING, value).apply();
    }

    public boolean isPermissionShown() {
        return settings().getBoolean(RecordConstants.PERMISSION_SHOWN, false);
    }

    public void setPermissionShown(boolean value) {
        settings().edit().putBoolean(RecordConstants.PERMISSION_SHOWN, value).apply();
    }

    public void setHeadsetNotify(boolean value) {
        settings().edit().putBoolean(RecordConstants.HEADSET_NOTIFY, value).apply();
    }

    public String getCountryName() {
        return settings().getString(RecordConstants.COUNTRY_NAME, "");
    }

    public void setCountryName(String name) {
        settings().edit().putString(RecordConstants.COUNTRY_NAME, name).apply();
    }

    /**
     * The dialling code with its leading "+", as the country picker stores it.
     */
    public String getCountryCode() {
        return settings().getString(RecordConstants.COUNTRY_NUMBER, "");
    }

    public void setCountryNumber(String number) {
        settings().edit().putString(RecordConstants.COUNTRY_NUMBER, number).apply();
    }

    public String getLocale() {
        return StringUtils.getLocaleTag();
    }

    public String getLanguage() {
        return StringUtils.getLanguageTag();
    }
}
