/*
 * Turns a share-list reply into an ApiResponse whose data is a NewShareInfo with one ShareInfo per
 * object in data.shareList, each built by LiveApiParser and then stamped with the caller's type
 * and title.
 */
package com.meldavel.drarero.live.myhttp;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.NewShareInfo;
import com.meldavel.drarero.live.constants.ShareInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareParser {

    private static final String TAG = "Parser_Share";

    /**
     * shareInfo is created before data is read, so a reply with code 0 and a malformed data value
     * returns an empty NewShareInfo rather than null. Data is null when code is not 0, data is
     * missing, or respObj is null.
     */
    public static ApiResponse parseShareList(JSONObject respObj, int type, String title) {

        NewShareInfo shareInfo = null;
        int code = -1;
        String returnMessage = "";
        try {
            code = respObj.optInt("code", -1);
            returnMessage = respObj.optString("message", "");
            if (code == 0 && respObj.has("data")) {
                shareInfo = new NewShareInfo();
                // a broken entry keeps the entries read so far
                try {
                    JSONObject result = respObj.getJSONObject("data");
                    if (result != null) {
                        JSONArray shareList = result.optJSONArray("shareList");

                        if (shareList != null && shareList.length() > 0) {

                            for (int i=0;i<shareList.length();i++) {
                                JSONObject share = shareList.optJSONObject(i);

                                if (share != null) {
                                    ShareInfo info = LiveApiParser.parseShareInfoSimple(share);
                                    // type becomes its decimal text, so type 3 gives shareType
                                    // "3"; the shareType and title assigned here replace any
                                    // values parseShareInfoSimple set.
                                    info.shareType=""+type;
                                    info.title = title;

                                    shareInfo.shareInfos.add(info);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            shareInfo = null;
        }
        ApiResponse response = new ApiResponse();
        response.code = code;
        response.data = shareInfo;
        response.message = returnMessage;
        return response;
    }
}
