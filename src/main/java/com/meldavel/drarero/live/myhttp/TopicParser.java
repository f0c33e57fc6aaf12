/*
 * Static parsers that turn server JSON replies about topics and timelines into ApiResponse
 * objects. Each reads code (default -1) and message (default "") from the root, then walks the
 * data object with opt* lookups, so missing or wrongly typed keys are skipped instead of throwing.
 * A null root gives code -1 and empty results. parseTopic builds the single Topic entries used by
 * the other methods, and timeline items are handed to LiveApiParser. Paging cursors named
 * breakpoint come back in ApiResponse.tag, or in HotData.cursor for the home feed.
 */
package com.meldavel.drarero.live.myhttp;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.HotData;
import com.meldavel.drarero.live.constants.SimpleHotTimeLine;
import com.meldavel.drarero.live.constants.TabData;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.Topic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class TopicParser
{
    private static final String LOG_TAG = "Parser_Topics";

    /**
     * Builds a TabData that is never null, whatever the code. It holds a flat topics list mixing
     * HEADER entries with their topics, plus the subTitle and game tabs from categoryList, and the
     * breakpoint is returned in tag.
     */
    public static ApiResponse parseTopics(JSONObject rootObj)
    {
        String breakpoint = "";
        int code = -1;
        String message = "";
        TabData data = new TabData();
        if (rootObj != null)
        {
            code = rootObj.optInt("code", -1);
            message = rootObj.optString("message", "");
            JSONObject obj = rootObj.optJSONObject("data");
            if (obj != null)
            {
                breakpoint = obj.optString("breakpoint", "");
                JSONObject jsonObject = obj.optJSONObject("items");
                if (jsonObject != null)
                {
                    JSONArray jsonArray = jsonObject.optJSONArray("topicInfo");
                    if (jsonArray != null && jsonArray.length() > 0)
                    {
                        for (int i = 0, n = jsonArray.length(); i < n; i++)
                        {
                            JSONObject topicInfo = jsonArray.optJSONObject(i);
                            if (topicInfo != null)
                            {
                                // Each group starts with a header entry followed by its topics
                                Topic topic = new Topic();
                                // The HEADER type marks a group title within the flat list. Its
                                // topicId holds the group name and its topicName the icon.
                                topic.topicType = "HEADER";
                                topic.topicId = topicInfo.optString("name", "");
                                topic.topicName = topicInfo.optString("icon", "");
                                // A group with an empty name gets no header, but its topics are
                                // still added, so they follow the previous group's entries.
                                // Example: groups {name "A", two topics} and {name "", one topic}
                                // give A-header, t1, t2, t3.
                                if (!StringUtils.isEmpty(topic.topicId))
                                {
                                    data.topics.add(topic);
                                }
                                JSONArray topics = topicInfo.optJSONArray("topics");
                                if (topics != null && topics.length() > 0)
                                {
                                    for (int j = 0, m = topics.length(); j < m; j++)
                                    {
                                        JSONObject oo = topics.optJSONObject(j);
                                        if (oo != null)
                                        {
                                            Topic t = parseTopic(oo);
                                            data.topics.add(t);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // subTitle and the game tabs are read from the same items object as topicInfo,
                    // whether or not topicInfo is present; without items they keep TabData's
                    // defaults.
                    data.subTitle = jsonObject.optString("subTitle", "");
                    JSONArray array = jsonObject.optJSONArray("categoryList");
                    if (array != null && array.length() > 0)
                    {
                        for (int i = 0, n = array.length(); i < n; i++)
                        {
                            JSONObject tobj = array.optJSONObject(i);
                            if (tobj == null)
                                continue;
                            // Each category becomes a tab whose id and title default to "". Null
                            // entries are skipped, so tab order follows the array.
                            GameTabItem gameTabItem = new GameTabItem();
                            gameTabItem.id = tobj.optString("id", "");
                            gameTabItem.title = tobj.optString("name", "");
                            data.gameTabs.add(gameTabItem);
                        }
                    }
                }
            }
        }
        ApiResponse<TabData> apiResponse = new ApiResponse<>();
        apiResponse.code = code;
        apiResponse.message = message;
        apiResponse.data = data;
        apiResponse.tag = breakpoint;
        return apiResponse;
    }

    /**
     * Returns data null when the reply has no data object. Otherwise data is a HotData with the
     * featured topic, the hot topics, the simple hot timelines and the new timelines, filled
     * whatever the code is. tag is always "".
     */
    public static ApiResponse parseHomeTopics(JSONObject rootObj)
    {
        HotData hotData = null;
        int code = -1;
        String message = "";

        if (rootObj != null)
        {
            code = rootObj.optInt("code", -1);
            message = rootObj.optString("message", "");

            JSONObject dataObj = rootObj.optJSONObject("data");
            if (dataObj != null)
            {
                hotData = new HotData();
                JSONObject topicObj = dataObj.optJSONObject("topic");
                if (topicObj != null)
                {
                    hotData.hotTopic = parseTopic(topicObj);
                }

                JSONArray topics = dataObj.optJSONArray("hotTopics");
                if (topics != null && topics.length() > 0)
                {
                    for (int i = 0, n = topics.length(); i < n; i++)
                    {
                        JSONObject topic = topics.optJSONObject(i);
                        if (topic != null)
                        {
                            // Null array entries are skipped; each other entry becomes a Topic
                            // with "" for its missing keys.
                            hotData.topics.add(parseTopic(topic));
                        }
                    }
                }

                JSONObject simpleList = dataObj.optJSONObject("simpleTimelineList");
                if (simpleList != null)
                {
                    JSONArray items = simpleList.optJSONArray("items");
                    if (items != null && items.length() > 0)
                    {
                        for (int i = 0, n = items.length(); i < n; i++)
                        {
                            JSONObject item = items.optJSONObject(i);
                            if (item != null)
                            {
                                // Entries for which LiveApiParser returns null are dropped, so the
                                // list can be shorter than the items array.
                                SimpleHotTimeLine t = LiveApiParser.parseSimpleHotTimeLine(item);
                                if (t != null)
                                    hotData.hotTimelines.add(t);
                            }
                        }
                    }
                }

                JSONObject simpleTimeList = dataObj.optJSONObject("newTimelineList");
                if (simpleTimeList != null)
                {
                    // The cursor for loading more new timelines comes from newTimelineList;
                    // optString without a default gives "" when it is missing.
                    hotData.cursor = simpleTimeList.optString("breakpoint");
                    JSONArray array = simpleTimeList.optJSONArray("items");
                    if (array != null && array.length() > 0)
                    {
                        for (int i = 0, n = array.length(); i < n; i++)
                        {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null)
                            {
                                TimeLine t = LiveApiParser.parseTimeLine(obj);
                                if (t != null)
                                    hotData.timelines.add(t);
                            }
                        }
                    }
                }
            }
        }
        ApiResponse<HotData> apiResponse = new ApiResponse<>();
        apiResponse.code = code;
        apiResponse.message = message;
        apiResponse.tag = "";
        apiResponse.data = hotData;
        return apiResponse;
    }

    /**
     * Returns a list that is never null, and empty when data or items is missing, with the paging
     * breakpoint in tag. Timelines that LiveApiParser returns as null are left out.
     */
    public static ApiResponse parseTimelines(JSONObject rootObj)
    {
        ApiResponse<List<TimeLine>> apiResponse;
        int code = -1;
        String message = "";
        String breakpoint = "";
        List<TimeLine> t = new ArrayList<>();
        if (rootObj != null)
        {
            code = rootObj.optInt("code", -1);
            message = rootObj.optString("message", "");

            JSONObject dataObj = rootObj.optJSONObject("data");
            if (dataObj != null)
            {
                breakpoint = dataObj.optString("breakpoint");
                JSONArray items = dataObj.optJSONArray("items");
                if (items != null && items.length() > 0)
                {
                    for (int i = 0, n = items.length(); i < n; i++)
                    {
                        JSONObject item = items.optJSONObject(i);
                        {
                            if (item != null)
                            {
                                TimeLine timeLine = LiveApiParser.parseTimeLine(item);
                                if (timeLine != null)
                                    t.add(timeLine);
                            }
                        }
                    }
                }
            }
        }

        apiResponse = new ApiResponse<>();
        apiResponse.code = code;
        apiResponse.message = message;
        apiResponse.tag = breakpoint;
        apiResponse.data = t;
        return apiResponse;
    }

    /**
     * Missing keys become empty strings, and count is kept as the string sent by the server.
     * The fields are filled as the screens (TopicAdapter, TopicBar, TopicDetailFragment) read them.
     * Example: {"title":"A"} gives topicId "A" and "" for id, icon, content and count.
     */
    static Topic parseTopic(JSONObject infoObj)
    {
        // Keys map to fields as written here, not by name: id goes to topicDesc, count to topicUrl
        // and title to topicId. The HEADER entries in parseTopics fill topicId and topicName the
        // same way.
        Topic topic = new Topic();
        topic.topicDesc = infoObj.optString("id", "");
        topic.topicName = infoObj.optString("icon", "");
        topic.topicCover = infoObj.optString("content", "");
        topic.topicUrl = infoObj.optString("count", "");
        topic.topicId = infoObj.optString("title", "");
        return topic;
    }
}
