/*
 * Turns JSON replies into ApiResponse objects for four message lists: feed items, notices, unread
 * system message counts and like-flow entries. Each method reads "code" and "message" first. It
 * fills its list only when code is 0 and a "data" key exists; otherwise the list stays empty and
 * the code read is returned. Every result carries the list in data, the code (-1 when it could not
 * be read) and the message. The feed and like-flow results also carry the "breakpoint" string from
 * data in tag.
 */
package com.meldavel.drarero.live.myhttp;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.FeedEntry;
import com.meldavel.drarero.live.constants.FeedItem;
import com.meldavel.drarero.live.constants.NoticeItem;
import com.meldavel.drarero.live.constants.SystemMessageUnReadBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageParser {
    private static final String TAG = "Parser_Message";

    /**
     * getInt throws when "code" is absent or not a number, and a null jsonResponse throws as well;
     * the outer catch then returns code -1, an empty list and an empty tag. When "data" is not an
     * object, getJSONObject throws and the tag is reset, but code and message are kept. The
     * creator and meta objects of a feed are optional, and the matching FeedItem fields stay at
     * their defaults without them.
     */
    public static ApiResponse parseFeedList(JSONObject jsonResponse) {
        int code = -1;
        String breakPoint = "";
        String message = "";
        List<FeedItem> items = new ArrayList<FeedItem>();
        try {
            code = jsonResponse.getInt("code");
            message = jsonResponse.optString("message");
            if (code == 0) {
                breakPoint = "";
                if (jsonResponse.has("data")) {
                    JSONObject result = jsonResponse.getJSONObject("data");
                    breakPoint = result.optString("breakpoint");

                    // a broken item keeps the message, the breakpoint and the items read so far
                    try {
                        FeedItem item;
                        if (result != null && result.has("items")) {
                            JSONArray feeds = result.getJSONArray("items");
                            for (int i = 0; i < feeds.length(); i++) {
                                JSONObject feed = feeds.getJSONObject(i);
                                item = new FeedItem();
                                if (feed != null) {
                                    item.roomId = feed.optString("roomId");
                                    if (feed.has("creator")) {
                                        JSONObject creator = feed.getJSONObject("creator");
                                        if (creator != null) {
                                            item.uid = creator.optString("uid");
                                            item.nickname = creator.optString("nickname");
                                            item.avatar = creator.optString("avatar");
                                            item.gender = creator.optString("gender");
                                        }
                                    }
                                    // optLong gives 0 when createdTime is missing or cannot be
                                    // read as a number.
                                    item.time = feed.optLong("createdTime");
                                    item.content = feed.optString("content");
                                    item.url = feed.optString("url");
                                    item.type = String.valueOf(feed.optString("type"));
                                    // optString gives empty strings for any of the four meta keys
                                    // that are absent, so a partial meta still fills the rest.
                                    if (feed.has("meta")) {
                                        JSONObject temp = feed.getJSONObject("meta");
                                        item.videoId = temp.optString("videoId");
                                        item.timelineId = temp.optString("timelineId");
                                        item.commentId = temp.optString("commentId");
                                        item.originalContent = temp.optString("originContent");
                                    }
                                    items.add(item);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }


        } catch (Exception e) {
            // Code and message keep whatever was read before the failure, so a reply with code 0
            // and a malformed data value still reports code 0 with no tag.
            breakPoint="";
        }
        ApiResponse response = new ApiResponse();
        response.data = items;
        response.code = code;
        response.message = message;
        response.tag = breakPoint;
        return response;
    }

    /**
     * Unlike parseFeedList, this sets no tag. The breakpoint, read only when data has that key, is
     * copied into every NoticeItem instead, so all items carry the same value. Any failure,
     * including in one item, stops the loop but keeps code, message and the notices already added.
     */
    public static ApiResponse parseNoticeList(JSONObject jsonResponse) {
        int code = -1;
        String breakPoint = "";
        String message="";
        List<NoticeItem> items = new ArrayList<NoticeItem>();
        try {
            code = jsonResponse.getInt("code");
            message = jsonResponse.optString("message");
            if (code == 0 && jsonResponse.has("data")) {
                JSONObject jsonData = jsonResponse.getJSONObject("data");
                if (jsonData != null && jsonData.has("breakpoint")) {
                    breakPoint = jsonData.getString("breakpoint");
                }
                if (jsonData != null && jsonData.has("items")) {
                    JSONArray jsonItems = jsonData.getJSONArray("items");
                    for (int i = 0; i < jsonItems.length(); i++) {
                        JSONObject jsonItem = jsonItems.getJSONObject(i);
                        NoticeItem item = new NoticeItem();
                        item.breakPoint = breakPoint;
                        if (jsonItem != null) {
                            item.id = jsonItem.optString("id");
                            item.title = jsonItem.optString("title");
                            item.content = jsonItem.optString("content");
                            item.icon = jsonItem.optString("icon");
                            item.createdTime = jsonItem.optLong("createdTime");
                            item.url = jsonItem.optString("url");
                            items.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        ApiResponse response = new ApiResponse();
        response.data = items;
        response.code = code;
        response.message = message;
        return response;
    }

    /**
     * Here "data" is an array rather than an object, so getJSONArray throws if the server sends an
     * object, and the list comes back empty with the code and message already read. An element
     * that is not an object stops the loop at that point, and the beans added before it are kept.
     */
    public static ApiResponse parseUnreadSystemMessages(JSONObject jsonResponse) {
        List<SystemMessageUnReadBean> messagelist = new ArrayList<SystemMessageUnReadBean>();
        int code = -1;
        String msg = "";
        try {
            code = jsonResponse.getInt("code");
            msg = jsonResponse.optString("message");

            if (code == 0 && jsonResponse.has("data")) {
                JSONArray data = jsonResponse.getJSONArray("data");

                for (int index = 0; index < data.length(); index++) {
                    JSONObject messagejonobj = data.getJSONObject(index);
                    SystemMessageUnReadBean infobean = new SystemMessageUnReadBean();
                    infobean.type = messagejonobj.optString("type");
                    // The unread count is kept as a string, and time falls back to 0 when absent.
                    infobean.unreadCount = messagejonobj.optString("count");

                    infobean.time = messagejonobj.optLong("time", 0);
                    infobean.desc=messagejonobj.optString("desc");

                    messagelist.add(infobean);
                }

            }

        } catch (Exception e) {

        }
        ApiResponse response = new ApiResponse();
        response.data = messagelist;
        response.code = code;
        response.message = msg;
        return response;


    }

    /**
     * Reads one page of likes from data.timelineLikeFlowWrapper. LiveApiParser turns the user and
     * timeline objects into the entry's author and timeline; when either is absent that field is
     * left unset. createTime falls back to 0.
     */
    public static ApiResponse parseLikeFlowList(JSONObject jsonResponse) {
        List<FeedEntry> flows = new ArrayList<FeedEntry>();
        int code = -1;
        String msg = "";
        String breakPoint = "";
        try {
            code = jsonResponse.getInt("code");
            msg = jsonResponse.optString("message");
            if (code == 0&&jsonResponse.has("data")) {
                JSONObject result = jsonResponse.getJSONObject("data");
                JSONObject flowObj=result.optJSONObject("timelineLikeFlowWrapper");
                // optJSONObject returns null when the wrapper is missing, so this line throws; the
                // outer catch then leaves an empty list and an empty tag while code and message
                // are kept.
                breakPoint=flowObj.optString("breakpoint");
                // a broken item keeps the breakpoint and the entries read so far
                try {
                    // When items is missing, optJSONArray gives null and the length call throws
                    // inside the inner try, so the reply still keeps its breakpoint with an empty
                    // list.
                    JSONArray items = flowObj.optJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        if (item != null) {
                            FeedEntry flow = new FeedEntry();
                            JSONObject user = item.optJSONObject("user");
                            JSONObject timeline = item.optJSONObject("timeline");
                            if (user != null) {
                                flow.author = LiveApiParser.parseSimpleUser(user);
                            }
                            if (timeline != null) {
                                flow.timeline = LiveApiParser.parseTimeLineDetail(timeline);
                            }
                            flow.createTime=item.optLong("createdTime",0);
                            flows.add(flow);
                        }
                    }
                } catch (Exception e) {
                }

            }
        } catch (Exception e) {
            breakPoint="";
        }

        ApiResponse response=new ApiResponse();
        response.data = flows;
        response.code = code;
        response.message = msg;
        response.tag = breakPoint;
        return response;
    }
}
