/*
 * Parses subscription-related API replies into ApiResponse objects. Each method builds its
 * response in a finally block, so code, message and whatever data was gathered are returned even
 * when parsing throws. Code stays -1 when root is null or has no integer code, and data stays null
 * unless code is 0 and a data key exists.
 */
package com.meldavel.drarero.live.myhttp;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.BillBoardListItem;
import com.meldavel.drarero.live.constants.RoomInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribeParser {
    private static final String TAG = "Parser_Subscribe";

    public static ApiResponse parseRoomList(JSONObject root) {
        ApiResponse response = null;
        ArrayList<RoomInfo> roomInfoList = null;
        String message = "";
        int code = -1;
        try {
            // getInt throws for a null root or a missing or non-numeric code; the catch below
            // turns that into a response with code -1.
            code = root.getInt("code");
            message = root.optString("message");
            if (code == 0) {
                if (root.has("data")) {
                    // The list exists before data is read, so a data value that is not an object
                    // yields an empty list rather than null.
                    roomInfoList = new ArrayList<RoomInfo>();

                    JSONObject data = root.getJSONObject("data");
                    // The page's breakpoint, "0" when missing, is kept as every room's page cursor.
                    String breakpoint = data.optString("breakpoint", "0");
                    if (data.has("items")) {
                        JSONArray items = data.getJSONArray("items");
                        int len = items.length();

                        for (int i = 0; i < len; ++i) {
                            // getJSONObject throws on a non-object entry, ending the loop with the
                            // rooms added so far.
                            JSONObject random = items.getJSONObject(i);
                            RoomInfo ri = new RoomInfo();
                            // Room fields are filled by RoomParser into a fresh RoomInfo per
                            // entry.
                            RoomParser.fillRoomInfo(random, ri);
                            ri.pageCursor = breakpoint;
                            roomInfoList.add(ri);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 解析出错时保留已解析的条目
        } finally {
            response = new ApiResponse();
            response.data = roomInfoList;
            response.code = code;
            response.message = message;
        }
        return response;
    }

    public static ApiResponse parseBillBoardList(JSONObject root) {
        ApiResponse response = null;
        ArrayList<BillBoardListItem> roomInfoList = null;
        String message = "";
        int code = -1;
        BillBoardListItem billBordListItem = null;
        try {
            code = root.getInt("code");
            message = root.optString("message");
            if (code == 0) {
                if (root.has("data")) {
                    roomInfoList = new ArrayList<BillBoardListItem>();
                    // Here data must be an array; an object or other value throws and leaves an
                    // empty list.
                    JSONArray data = root.getJSONArray("data");
                    int len = data.length();

                    for (int i = 0; i < len; ++i) {
                        // A non-object entry gives null here and the next reads then throw, ending
                        // the loop with the items added so far.
                        JSONObject random = data.optJSONObject(i);
                        billBordListItem = new BillBoardListItem();
                        billBordListItem.id = random.optString("id");
                        // title and subtitle both hold the entry's name.
                        billBordListItem.title = billBordListItem.subtitle = random.optString("name");
                        roomInfoList.add(billBordListItem);
                    }
                }
            }
        } catch (Exception e) {
            // 解析出错时保留已解析的条目
        } finally {
            response = new ApiResponse();
            response.data = roomInfoList;
            response.code = code;
            response.message = message;
        }
        return response;
    }

    /**
     * Reads only code and message, for replies whose data is not needed; a failure leaves code -1.
     */
    public static ApiResponse parseEmptyResult(JSONObject root) {
        ApiResponse response = null;
        String message = "";
        int code = -1;
        try {
            code = root.getInt("code");
            message = root.optString("message");
        } catch (Exception e) {
        } finally {
            response = new ApiResponse();
            response.code = code;
            response.message = message;
        }
        return response;
    }
}
