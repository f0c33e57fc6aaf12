/*
 * Turns JSON replies from the feed, category, comment, tip, like and video-detail endpoints into
 * ApiResponse objects for the UI. Each public parser reads the envelope fields "code" and
 * "message", then walks the "data" object. It places the main result in data, a paging breakpoint
 * in tag, and a side value in extra or total. Timelines, users, comments, topics and list items
 * are parsed by LiveApiParser and TopicParser, while tips, categories and reward text are built by
 * the private helpers at the end. The parsers share no state, so they can be called in any order
 * and on any thread that may use the Android resources buildRewardText needs.
 */
package com.meldavel.drarero.live.myhttp;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.bean.player.VideoDetailBean;
import com.meldavel.drarero.live.constants.ActivityData;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.ShareInfo;
import com.meldavel.drarero.live.constants.SimpleHotTimeLine;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.TimeLineCategory;
import com.meldavel.drarero.live.constants.TimeLineLikeBean;
import com.meldavel.drarero.live.constants.TimelineBundle;
import com.meldavel.drarero.live.constants.TimelineFeed;
import com.meldavel.drarero.live.constants.TipBean;
import com.meldavel.drarero.live.constants.Topic;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.widget.autotext.AutoTextLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.widget.span.SpanBuilder;

public class DynamicsParser {

    private static final String TAG = "Parser_Dynamics";

    /**
     * Builds the home feed as one TimelineBundle: timelines, categories and topics, all from the
     * "items" object, with the outer "breakpoint" going into tag. If "data" is missing, data stays
     * null. If "data" is present but "items" is not, the bundle comes back with its lists left as
     * TimelineBundle creates them.
     */
    public static ApiResponse parseDynamicsHome(JSONObject data) {
        int status  = -1;
        String message  = "";
        String breakPoint = "";
        TimelineBundle timelineBundle  = null;
        ApiResponse response = new ApiResponse();
        // With a null reply the response still comes back, with code -1, message "" and tag "", so
        // callers never receive null from this method.
        if(data != null) {
            status = data.optInt("code", -1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json != null) {
                // The bundle exists only once "data" is present, so a null response.data tells the
                // caller there was no payload at all.
                timelineBundle = new TimelineBundle();
                breakPoint = response_json.optString("breakpoint", "");
                JSONObject items = response_json.optJSONObject("items");
                if(items != null) {
                    JSONArray timelineList_json = items.optJSONArray("timelineList");
                    if(timelineList_json != null && timelineList_json.length() >0) {
                        JSONObject timeline_json;
                        for(int i=0;i<timelineList_json.length();i++) {
                            timeline_json = timelineList_json.optJSONObject(i);
                            if(timeline_json!=null) {
                                // Array slots that are not objects are skipped, and timelines that
                                // the detail parser returns as null are dropped, so the list holds
                                // only parsed entries.
                                TimeLine timeline = LiveApiParser.parseTimeLineDetail(timeline_json);
                                if(timeline != null) {
                                    timelineBundle.timelines.add(timeline);
                                }
                            }
                        }
                    }
                    JSONArray categories = items.optJSONArray("categoryList");
                    if(categories != null && categories.length() > 0) {
                        JSONObject category_json;
                        for(int i=0;i<categories.length();i++) {
                            category_json = categories.optJSONObject(i);
                            if(category_json != null) {
                                // No null check is needed here, because parseCategory always
                                // returns a new object.
                                TimeLineCategory category = parseCategory(category_json);
                                timelineBundle.categories.add(category);
                            }
                        }
                    }
                    JSONArray topics = items.optJSONArray("topics");
                    if(topics != null && topics.length() > 0) {
                        JSONObject topic_json;
                        for(int i=0;i<topics.length();i++) {
                            topic_json = topics.optJSONObject(i);
                            if(topic_json != null) {
                                // The topic goes in exactly as TopicParser returns it. Unlike the
                                // timelines above, it is not filtered for null.
                                Topic topic = TopicParser.parseTopic(topic_json);
                                timelineBundle.topics.add(topic);
                            }
                        }
                    }
                }
            }
        }
        response.code = status;
        response.message = message;
        response.tag = breakPoint;
        response.data = timelineBundle;
        return response;
    }

    /**
     * Builds one flat category list: the hot categories, then a divider entry, then the remaining
     * categories. For example, two hot objects and three others give six entries, with the divider
     * at index 2. With no "data", the list is empty, not null.
     */
    public static ApiResponse parseHotCategories(JSONObject data) {
        int status  = -1;
        String message  = "";
        ApiResponse response = new ApiResponse();
        List<TimeLineCategory> categoryList = new ArrayList<>();
        if(data != null) {
            status = data.optInt("code",-1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json != null) {
                int hotSize = 0;
                JSONArray hotList = response_json.optJSONArray("hotList");
                if(hotList != null && hotList.length()>0) {
                    JSONObject category_json;
                    for(int i=0;i<hotList.length();i++) {
                        category_json = hotList.optJSONObject(i);
                        if(category_json != null) {
                            TimeLineCategory category = parseCategory(category_json);
                            // Only slots that hold a JSON object are counted, so a hotList made
                            // entirely of non-objects adds no divider.
                            hotSize ++;
                            categoryList.add(category);
                        }

                    }
                }
                // separates the hot categories from the others
                if(hotSize>0) {
                    // The divider is a placeholder category marked only by categoryDesc "divider",
                    // and its other fields keep their defaults. Code that reads this list has to
                    // tell it apart from real categories by that value.
                    TimeLineCategory category = new TimeLineCategory();
                    category.categoryDesc = "divider";
                    categoryList.add(category);
                }
                // The other categories follow the divider in server order. If there were no hot
                // categories, this list starts at index 0 with no divider in front.
                JSONArray otherList = response_json.optJSONArray("otherList");
                if(otherList != null && otherList.length()>0) {
                    JSONObject category_json;
                    for(int i=0;i<otherList.length();i++) {
                        category_json = otherList.optJSONObject(i);
                        if(category_json != null) {
                            categoryList.add(parseCategory(category_json));
                        }

                    }
                }
            }
        }
        response.code = status;
        response.message = message;
        response.data = categoryList;
        return response;
    }

    /**
     * Builds a TimelineFeed from three parts of "data": hot topics, simple hot timelines, and a
     * pageable list of new timelines. The paging cursor goes inside the feed rather than into
     * response.tag, which this method leaves unset.
     */
    public static ApiResponse parseTopicsAndTimelines(JSONObject data) {
        int status  = -1;
        String message  = "";
        ApiResponse response = new ApiResponse();
        TimelineFeed feed = null;
        if(data != null) {
            status = data.optInt("code", -1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json != null) {
                // The feed is created as soon as "data" exists, so an empty feed means a payload
                // with none of the three sections.
                feed = new TimelineFeed();
                JSONArray hotTopics = response_json.optJSONArray("hotTopics");
                if(hotTopics != null && hotTopics.length()>0) {
                    for (int i=0;i< hotTopics.length();i++) {
                        JSONObject topic_json = hotTopics.optJSONObject(i);
                        if(topic_json != null) {
                            Topic topic = TopicParser.parseTopic(topic_json);
                            feed.topics.add(topic);
                        }
                    }
                }
                JSONObject simpleTimelines = response_json.optJSONObject("simpleTimelineList");
                if(simpleTimelines != null) {
                    JSONArray simpleTimelineList = simpleTimelines.optJSONArray("items");
                    if(simpleTimelineList != null && simpleTimelineList.length() >0) {
                        for(int i=0;i<simpleTimelineList.length();i++) {
                            JSONObject hotTimeline_json = simpleTimelineList.optJSONObject(i);
                            if(hotTimeline_json!=null) {
                                // Simple hot timelines use a lighter parser than the new-timeline
                                // list below, and the result is added without a null filter.
                                SimpleHotTimeLine hotTimeLine = LiveApiParser.parseSimpleHotTimeLine(hotTimeline_json);
                                feed.hotTimelines.add(hotTimeLine);
                            }
                        }
                    }
                }
                JSONObject newTimelines = response_json.optJSONObject("newTimelineList");
                if(newTimelines != null) {
                    // optString with no default yields "" when "breakpoint" is absent. The cursor
                    // is assigned only when "newTimelineList" exists; otherwise it keeps whatever
                    // value TimelineFeed starts with.
                    feed.cursor = newTimelines.optString("breakpoint");
                    JSONArray newTimelineList = newTimelines.optJSONArray("items");
                    if(newTimelineList != null && newTimelineList.length() >0) {
                        JSONObject timeline_json;
                        for(int i=0;i<newTimelineList.length();i++) {
                            timeline_json = newTimelineList.optJSONObject(i);
                            if(timeline_json!=null) {
                                TimeLine timeline = LiveApiParser.parseTimeLineDetail(timeline_json);
                                if(timeline != null) {
                                    feed.timelines.add(timeline);
                                }
                            }
                        }
                    }
                }
            }
        }
        response.code = status;
        response.message = message;
        response.data = feed;
        return response;
    }

    /**
     * Reads one page of timelines from "data.items", with "data.breakpoint" as the cursor for the
     * next page. The data is always a list, possibly empty.
     */
    public static ApiResponse parseTimelinePage(JSONObject data) {
        int status  = -1;
        String message  = "";
        String breakPoint = "";
        List<TimeLine> timelineList = new ArrayList<>();
        ApiResponse response = new ApiResponse();
        if(data != null){
            status = data.optInt("code",-1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json != null) {
                // Without an explicit default, optString returns "" for a missing key, so tag ends
                // up "" when there is no next page marker.
                breakPoint = response_json.optString("breakpoint");
                JSONArray items = response_json.optJSONArray("items");
                if(items != null && items.length()>0) {
                    for(int i=0;i<items.length();i++) {
                        JSONObject timeline_json = items.optJSONObject(i);
                        if (timeline_json != null) {
                            TimeLine timeline = LiveApiParser.parseTimeLineDetail(timeline_json);
                            if (timeline != null) {
                                timelineList.add(timeline);
                            }
                        }
                    }
                }

            }
        }
        response.code = status;
        response.message = message;
        response.tag = breakPoint;
        response.data = timelineList;
        return response;
    }

    /**
     * Uses the same reply shape and steps as parseTimelinePage: timelines from "data.items", null
     * results dropped, and "data.breakpoint" into tag.
     */
    public static ApiResponse parseTimelineSection(JSONObject data) {
        int status  = -1;
        String message  = "";
        String breakPoint = "";
        List<TimeLine> timelineList = new ArrayList<>();
        ApiResponse response = new ApiResponse();
        if(data != null) {
            status = data.optInt("code", -1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json != null) {
                breakPoint = response_json.optString("breakpoint");
                JSONArray items = response_json.optJSONArray("items");
                if(items != null && items.length()>0) {
                    for(int i=0;i<items.length();i++) {
                        JSONObject timeline_json = items.optJSONObject(i);
                        if (timeline_json != null) {
                            TimeLine timeline = LiveApiParser.parseTimeLineDetail(timeline_json);
                            if (timeline != null) {
                                timelineList.add(timeline);
                            }
                        }
                    }
                }
            }
        }
        response.code = status;
        response.message = message;
        response.tag = breakPoint;
        response.data = timelineList;
        return response;
    }

    /**
     * Reads a timeline page together with a banner. Timelines come from "items.timelineList", and
     * the banner's "navItemList" entries are parsed as ListItem objects. Both lists are always
     * non-null, possibly empty.
     */
    public static ApiResponse parseTimelineWithBanner(JSONObject data) {
        int status  = -1;
        String message  = "";
        String breakPoint = "";
        List<TimeLine> timelineList = new ArrayList<>();
        List<ListItem> navBarList = new ArrayList<>();
        ApiResponse response = new ApiResponse();
        if(data != null) {
            status = data.optInt("code", -1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json != null) {
                breakPoint = response_json.optString("breakpoint", "");
                JSONObject items = response_json.optJSONObject("items");
                if(items != null) {
                    JSONArray timelineList_json = items.optJSONArray("timelineList");
                    if(timelineList_json!=null && timelineList_json.length()>0) {
                        for(int i=0;i<timelineList_json.length();i++) {
                            JSONObject timeline_json = timelineList_json.optJSONObject(i);
                            if(timeline_json != null) {
                                TimeLine timeline = LiveApiParser.parseTimeLineDetail(timeline_json);
                                if(timeline != null) {
                                    timelineList.add(timeline);
                                }
                            }
                        }
                    }
                    // The banner sits beside timelineList inside "items", so it is only read when
                    // "items" is present.
                    JSONObject banner = items.optJSONObject("banner");
                    if(banner != null) {
                        JSONArray navItemList = banner.optJSONArray("navItemList");
                        if(navItemList!=null && navItemList.length()>0) {
                            for(int i=0;i<navItemList.length();i++) {
                                JSONObject navItem_json = navItemList.optJSONObject(i);
                                if(navItem_json != null) {
                                    ListItem item = LiveApiParser.parseListItem(navItem_json);
                                    if(item !=null) {
                                        navBarList.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        response.code = status;
        response.message = message;
        response.data = timelineList;
        // The nav items travel in extra, so callers must cast it to a list of ListItem. The
        // timelines stay in data.
        response.extra = navBarList;
        response.tag = breakPoint;
        return response;
    }

    /**
     * Here the timelines sit one level deeper, in "data.timelineList", and the breakpoint is read
     * from that inner object rather than from "data".
     */
    public static ApiResponse parseNestedTimeline(JSONObject data) {
        int status  = -1;
        String message  = "";
        String breakPoint = "";
        List<TimeLine> timelineList = new ArrayList<>();
        ApiResponse response = new ApiResponse();
        if(data != null) {
            status =  data.optInt("code", -1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json !=null) {
                JSONObject timelineListObj = response_json.optJSONObject("timelineList");
                if(timelineListObj != null) {
                    breakPoint = timelineListObj.optString("breakpoint", "");
                    JSONArray items = timelineListObj.optJSONArray("items");
                    if(items != null && items.length() > 0) {
                        JSONObject timeline_json;
                        for(int i=0;i<items.length();i++) {
                            timeline_json = items.optJSONObject(i);
                            if(timeline_json != null) {
                                TimeLine timeline = LiveApiParser.parseTimeLineDetail(timeline_json);
                                // This method adds the parser's result without a null check, so
                                // each object slot yields one list entry, whatever
                                // parseTimeLineDetail returns.
                                timelineList.add(timeline);
                            }
                        }
                    }
                }
            }
        }
        response.data = timelineList;
        response.code = status;
        response.message = message;
        response.tag = breakPoint;
        return response;
    }

    /**
     * Reads nested timelines like parseNestedTimeline, and also reads an unread counter and an
     * optional share suffix. The suffix is handed to each timeline's parser. The unread count goes
     * out as response.total.
     */
    public static ApiResponse parseTimelineWithUnread(JSONObject data) {
        int status  = -1;
        String message  = "";
        String breakPoint = "";
        List<TimeLine> timelineList = new ArrayList<>();
        int unreadCount = 0;
        String shareSuffix = "";
        ApiResponse response = new ApiResponse();
        if(data != null) {
            status =  data.optInt("code", -1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json !=null) {
                JSONObject timelineListObj = response_json.optJSONObject("timelineList");
                // The has() guard keeps unreadCount at 0 when the key is absent. It also keeps
                // optInt's own fallback from being used for a missing key.
                if(response_json.has("unreadCount")) {
                    unreadCount = response_json.optInt("unreadCount");
                }
                boolean needShareSuffix = false;
                if(response_json.has("needShareSuffix")) {
                    needShareSuffix = response_json.optBoolean("needShareSuffix");
                }
                // A suffix is used only when "needShareSuffix" is true and "shareSuffix" exists.
                // In every other case an empty string is passed to the timeline parser.
                if(needShareSuffix) {
                    if(response_json.has("shareSuffix")) {
                        shareSuffix = response_json.optString("shareSuffix", "");
                    }
                }
                if(timelineListObj != null) {
                    breakPoint = timelineListObj.optString("breakpoint", "");
                    JSONArray items = timelineListObj.optJSONArray("items");
                    if(items != null && items.length() > 0) {
                        JSONObject timeline_json;
                        for(int i=0;i<items.length();i++) {
                            timeline_json = items.optJSONObject(i);
                            if(timeline_json != null) {
                                // Every timeline in the page receives the same suffix string, read
                                // once from the top level of "data".
                                TimeLine timeline = LiveApiParser.parseTimeLineWithSuffix(timeline_json, shareSuffix);
                                timelineList.add(timeline);
                            }
                        }
                    }
                }
            }
        }
        response.data = timelineList;
        response.code = status;
        response.message = message;
        response.tag = breakPoint;
        // total carries the unread count, e.g. a reply with unreadCount 5 gives total 5. It stays
        // 0 when the key is missing or "data" is absent.
        response.total = unreadCount;
        return response;
    }

    /**
     * Keeps only the first timeline of a page and still returns the page's breakpoint in tag. data
     * is null when the list is empty or its first slot is not an object.
     */
    public static ApiResponse parseFirstTimeline(JSONObject data) {
        int status  = -1;
        String message  = "";
        String breakPoint = "";
        TimeLine timeline = null;
        ApiResponse response = new ApiResponse();
        if(data != null) {
            status = data.optInt("code", -1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json != null) {
                breakPoint = response_json.optString("breakpoint", "");
                JSONArray items = response_json.optJSONArray("items");
                if(items != null && items.length() >0) {
                    // Only index 0 is examined. If that slot is not an object, later entries are
                    // not used as a fallback.
                    JSONObject timeline_json = items.optJSONObject(0);
                    if(timeline_json != null) {
                        timeline = LiveApiParser.parseTimeLineDetail(timeline_json);
                    }
                }
            }
        }
        response.data = timeline;
        response.code = status;
        response.message = message;
        response.tag = breakPoint;
        return response;
    }

    /**
     * Collects the reward screen data into one ActivityData: the tip billboard, the styled reward
     * lines and the "up" users with their count. The context is needed because buildRewardText
     * reads colors, strings and plurals from resources.
     */
    public static ApiResponse parseRewardInfo(Context context, JSONObject data) {
        int status  = -1;
        String message  = "";
        ActivityData activityData = null;
        ApiResponse response = new ApiResponse();
        if(data != null) {
            status = data.optInt("code", -1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json != null) {
                activityData = new ActivityData();
                JSONArray rewardList = response_json.optJSONArray("rewardBillboard");
                if(rewardList != null && rewardList.length() > 0) {
                    JSONObject tip_json;
                    for(int i=0;i< rewardList.length();i++) {
                        tip_json = rewardList.optJSONObject(i);
                        if(tip_json != null) {
                            // Billboard entries are built by parseTip, the same helper that
                            // parseTipList uses, so both screens read the same tip fields.
                            TipBean tip = parseTip(tip_json);
                            activityData.tips.add(tip);
                        }
                    }
                }
                JSONArray rewardText = response_json.optJSONArray("rewardUserList");
                if(rewardText != null && rewardText.length()>0) {
                    JSONObject text_json;
                    for(int i=0;i<rewardText.length();i++) {
                        text_json = rewardText.optJSONObject(i);
                        if(text_json != null) {
                            // Each reward line is a ready-styled span built here, so the layout
                            // only has to display it.
                            AutoTextLayout.RewardText text = buildRewardText(text_json, context);
                            activityData.texts.add(text);
                        }
                    }
                }
                JSONObject upInfo = response_json.optJSONObject("upInfo");
                if(upInfo != null) {
                    // likeCount holds the "upCount" value as text, or "" when it is missing.
                    activityData.likeCount = upInfo.optString("upCount", "");
                    JSONArray upUsers = upInfo.optJSONArray("upUserList");
                    if(upUsers != null && upUsers.length() > 0) {
                        JSONObject user_json;
                        for(int i=0;i<upUsers.length();i++) {
                            user_json = upUsers.optJSONObject(i);
                            if(user_json!=null) {
                                // Each up user is wrapped in a TimeLineLikeBean with only its user
                                // set. No like time is read for this list.
                                TimeLineLikeBean likeBean = new TimeLineLikeBean();
                                likeBean.user = LiveApiParser.parseSimpleUser(user_json);
                                activityData.likes.add(likeBean);
                            }
                        }
                    }
                }
            }
        }
        response.data = activityData;
        response.code = status;
        response.message = message;
        return response;
    }

    /**
     * Reads a comment page from "data.commentList". The comments go into data, the total count
     * goes into extra as text, and "breakpoint" goes into tag. The list is typed as Object, and
     * parseTimeLineComments swaps its contents for a different bean type.
     */
    public static ApiResponse parseCommentList(JSONObject data) {
        int status  = -1;
        String message  = "";
        String breakPoint = "";
        String commentCount = "";
        List<Object> commentList = new ArrayList<>();
        ApiResponse response = new ApiResponse();
        if(data != null) {
            status = data.optInt("code", -1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            // This chained lookup treats a missing "data" and a missing "commentList" the same
            // way, leaving breakpoint and count as "".
            JSONObject commentList_json = response_json == null ? null : response_json.optJSONObject("commentList");
            if(commentList_json != null) {
                breakPoint = commentList_json.optString("breakpoint");
                // The count is kept as a string, so a numeric 12 in the JSON arrives as "12". A
                // missing count gives "".
                commentCount = commentList_json.optString("count", "");
                JSONArray items = commentList_json.optJSONArray("items");
                if(items != null && items.length() > 0) {
                    JSONObject comment_json;
                    for(int i=0;i<items.length();i++) {
                        comment_json = items.optJSONObject(i);
                        if(comment_json != null) {
                            commentList.add(LiveApiParser.parseCommentBean(comment_json));
                        }
                    }
                }
            }
        }
        response.data = commentList;
        response.extra = commentCount;
        response.code = status;
        response.message = message;
        response.tag = breakPoint;
        return response;
    }

    /**
     * The reply parseCommentList reads, with the comments as TimeLineComment (the game video's
     * comment list).
     */
    public static ApiResponse parseTimeLineComments(JSONObject data) {
        // code, message, tag and extra (the count) are taken from parseCommentList. The same
        // "items" array is then walked a second time to build TimeLineComment objects.
        ApiResponse response = parseCommentList(data);
        List<Object> comments = new ArrayList<>();
        JSONObject body = data == null ? null : data.optJSONObject("data");
        JSONObject list = body == null ? null : body.optJSONObject("commentList");
        JSONArray items = list == null ? null : list.optJSONArray("items");
        // The null check on items sits in the loop condition, so a reply without "data",
        // "commentList" or "items" simply produces an empty list.
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i) != null) {
                comments.add(LiveApiParser.parseTimeLineComment(items.optJSONObject(i)));
            }
        }
        // This replaces the CommentBean list that parseCommentList produced. Both lists skip the
        // same non-object slots, so they match one for one.
        response.data = comments;
        return response;
    }

    /**
     * Reads a page of tips. The tips go into data, the total count goes into extra as text, and
     * the breakpoint goes into tag.
     */
    public static ApiResponse parseTipList(JSONObject data) {
        int status  = -1;
        String message  = "";
        String breakPoint = "";
        String totalTips = "0";
        List<TipBean> tipList = new ArrayList<>();
        ApiResponse response = new ApiResponse();
        if(data != null) {
            status = data.optInt("code", -1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json != null) {
                breakPoint = response_json.optString("breakpoint", "");
                // totalTips stays "0" only when "data" is absent. Once "data" exists, a missing
                // "count" turns it into "", not "0".
                totalTips = response_json.optString("count", "");
                JSONArray items = response_json.optJSONArray("items");
                if(items != null && items.length() >0) {
                    JSONObject tip_json;
                    for(int i=0;i<items.length();i++) {
                        tip_json = items.optJSONObject(i);
                        if(tip_json != null) {
                            TipBean tipBean = parseTip(tip_json);
                            tipList.add(tipBean);
                        }
                    }
                }
            }
        }
        response.code = status;
        response.message = message;
        response.data = tipList;
        response.extra = totalTips;
        response.tag = breakPoint;
        return response;
    }

    /**
     * Reads a page of likes from "data.items". Each entry records the liking user from "upUser"
     * and the time from "upTime".
     */
    public static ApiResponse parseLikeList(JSONObject data) {
        int status  = -1;
        String message  = "";
        String breakPoint = "";
        ApiResponse response = new ApiResponse();
        List<TimeLineLikeBean> likeList = new ArrayList<>();
        if(data != null) {
            status = data.optInt("code", -1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json != null) {
                breakPoint = response_json.optString("breakpoint", "");
                JSONArray items = response_json.optJSONArray("items");
                if(items!=null && items.length()>0) {
                    JSONObject item_json;
                    for(int i=0;i<items.length();i++) {
                        item_json = items.optJSONObject(i);
                        if(item_json != null) {
                            // A like entry is added even when "upUser" is missing, so its user may
                            // be left unset while likeTime is still filled.
                            TimeLineLikeBean likeBean = new TimeLineLikeBean();
                            JSONObject user = item_json.optJSONObject("upUser");
                            if(user != null) {
                                likeBean.user = LiveApiParser.parseSimpleUser(user);
                            }
                            // A missing "upTime" becomes 0, which callers should treat as an
                            // unknown time.
                            likeBean.likeTime = item_json.optLong("upTime", 0);
                            likeList.add(likeBean);
                        }
                    }
                }

            }

        }
        response.code = status;
        response.message = message;
        response.data = likeList;
        response.tag = breakPoint;
        return response;
    }

    /**
     * Copies the reward points, reward count and send date as longs, with 0 for any missing key.
     * The sender is set only when a "user" object is present.
     */
    private static TipBean parseTip(@NonNull JSONObject json) {
        TipBean tip = new TipBean();
        tip.amount = json.optLong("rewardPoint", 0);
        tip.tipCount = json.optLong("rewardCount", 0);
        tip.sendDate = json.optLong("sendDate", 0);
        JSONObject user_json = json.optJSONObject("user");
        if(user_json != null) {
            tip.sender = LiveApiParser.parseSimpleUser(user_json);
        }
        return tip;
    }

    /**
     * Always returns a new category, with "" for any missing key, which is why callers can add the
     * result without a null check.
     */
    static TimeLineCategory parseCategory(@NonNull JSONObject json) {
        TimeLineCategory category = new TimeLineCategory();
        category.categoryId = json.optString("id", "");
        // categoryIcon holds the name and categoryName the icon, as the category bars and lists read them
        category.categoryIcon = json.optString("name", "");
        category.categoryName  = json.optString("icon", "");
        return category;
    }

    /**
     * Builds one styled reward line in this order: nickname in gray, a space, the tip label in
     * yellow, the formatted count in yellow bold, and a plural suffix in yellow.
     */
    private static AutoTextLayout.RewardText buildRewardText(@NonNull JSONObject json, Context context) {
        JSONObject user = json.optJSONObject("user");
        String creatorName = "";
        if(user !=null) {
            // optString with no default yields "" for a missing nickname, so the line then starts
            // with the space.
            creatorName = user.optString("nickname");
        }
        String rewardCount = json.optString("rewardCount", "");
        SpanBuilder builder = new SpanBuilder();
        // The color is resolved once and reused for the three yellow parts. Each part gets its own
        // new span object.
        int tipColor = ContextCompat.getColor(context, R.color.tip_count_yellow);
        builder.appendWithSpan(creatorName,new ForegroundColorSpan(ContextCompat.getColor(context,R.color.kas_gray)));
        builder.append(" ");
        builder.appendWithSpan(context.getString(R.string.video_tip),new ForegroundColorSpan(tipColor));
        // The count is shown through NumberFormatUtils.format. The plural form is picked with
        // KasUtil.parseTypeFlag applied to the same raw count text.
        builder.appendWithSpans(NumberFormatUtils.format(rewardCount),new ForegroundColorSpan(tipColor),new StyleSpan(Typeface.BOLD))
                .appendWithSpan(context.getResources().getQuantityString(R.plurals.video_send_gift_wave, KasUtil.parseTypeFlag(rewardCount)),new ForegroundColorSpan(tipColor));
        AutoTextLayout.RewardText text = new AutoTextLayout.RewardText();
        text.text = builder;
        return text;
    }

    /**
     * Builds the video detail screen from "data.timelineFacade": the liked flag, likes and their
     * count, the timeline, and the first comments with their count and breakpoint. The share
     * suffix is added to the timeline's share URL instead of being returned.
     */
    public static ApiResponse parseVideoDetail(JSONObject data) {
        int status  = -1;
        String message  = "";
        ApiResponse response = new ApiResponse();
        VideoDetailBean bean = null;
        String breakPoint = "";
        if(data != null) {
            status = data.optInt("code", -1);
            message = data.optString("message", "");
            JSONObject response_json = data.optJSONObject("data");
            if(response_json != null) {
                // needShareSuffix is false unless the key exists and is true. Only then is the
                // suffix read.
                boolean needShareSuffix = response_json.has("needShareSuffix")? response_json.optBoolean("needShareSuffix"):false;
                if(needShareSuffix && response_json.has("shareSuffix")) {
                    // Despite its name, breakPoint holds the share suffix here. It is appended to
                    // the share URL below and never returned as the response tag.
                    breakPoint = response_json.optString("shareSuffix", "");
                }
                JSONObject facade = response_json.optJSONObject("timelineFacade");
                // A facade without a timeline gives no bean: the detail header reads the timeline.
                if(facade != null && facade.optJSONObject("timeline") != null) {
                    bean = new VideoDetailBean();
                    JSONObject timeline_json = facade.optJSONObject("timeline");
                    JSONObject likeList_json = facade.optJSONObject("likeList");
                    // Using an empty object in place of a missing like or comment list makes the
                    // count default to 0 and the item array null, without extra branches.
                    if(likeList_json == null) {
                        likeList_json = new JSONObject();
                    }
                    JSONObject commentList_json = facade.optJSONObject("commentList");
                    if(commentList_json == null) {
                        commentList_json = new JSONObject();
                    }
                    // optBoolean returns false when "like" is absent, so a missing flag reads as
                    // not liked.
                    bean.mIsLiked = facade.optBoolean("like");
                    bean.likesCount = likeList_json.optInt("count");
                    JSONArray likeItems = likeList_json.optJSONArray("items");
                    if(likeItems != null && likeItems.length() > 0) {
                        JSONObject item_json;
                        for(int i=0;i<likeItems.length();i++) {
                            item_json = likeItems.optJSONObject(i);
                            if(item_json != null) {
                                TimeLineLikeBean likeBean = new TimeLineLikeBean();
                                // In this reply the liker sits under "creator", not "upUser" as in
                                // parseLikeList. An item without one still adds a bean with no
                                // user.
                                JSONObject creator_json = item_json.optJSONObject("creator");
                                if(creator_json != null) {
                                    likeBean.user = LiveApiParser.parseSimpleUser(creator_json);
                                }
                                bean.mLikeList.add(likeBean);
                            }
                        }
                    }
                    // The timeline is parsed after the likes but before its share URL is changed,
                    // since that URL comes from the parsed timeline's shareInfo.
                    bean.mTimeline = LiveApiParser.parseTimeLineDetail(timeline_json);
                    ShareInfo shareInfo = bean.mTimeline.shareInfo;
                    // The suffix is added to the end of the URL text. For example, url "a" with
                    // suffix "b" becomes "ab". With no suffix the URL is unchanged, and an empty
                    // URL is left alone.
                    if(shareInfo!=null && !TextUtils.isEmpty(shareInfo.url)) {
                        shareInfo.url = shareInfo.url + breakPoint;
                    }
                    // The comment count comes from the server's "count" rather than the number of
                    // items parsed, since only the first page of comments arrives here.
                    bean.commentCount = commentList_json.optInt("count");
                    JSONArray commentItems = commentList_json.optJSONArray("items");
                    if(commentItems != null && commentItems.length() > 0) {
                        JSONObject comment_json;
                        for(int i=0;i<commentItems.length();i++) {
                            comment_json = commentItems.optJSONObject(i);
                            if(comment_json!=null) {
                                CommentBean comment = LiveApiParser.parseCommentBeanSimple(comment_json);
                                bean.mCommentList.add(comment);
                            }
                        }
                    }
                    // This breakpoint lets the screen load later comment pages. It is "" when
                    // there is no comment list.
                    bean.mCommentBreakPoint = commentList_json.optString("breakpoint", "");
                }
            }
        }
        response.data = bean;
        response.code = status;
        response.message = message;
        // tag is always "" here. The share suffix is used only inside the share URL above.
        response.tag = "";
        return response;
    }

}
