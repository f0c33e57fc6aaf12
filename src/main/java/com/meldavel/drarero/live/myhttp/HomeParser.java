/*
 * Parses the home screen's API responses into ApiResponse objects carrying code, message and data:
 * the splash ad, the panel feed, two forms of room list, posters and a pop-up nav item. The panel
 * feed and both room lists also put the "breakpoint" paging cursor in tag. Parsed panels are
 * passed to cachePanels, which saves them to the "homelivenew" table of HomeListCache on a
 * background task guarded by a shared lock. Code defaults to -1 and message to "". Both room list
 * methods return an empty list when nothing is parsed, and the other methods return null data.
 */
package com.meldavel.drarero.live.myhttp;

import com.meldavel.drarero.live.constants.AdInfo;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.database.HomeListCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.miroro.zues.toolkit.rx.RxExecutor;

public class HomeParser {

    private static final String TAG = "Parser_Home";

    /**
     * Serializes the background cache writes, so that two saves never interleave their table
     * checks, setTableName and saveHomeList on the shared instance from
     * HomeListCache.getInstance().
     */
    private static final Object LOCK = new Object();

    /**
     * A null result throws NullPointerException, which the broad catch swallows, giving code -1
     * and null data.
     */
    public static ApiResponse parseSplash(JSONObject result) {
        AdInfo data = null;
        int code = -1;
        String message = "";

        try {
            code = result.optInt("code", -1);
            message = result.optString("message");
            if (code == 0 && result.has("data")) {
                data = new AdInfo();
                JSONObject info = result.getJSONObject("data");
                data.duration = info.optInt("duration");
                data.imageUrl = info.optString("imageUrl");
                data.clickUrl = info.optString("clickUrl");
                // A canSkip of 0, or a missing canSkip, makes the ad unskippable. Any other value,
                // for example 1 or 2, makes it skippable.
                int skip = info.optInt("canSkip", 0);
                if (skip == 0) {
                    data.unskippable = true;
                } else {
                    data.unskippable = false;
                }
            }
        } catch (Exception e) {
        }

        ApiResponse response = new ApiResponse();
        response.data = data;
        response.code = code;
        response.message = message;
        return response;
    }

    /**
     * code is read with getInt, so a missing code throws and is caught, leaving -1. tag receives
     * breakpoint, which optString turns into "" when data lacks it. A null result returns null in
     * both data and tag.
     */
    public static ApiResponse parseHomePanels(JSONObject result) {
        ArrayList<PannelItem> mPannelItems = null;
        String next = null;
        int code = -1;
        String message = "";

        if (result != null) {
            try {
                code = result.getInt("code");
                message = result.optString("message");
                if (code == 0 && result.has("data")) {
                    JSONObject data = result.getJSONObject("data");
                    next = data.optString("breakpoint");
                    JSONArray panels = data.optJSONArray("panels");
                    // Caching runs only on code 0 and only on the parsed list, and cachePanels
                    // returns early when that list is null.
                    mPannelItems = LiveApiParser.parsePannelItems(panels);
                    //缓存首页
                    cachePanels(mPannelItems);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        ApiResponse response = new ApiResponse();
        response.data = mPannelItems;
        response.code = code;
        response.message = message;
        response.tag = next;
        return response;
    }

    /**
     * Room objects sit directly in data.items. Items are parsed whenever data is an object, with
     * no check that code is 0, and elements that are not objects are skipped.
     */
    public static ApiResponse parseRoomList(JSONObject result) {
        int code = -1;
        String message = "";
        List<RoomInfo> data = new ArrayList<>();
        String breakpoint = "";

        if (result != null) {
            code = result.optInt("code", -1);
            message = result.optString("message", "");
            JSONObject jsonObject = result.optJSONObject("data");
            if (jsonObject != null) {
                breakpoint = jsonObject.optString("breakpoint", "");
                JSONArray jsonArray = jsonObject.optJSONArray("items");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int size = jsonArray.length();
                    for (int k = 0; k < size; k++) {
                        final JSONObject object = jsonArray.optJSONObject(k);
                        if (object != null) {
                            RoomInfo info = new RoomInfo();
                            RoomParser.fillRoomInfo(object, info);
                            data.add(info);
                        }
                    }
                }
            }
        }

        ApiResponse response = new ApiResponse();
        response.code = code;
        response.message = message;
        response.tag = breakpoint;
        response.data = data;
        return response;
    }

    /**
     * Unlike parseRoomList, each item wraps its room under a "room" key, and items without one are
     * skipped. For example, items [{"room":{...}}, {"x":1}] yield a single RoomInfo. Items are
     * parsed whatever the code is.
     */
    public static ApiResponse parseRoomItems(JSONObject result) {
        int code = -1;
        String message = "";
        List<RoomInfo> roomItems = new ArrayList<>();
        String breakpoint = "";

        if (result != null) {
            code = result.optInt("code", -1);
            message = result.optString("message", "");
            JSONObject jsonObject = result.optJSONObject("data");
            if (jsonObject != null) {
                breakpoint = jsonObject.optString("breakpoint", "");
                JSONArray jsonArray = jsonObject.optJSONArray("items");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if (obj != null) {
                            obj = obj.optJSONObject("room");
                            if (obj != null) {
                                RoomInfo info = new RoomInfo();
                                RoomParser.fillRoomInfo(obj, info);
                                roomItems.add(info);
                            }
                        }
                    }
                }
            }
        }

        ApiResponse response = new ApiResponse();
        response.code = code;
        response.message = message;
        response.tag = breakpoint;
        response.data = roomItems;
        return response;
    }

    /**
     * data stays null, not an empty list, when the code is nonzero or the poster array is missing
     * or empty. Otherwise each object element becomes one ListItem, in array order.
     */
    public static ApiResponse parsePosters(JSONObject result) {
        int code = -1;
        String message = "";
        List<ListItem> mPosters = null;

        if (result != null) {
            code = result.optInt("code", -1);
            message = result.optString("message", "");
            if (code == 0 && result.has("data")) {
                JSONObject jsonObject = result.optJSONObject("data");
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("poster");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        mPosters = new ArrayList<>();
                        int size = jsonArray.length();
                        for (int k = 0; k < size; k++) {
                            final JSONObject object = jsonArray.optJSONObject(k);
                            if (object != null) {
                                ListItem info = LiveApiParser.parseListItem(object);
                                mPosters.add(info);
                            }
                        }
                    }
                }
            }
        }

        ApiResponse response = new ApiResponse();
        response.data = mPosters;
        response.code = code;
        response.message = message;
        return response;
    }

    /**
     * Reads a single item nested at data.popNav. data stays null when either object is missing.
     */
    public static ApiResponse parsePopNav(JSONObject result) {
        int code = -1;
        String message = "";
        ListItem popNav = null;

        if (result != null) {
            code = result.optInt("code", -1);
            message = result.optString("message", "");
            if (code == 0 && result.has("data")) {
                JSONObject jsonObject = result.optJSONObject("data");
                if (jsonObject != null) {
                    jsonObject = jsonObject.optJSONObject("popNav");
                    if (jsonObject != null) {
                        popNav = LiveApiParser.parseListItem(jsonObject);
                    }
                }
            }
        }

        ApiResponse response = new ApiResponse();
        response.data = popNav;
        response.code = code;
        response.message = message;
        return response;
    }

    /**
     * Posts the write to RxExecutor, so the parser returns without waiting for the database. The
     * runnable holds a reference to the same list that parseHomePanels returns.
     */
    private static void cachePanels(final ArrayList<PannelItem> panels) {
        if (panels == null) {
            return;
        }
        RxExecutor.post(2, new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    final HomeListCache mCache = (HomeListCache) HomeListCache.getInstance();
                    if (!mCache.hasTable("homelivenew")) {
                        mCache.dropTable("homelivenew");
                    }
                    // The cache instance is shared, so its table name is set again under the lock
                    // before every save.
                    mCache.setTableName("homelivenew");
                    mCache.saveHomeList(panels);
                }
            }
        });
    }
}
