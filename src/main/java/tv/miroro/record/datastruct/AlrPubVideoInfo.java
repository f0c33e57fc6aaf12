/*
 * Holds one published video entry parsed from a server JSON object, plus paging fields and status
 * codes that callers compare against mStatus. The JSON constructor reads each key only when it is
 * present, so absent keys keep the field defaults. toString renders a one-line summary, with
 * duration and size formatted through RecordHelper.
 */
package tv.miroro.record.datastruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.utils.RecordHelper;

public class AlrPubVideoInfo {
    public static final int DEFAULT_REQUEST_ITEM_COUNT = 20;
    public static final int NO_PASS_ITEM_COUNT = 90;

    /**
     * Possible values of mStatus, which the JSON constructor fills from the "state" key; these
     * constants are not final, so they can be reassigned at runtime.
     */
    public static int GIVE_BACK = -4;
    public static int VERIFYING = -3;
    public static int NO_PASS = -1;
    public static int ALREADY_PASS = 0;

    /**
     * mVideoCount and mBreakpoint are not set by either constructor; callers fill them in.
     */
    public int mVideoCount = 0;

    public String mBreakpoint = "";

    public String mName = "";

    public String mGameName = "";

    public String mVideoDesc = "";

    public int mPlayCount = 0;

    public int mCommentCount = 0;

    public long mGiftCount = 0;

    public long mVideoId = 0; // 视频id

    public String mScreenshotUrl = "";

    public int mVideoDuration = 0;

    public int mVideoSize = 0;

    public int mStatus = 0;

    public long mGameId = 0;

    public String labelName = "";
    public int labelId = 0;

    public int categoryId = 0;
    public String categoryName = "";

    public long mCreateTime;

    public AlrPubVideoInfo() {
    }

    /**
     * All reads share one try block, so the first JSONException (for example a key present with a
     * non-numeric value) stops parsing and every later field keeps its default; the exception is
     * discarded.
     */
    public AlrPubVideoInfo(JSONObject alrPubVideoInfo) {
        try {
            if (alrPubVideoInfo.has("name")) {
                mName = alrPubVideoInfo.getString("name");
            }

            if (alrPubVideoInfo.has("gameName")) {
                mGameName = alrPubVideoInfo.getString("gameName");
            }

            if (alrPubVideoInfo.has("desc")) {
                mVideoDesc = alrPubVideoInfo.getString("desc");
            }

            if (alrPubVideoInfo.has("playCount")) {
                mPlayCount = alrPubVideoInfo.getInt("playCount");
            }

            if (alrPubVideoInfo.has("commentCount")) {
                mCommentCount = alrPubVideoInfo.getInt("commentCount");
            }

            if (alrPubVideoInfo.has("giftCount")) {
                mGiftCount = alrPubVideoInfo.getLong("giftCount");
            }

            if (alrPubVideoInfo.has("screenshot")) {
                mScreenshotUrl = alrPubVideoInfo.getString("screenshot");
            }

            if (alrPubVideoInfo.has("videoId")) {
                mVideoId = alrPubVideoInfo.getLong("videoId");
            }

            if (alrPubVideoInfo.has("duration")) {
                mVideoDuration = alrPubVideoInfo.getInt("duration");
            }

            if (alrPubVideoInfo.has("size")) {
                mVideoSize = alrPubVideoInfo.getInt("size");
            }

            if (alrPubVideoInfo.has("state")) {
                mStatus = alrPubVideoInfo.getInt("state");
            }

            // optLong yields 0 when "createdTime" is missing or not a number, so this key never
            // aborts parsing.
            mCreateTime = alrPubVideoInfo.optLong("createdTime");

            if (alrPubVideoInfo.has("gameId")) {
                // The id is read as a string and then parsed, so a value such as "123" gives 123.
                mGameId = Long.parseLong(alrPubVideoInfo.getString("gameId"));
            }

            if (alrPubVideoInfo.has("lable")) {
                // Only the first element of the "lable" array is used; an empty array makes
                // getJSONObject(0) throw, which skips both label fields and the whole category
                // block.
                JSONArray lableArray = alrPubVideoInfo.getJSONArray("lable");
                labelName = lableArray.getJSONObject(0).getString("name");
                labelId = lableArray.getJSONObject(0).getInt("id");
            }

            if(alrPubVideoInfo.has("category")) {
                JSONObject categoryObject = alrPubVideoInfo.getJSONObject("category");
                // A missing "id" throws here, so both category fields keep their defaults; a
                // missing "name" only gives an empty string through optString.
                categoryId = categoryObject.getInt("id");
                categoryName = categoryObject.optString("name");
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public String toString() {
        return "name = " + mName +
                "gameName = " + mGameName +
                "desc = " + mVideoDesc +
                " playCount = " + mPlayCount +
                " commentCount = " + mCommentCount +
                " giftCount = " + mGiftCount +
                " shot url = " + mScreenshotUrl +
                " video id = " + mVideoId +
                " duration " + RecordHelper.formatShortDuration(mVideoDuration) +
                " video size = " + RecordHelper.formatFileSize(mVideoSize);
    }
}
