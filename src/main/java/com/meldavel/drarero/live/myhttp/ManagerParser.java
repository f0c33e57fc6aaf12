/*
 * Converts manager-list and billboard JSON responses into ApiResponse values. Both methods read
 * "code" with getInt, parse the payload only when the code is 0, and swallow exceptions, so an
 * unreadable code gives -1 and a failure part way returns what was built. Each entry is mapped to
 * a BillBoardItem with uid, gender, avatar, nickname and rank point. The billboard parser also
 * reads the "meta" silent type name and returns the "breakpoint" cursor as the response tag.
 */
package com.meldavel.drarero.live.myhttp;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.BillBoardItem;
import com.meldavel.drarero.live.constants.BillBoardState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerParser {
    private static final String TAG = "Parser_Manager";

    /**
     * Data is a BillBoardState with the creator flag and the managers, or null when the code is
     * not 0 or "data" is absent; a null input throws inside the try and gives code -1.
     */
    public static ApiResponse parseManagers(JSONObject jsonObject) {
        String msg = "";
        int rc = -1;
        BillBoardState items = null;

        try
        {
            rc = jsonObject.getInt("code");
            msg = jsonObject.optString("message");

            if (rc == 0)
            {
                if (jsonObject.has("data"))
                {
                    items = new BillBoardState();
                    JSONObject data = jsonObject.getJSONObject("data");

                    // The "isCreator" flag defaults to false when absent.
                    items.isCreator = data.optBoolean("isCreator");
                    if (data.has("managerList"))
                    {
                        JSONArray managers = data.getJSONArray("managerList");
                        int len = managers.length();
                        for (int i = 0; i < len; i++)
                        {
                            // getJSONObject throws on a non-object entry, ending the loop with the
                            // managers already read still in the state.
                            JSONObject manager = managers.getJSONObject(i);
                            BillBoardItem item = new BillBoardItem();
                            item.uid = manager.optString("uid");
                            item.gender = manager.optString("gender");
                            item.avatar = manager.optString("avatar");
                            item.nickname = manager.optString("nickname");
                            // Point stays unset when "rank" is absent.
                            if (manager.has("rank"))
                            {
                                JSONObject rank = manager.getJSONObject("rank");
                                item.point = rank.optString("point");
                            }

                            items.items.add(item);
                        }
                    }
                }
            }
        }
        catch(Exception e){

        }
        ApiResponse res = new ApiResponse();
        res.data = items;
        res.code = rc;
        res.message = msg;
        return res;
    }

    /**
     * Data is a list that is never null once "data" exists, even without "items", and the tag is
     * the "breakpoint" cursor.
     */
    public static ApiResponse parseBillBoard(JSONObject jsonObject) {
        String msg = "";
        int rc = -1;
        String pag = "";
        List<BillBoardItem> items = null;

        try
        {
            rc = jsonObject.getInt("code");
            msg = jsonObject.optString("message");

            if (rc == 0)
            {
                if (jsonObject.has("data"))
                {
                    items = new ArrayList<>();
                    JSONObject data = jsonObject.getJSONObject("data");
                    // optString gives an empty string when there is no breakpoint.
                    pag = data.optString("breakpoint");
                    if (data.has("items"))
                    {
                        JSONArray boards = data.getJSONArray("items");
                        int len = boards.length();
                        for (int i = 0; i < len; i++)
                        {
                            // A non-object entry throws here and the catch keeps the items read
                            // before it.
                            JSONObject manager = boards.getJSONObject(i);
                            BillBoardItem item = new BillBoardItem();
                            item.uid = manager.optString("uid");
                            item.gender = manager.optString("gender");
                            item.avatar = manager.optString("avatar");
                            item.nickname = manager.optString("nickname");
                            if (manager.has("rank"))
                            {
                                JSONObject rank = manager.getJSONObject("rank");
                                item.point = rank.optString("point");
                            }

                            // The silent type name is read only when "meta" is present and stays
                            // unset otherwise.
                            if (manager.has("meta"))
                            {
                                JSONObject meta = manager.getJSONObject("meta");
                                item.silentTypeName = meta.optString("silentTypeName");
                            }

                            items.add(item);
                        }
                    }
                }
            }
        }
        catch(Exception e){

        }
        // Reached after a caught exception too, with the tag still empty if the failure came
        // before the breakpoint was read.
        ApiResponse res = new ApiResponse();
        res.data = items;
        res.code = rc;
        res.message = msg;
        res.tag = pag;
        return res;
    }
}
