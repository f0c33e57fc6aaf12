/*
 * Turns JSON replies of the live API into the app's bean objects. Reply-level parsers first read
 * code and message through parseApiResult and return early on failure; the rest read fields
 * straight from the object they are given, mostly through opt calls so that missing keys yield
 * empty strings, zero or false instead of exceptions. Timeline parsing is layered: parseTimeLine
 * fills the base post and its attachments, and parseTimeLineDetail and parseTimeLineResponse
 * overlay share info, follow state, replies and likers on that result. List items recurse through
 * subNavList, and play-url replies split into a list of addresses in data and a GetPlayUrlBean in
 * extra. All methods are static and keep no state between calls.
 */
package com.meldavel.drarero.live.myhttp;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.KolBean;
import com.meldavel.drarero.live.bean.SignBean;
import com.meldavel.drarero.live.bean.dynamic.CommentBean;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GetPlayUrlBean;
import com.meldavel.drarero.live.constants.PlayInfoBean;
import com.meldavel.drarero.live.constants.PlayUrl;
import com.meldavel.drarero.live.constants.InviteGameInfo;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.constants.PlayRecord;
import com.meldavel.drarero.live.constants.RichMessage;
import com.meldavel.drarero.live.constants.ShareInfo;
import com.meldavel.drarero.live.constants.SimpleHotTimeLine;
import com.meldavel.drarero.live.constants.SimpleUser;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.TimeLineAttachment;
import com.meldavel.drarero.live.constants.TimeLineComment;
import com.meldavel.drarero.live.constants.TimeLineLikeBean;
import com.meldavel.drarero.live.constants.TimelineLabel;
import com.meldavel.drarero.live.im.bean.KasImContact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.JsonUtils;

public class LiveApiParser {

    /**
     * A null root or missing keys give code -1 and an empty message, so callers can treat code !=
     * 0 as the single failure test; data, tag and extra are left for the specific parsers to fill.
     */
    public static ApiResponse parseApiResult(JSONObject root) {
        int code = -1;
        String message = "";
        if (root != null) {
            code = root.optInt("code", -1);
            message = root.optString("message", "");
        }
        ApiResponse response = new ApiResponse();
        response.code = code;
        response.message = message;
        return response;
    }

    /**
     * Reply of chat/get: data is the room's new messages as RichMessage ("nickname: content"),
     * tag the breakpoint of the next poll.
     */
    public static ApiResponse parseChatMessages(JSONObject root) {
        // A nonzero code or a missing data object returns only code and message, with data and tag
        // unset.
        ApiResponse response = parseApiResult(root);
        JSONObject data = root == null ? null : root.optJSONObject("data");
        if (response.code != 0 || data == null) {
            return response;
        }
        ArrayList<RichMessage> messages = new ArrayList<>();
        JSONArray items = data.optJSONArray("items");
        // Entries that are not objects are skipped, and a missing items array still yields an
        // empty list in data.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            JSONObject user = item.optJSONObject("user");
            RichMessage message = new RichMessage();
            // With user nickname a and content b the text is "a: b"; a user object without a
            // nickname gives ": b", and no user object gives just "b" with no prefix.
            message.text = (user == null ? "" : user.optString("nickname", "") + ": ") + item.optString("content", "");
            messages.add(message);
        }
        response.data = messages;
        response.tag = data.optString("breakpoint", "");
        return response;
    }

    /**
     * The object must be non-null; each source entry is read with optInt, so a non-numeric entry
     * is added as 0, and ids are appended to showPlatform in array order.
     */
    static ShareInfo parseShareInfo(JSONObject object) {
        ShareInfo info = new ShareInfo();
        info.thumbnail = object.optString("thumbnail", "");
        info.title = object.optString("title", "");
        info.url = object.optString("url", "");
        info.content = object.optString("content", "");
        JSONArray source = object.optJSONArray("source");
        if (source != null && source.length() > 0) {
            for (int i = 0; i < source.length(); i++) {
                int sourceJustId = source.optInt(i);
                info.showPlatform.add(sourceJustId);
            }
        }
        return info;
    }

    /**
     * Reads the link from shareUrl and a single sourceId instead of url and a source array, and
     * leaves showPlatform untouched.
     */
    static ShareInfo parseShareInfoSimple(JSONObject object) {
        ShareInfo info = new ShareInfo();
        info.thumbnail = object.optString("thumbnail", "");
        info.title = object.optString("title", "");
        info.url = object.optString("shareUrl", "");
        info.content = object.optString("content", "");
        info.sourceId = object.optInt("sourceId", 0);
        return info;
    }

    /**
     * Returns null only for a null argument; otherwise the top-level fields default to empty
     * strings, and the meta fields are filled only when meta is an object.
     */
    @Nullable
    static ListItem parseListItem(JSONObject itemJson) {
        if (itemJson == null) {
            return null;
        }
        ListItem listItem = new ListItem();
        listItem.type = itemJson.optString("type", "");
        listItem.name = itemJson.optString("name", "");
        listItem.displayStyle = itemJson.optString("style", "");
        listItem.cover = itemJson.optString("cover", "");
        listItem.targetKey = itemJson.optString("targetKey", "");
        listItem.cornerIcon = itemJson.optString("cornerImage", "");
        listItem.url = itemJson.optString("url");
        listItem.summary = itemJson.optString("summary");
        //meta
        JSONObject optJSONObject = itemJson.optJSONObject("meta");
        if (optJSONObject != null) {
            // subtitle keeps the whole meta object as JSON text rather than a single field.
            listItem.subtitle = optJSONObject.toString();
            listItem.videoDuration = optJSONObject.optString("duration", "");
            listItem.rank = optJSONObject.optString("rank", "");
            listItem.playCount = optJSONObject.optString("playCount", "");
            listItem.commentCount = optJSONObject.optString("commentCount", "");
            listItem.giftCount = optJSONObject.optString("giftCount", "");
            listItem.createTime = optJSONObject.optLong("createdTime", 0);
            listItem.liveCount = optJSONObject.optString("liveCount", "");
            listItem.videoCount = optJSONObject.optString("videoCount", "");
            listItem.affixIcon = optJSONObject.optString("affixIcon", "");
            listItem.avatar = optJSONObject.optString("avatar", "");
            listItem.creater = optJSONObject.optString("creator", "");
            listItem.subscribeCount = optJSONObject.optString("subscriberCount", "");
            listItem.gender = optJSONObject.optString("gender", "male");
            listItem.professional = optJSONObject.optInt("professional", 0);
            listItem.roomId = optJSONObject.optString("roomId", "");
            listItem.gameId = optJSONObject.optString("gameId", "");
            listItem.onlineCount = optJSONObject.optString("onlineCount", "");
            listItem.displayTag = optJSONObject.optString("displayTag", "");
            listItem.totalCount = optJSONObject.optString("totalCount", "");
            listItem.gameName = optJSONObject.optString("gp".equals("streamhub") ? "gameName" : "localeGameName", "");
            // When meta exists this replaces the top-level url read above, with an empty string if
            // meta has no url.
            listItem.url = optJSONObject.optString("url", "");
            // A missing or false live flag maps to 0 and true maps to 1.
            listItem.liveState = optJSONObject.optBoolean("live", false) ? 1 : 0;
            listItem.description = optJSONObject.optString("desc", "");
            listItem.sc = optJSONObject.optString("_sc", "");
            listItem.localeStr = optJSONObject.optString("localeStr", "");
            listItem.liveTagName = optJSONObject.optString("liveTagName", "");
            listItem.gameTargetKey = optJSONObject.optString("gameTargetKey", "");
            listItem.localeGameId = optJSONObject.optString("localeGameId", "");
            listItem.tagImage = optJSONObject.optString("tagImage", "");
            listItem.uid = optJSONObject.optString("uid", "");
            listItem.hasLike = optJSONObject.optBoolean("hasLike", false);
            listItem.timelineId = optJSONObject.optString("timelineId", "");
            listItem.likeCount = optJSONObject.optString("likeCount", "0");
            listItem.breakpoint = optJSONObject.optString("breakpoint", "");
            listItem.videoId = optJSONObject.optString("videoId", "");
            listItem.shareUrl = optJSONObject.optString("shareUrl", "");
            listItem.gameName = optJSONObject.optString("gameName", "");
            listItem.isFollowed = optJSONObject.optBoolean("isSubscribed", false);
            listItem.onLive = optJSONObject.optBoolean("onLive", false);
            listItem.signature = optJSONObject.optString("signature", "");
            listItem.source = optJSONObject.optString("source", "");
            listItem.icon = optJSONObject.optString("icon");

            if (optJSONObject.has("subNavList")) {
                //recursion
                JSONArray recursionJsonArray = optJSONObject.optJSONArray("subNavList");
                if (recursionJsonArray != null) {
                    // Each child goes through this same method, so nested subNavList arrays are
                    // parsed to any depth; a child's position is its raw index in the array, so
                    // skipped non-object entries leave gaps, e.g. [obj, 5, obj] gives positions 0
                    // and 2.
                    for (int j = 0; j < recursionJsonArray.length(); j++) {
                        JSONObject cycleObj = recursionJsonArray.optJSONObject(j);
                        if (cycleObj != null) {
                            ListItem cycleListItem = parseListItem(cycleObj);
                            if (cycleListItem != null) {
                                cycleListItem.position = j;//horizontal order
                                listItem.children.add(cycleListItem);
                            }
                        }
                    }
                }
            }
        }
        return listItem;
    }

    /**
     * Null or empty input gives an empty list, never null, and the returned panels keep the order
     * of the input array.
     */
    static ArrayList<PannelItem> parsePannelItems(JSONArray jsonArray) {
        ArrayList<PannelItem> itemList = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return itemList;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemJson = jsonArray.optJSONObject(i);
            if (itemJson == null) {
                continue;
            }
            JSONArray listItemArr = itemJson.optJSONArray("navItemList");
            // A panel whose navItemList is missing or empty is dropped entirely, even when it has
            // a moreNav entry.
            if (listItemArr == null || listItemArr.length() == 0) {
                continue;
            }
            PannelItem pannelItem = new PannelItem();
            pannelItem.icon = itemJson.optString("icon", "");
            pannelItem.headerTitle = itemJson.optString("name", "");
            for (int j = 0; j < listItemArr.length(); j++) {
                JSONObject listItemJson = listItemArr.optJSONObject(j);
                if (listItemJson == null) {
                    continue;
                }
                ListItem listItem = parseListItem(listItemJson);
                if (listItem != null) {
                    // As with subNavList, position is the index within navItemList, so a skipped
                    // null entry leaves a gap in the numbering.
                    listItem.position = j;//horizontal order
                    pannelItem.items.add(listItem);
                }

            }
            JSONObject moreObj = itemJson.optJSONObject("moreNav");
            if (moreObj != null) {
                // The moreNav entry becomes the panel's header item and is not added to items;
                // without it the header stays unset.
                pannelItem.header = parseListItem(moreObj);
            }
            itemList.add(pannelItem);
        }
        return itemList;
    }

    /**
     * The object must be non-null; professional must be exactly 1 to mark the user professional,
     * so 0, 2 or a missing value give false, and missing strings become empty.
     */
    static SimpleUser parseSimpleUser(@NonNull JSONObject userJson) {
        SimpleUser user = new SimpleUser();
        user.uid = userJson.optString("uid", "");
        user.nickname = userJson.optString("nickname", "");
        user.avatar = userJson.optString("avatar", "");
        user.gender = userJson.optString("gender", "");
        user.signature = userJson.optString("signature", "");
        user.isProfessional = userJson.optInt("professional", 0) == 1;
        return user;
    }

    /**
     * Reads only targetKey and name, each empty when missing.
     */
    static TimelineLabel parseTimelineLabel(@NonNull JSONObject object) {
        TimelineLabel timelineLabel = new TimelineLabel();
        timelineLabel.targetKey = object.optString("targetKey", "");
        timelineLabel.name = object.optString("name", "");
        return timelineLabel;
    }

    /**
     * isFollowed is true for any nonzero subscribeState, e.g. 2, while relationType keeps the raw
     * value; the numeric-to-text id comes from String.valueOf on uid.
     */
    public static KasImContact toKasImContact(@NonNull PlayRecord root) {

        KasImContact c = new KasImContact(String.valueOf(root.uid));
        c.name = root.cover;
        c.image = root.title;
        c.gender = root.gender;
        c.signature = root.signature;
        c.lastChatTime = root.time;
        c.relationType = root.subscribeState;
        c.remark = root.uid;
        c.isFollowed = root.subscribeState != 0;
        return c;
    }

    /**
     * 解析时间线结构
     */
    static TimeLine parseTimeLine(@NonNull JSONObject timeline) {
        // The video fields here are read from the post's top level; parseTimeLineWithSuffix reads
        // them from meta instead.
        TimeLine timeLine = new TimeLine();
        //时间线ID
        timeLine.text = timeline.optString("id", "");
        //时间线的类型
        timeLine.type = timeline.optInt("type");
        // A missing creator yields an empty SimpleUser rather than null, so callers can read
        // author without a null check.
        JSONObject creator = timeline.optJSONObject("creator");
        if (creator != null) {
            timeLine.author = parseSimpleUser(creator);
        } else {
            timeLine.author = new SimpleUser();
        }
        // the rows and the detail show the post's text from title
        timeLine.title = timeLine.content = timeline.optString("content", "");
        //创建时间
        timeLine.createTime = timeline.optLong("createdTime", 0);
        //评论数
        timeLine.commentCount = (int) timeline.optLong("commentCount", 0);
        //点赞数
        timeLine.likeCount = timeline.optLong("likeCount", 0);
        //封面
        timeLine.imageUrl = timeline.optString("cover", "");
        timeLine.status = timeline.optInt("state", 0);
        timeLine.gameName = timeline.optString("gameName", "");
        timeLine.viewCount = timeline.optLong("playCount", 0);
        timeLine.failReason = timeline.optString("failReason", "");
        //视频ID
        timeLine.videoId = timeline.optString("videoId", "");
        // Attachments are appended to the list TimeLine already holds, in array order.
        parseTimeLineAttachments(timeline, timeLine);

        JSONObject categoryObj = timeline.optJSONObject("category");
        if (categoryObj != null) {
            // Category parsing is handed to DynamicsParser; without a category object the field
            // stays unset.
            timeLine.category = DynamicsParser.parseCategory(categoryObj);
        }

        // The share info reuses the cover and content read above, so it must be built after them;
        // parseTimeLineDetail and parseTimeLineResponse replace it when the reply carries its own
        // shareInfo.
        ShareInfo info = new ShareInfo();
        info.url = timeline.optString("shareUrl", "");
        info.shareType = "8";
        info.cover = timeLine.imageUrl;
        info.content = timeLine.content;
        timeLine.shareInfo = info;

        return timeLine;
    }

    /**
     * 解析时间线，类型为 1 时从 meta 读取视频信息，分享链接后追加 videoSuffix
     */
    public static TimeLine parseTimeLineWithSuffix(@NonNull JSONObject timeline, String videoSuffix) {
        // Unlike parseTimeLine, this also sets the liked state, and it reads play count, game
        // name, fail reason and video id only from meta and only for type 1, so other types keep
        // TimeLine's defaults for them.
        TimeLine timeLine = new TimeLine();
        //时间线ID
        timeLine.text = timeline.optString("id", "");
        //时间线的类型
        timeLine.type = timeline.optInt("type");

        JSONObject creator = timeline.optJSONObject("creator");
        if (creator != null) {
            timeLine.author = parseSimpleUser(creator);
        } else {
            timeLine.author = new SimpleUser();
        }
        // the rows and presenters keep the liked state in isPrivate
        timeLine.isPrivate = timeLine.isLiked = timeline.optBoolean("like");
        // the rows and the detail show the post's text from title
        timeLine.title = timeLine.content = timeline.optString("content", "");
        //创建时间
        timeLine.createTime = timeline.optLong("createdTime", 0);
        //评论数
        timeLine.commentCount = (int) timeline.optLong("commentCount", 0);
        //点赞数
        timeLine.likeCount = timeline.optLong("likeCount", 0);
        //封面
        timeLine.imageUrl = timeline.optString("cover", "");
        timeLine.status = timeline.optInt("state", 0);

        JSONObject categoryObj = timeline.optJSONObject("category");
        if (categoryObj != null) {
            timeLine.category = DynamicsParser.parseCategory(categoryObj);
        }

        ShareInfo info = new ShareInfo();
        // For a type 1 post with meta shareUrl "p" and suffix "s" the link becomes "ps"; the
        // suffix is added verbatim, so pass an empty string for none, and a missing meta or any
        // other type leaves info.url unset.
        if (timeLine.type == 1) {
            JSONObject metaObj = timeline.optJSONObject("meta");
            if (metaObj != null) {
                timeLine.viewCount = metaObj.optLong("playCount", 0);
                timeLine.gameName = metaObj.optString("gameName", "");
                timeLine.failReason = metaObj.optString("failReason");
                timeLine.videoId = metaObj.optString("videoId");
                info.url = metaObj.optString("shareUrl", "") + videoSuffix;
            }
        }
        parseTimeLineAttachments(timeline, timeLine);
        info.shareType = "8";
        info.cover = timeLine.imageUrl;
        info.content = timeLine.content;
        timeLine.shareInfo = info;

        return timeLine;
    }

    @Nullable
    static TimeLine parseTimeLineDetail(@NonNull JSONObject detailJson) {
        // Starts from parseTimeLine on the same object, so detailJson must be non-null, then
        // overlays the keys that only the detail reply carries.
        TimeLine timeLine = parseTimeLine(detailJson);
        //关注状态以及可以与分享的信息
        JSONObject shareObj = detailJson.optJSONObject("shareInfo");
        if (shareObj != null) {
            // The reply's own share block replaces the one parseTimeLine built from shareUrl,
            // cover and content.
            timeLine.shareInfo = parseShareInfo(shareObj);
        }

        //false代表为关注，true代表已经关注过
        if (!detailJson.has("isSubscribe")) {
            // followState is -1 both when isSubscribe is missing and when it is true, and 0 only
            // for an explicit false, e.g. {"isSubscribe":false} gives 0 and {} gives -1;
            // isSubscribed is set only when the key exists.
            timeLine.followState = -1;
        } else {
            timeLine.isSubscribed = detailJson.optBoolean("isSubscribe");
            if (timeLine.isSubscribed) {
                timeLine.followState = -1;
            } else {
                timeLine.followState = 0;
            }
        }
        timeLine.isPrivate = timeLine.isLiked = detailJson.optBoolean("like");

        //评论列表的解析
        JSONArray itemArr = detailJson.optJSONArray("replyList");
        // Non-object replies are skipped; each other entry goes through parseTimeLineComment and
        // is appended after any comments already in the list.
        if (itemArr != null && itemArr.length() > 0) {
            for (int i = 0; i < itemArr.length(); i++) {
                JSONObject itemObj = itemArr.optJSONObject(i);
                if (itemObj == null) {
                    continue;
                }
                timeLine.comments.add(parseTimeLineComment(itemObj));
            }
        }
        JSONObject upObj = detailJson.optJSONObject("upInfo");
        if (upObj != null) {
            // upCount replaces the likeCount that parseTimeLine read, and becomes 0 when upInfo
            // lacks it; a missing upInfo keeps the earlier value.
            timeLine.likeCount = upObj.optLong("upCount", 0);
            JSONArray likeArr = upObj.optJSONArray("upUserList");
            if (likeArr != null && likeArr.length() > 0) {
                for (int i = 0; i < likeArr.length(); i++) {
                    JSONObject userObj = likeArr.optJSONObject(i);
                    if (userObj == null) {
                        continue;
                    }
                    // Each liker is wrapped in a TimeLineLikeBean holding only the parsed user.
                    TimeLineLikeBean likeBean = new TimeLineLikeBean();
                    likeBean.user = parseSimpleUser(userObj);
                    timeLine.likes.add(likeBean);
                }
            }
        }
        return timeLine;
    }

    /**
     * Reads four string fields, each empty when missing.
     */
    static SimpleHotTimeLine parseSimpleHotTimeLine(@NonNull JSONObject itemJson) {
        SimpleHotTimeLine line = new SimpleHotTimeLine();
        line.type = itemJson.optString("type", "");
        line.icon = itemJson.optString("icon", "");
        line.title = itemJson.optString("title", "");
        line.targetKey = itemJson.optString("targetKey", "");
        return line;
    }

    /**
     * 时间线评论
     */
    static TimeLineComment parseTimeLineComment(@NonNull JSONObject commentJson) {
        // The id defaults to empty, and the author stays unset when creator is absent.
        TimeLineComment comment = new TimeLineComment();
        comment.commentId = commentJson.optString("id", "");
        if ("gp".equals("streamhub")) {
            comment.content = commentJson.optString("content", "");
        } else {
            String content = commentJson.optString("content", "");
            //评论回复的处理
            JSONObject replyObj = commentJson.optJSONObject("replyUser");
            // The reply prefix is used only when both a non-empty replyUser nickname and a
            // positive replyId exist; replyId 0, -1 or a missing replyUser keep the bare content.
            int replyId = commentJson.optInt("replyId", -1);
            String replyName = "";
            if (replyObj != null) {
                replyName = replyObj.optString("nickname");
            }
            if (TextUtils.isEmpty(replyName) || replyId <= 0) {
                comment.content = content;
            } else {
                // The text comes from the commet_reply_msg string resource, formatted with the
                // nickname and then the content, so this branch needs KasConfigManager.application
                // to be set.
                Resources resources = KasConfigManager.application.getResources();
                comment.content = resources.getString(R.string.commet_reply_msg, replyName, content);
            }
        }
        JSONObject userJson = commentJson.optJSONObject("creator");
        if (userJson != null) {
            comment.author = parseSimpleUser(userJson);
        }
        comment.createTime = commentJson.optLong("createdTime", 0);
        return comment;
    }

    /**
     * A missing attachments array leaves the list unchanged, and non-object entries are skipped.
     */
    private static void parseTimeLineAttachments(@NonNull JSONObject timeline, TimeLine timeLine) {
        JSONArray attachmentArr = timeline.optJSONArray("attachments");
        if (attachmentArr != null) {
            for (int i = 0; i < attachmentArr.length(); i++) {
                JSONObject attachmentObj = attachmentArr.optJSONObject(i);
                if (attachmentObj != null) {
                    timeLine.attachments.add(parseTimeLineAttachment(attachmentObj));
                }
            }
        }
    }

    /**
     * type defaults to -1, and any type other than 0, 1, 3 or 4 gets only thumbnail, desc and tag.
     */
    private static TimeLineAttachment parseTimeLineAttachment(@NonNull JSONObject attachmentJson) {
        TimeLineAttachment attachment = new TimeLineAttachment();
        //附件的type类型
        attachment.type = attachmentJson.optInt("type", -1);
        JSONObject metaObj = attachmentJson.optJSONObject("meta");
        if ("gp".equals("streamhub")) {
            attachment.thumbnail = attachmentJson.optString("thumbnail", "");
        } else {
            attachment.thumbnail = attachmentJson.optString("url", "");
        }
        if (metaObj != null) {
            //附件的描述
            attachment.desc = metaObj.optString("desc", "");
            attachment.tag = metaObj.optString("tag", "");
            if (attachment.type == 1) {//图片
                //帖子图片的对应的url
                attachment.imageUrl = metaObj.optString("imageUrl", "");
                attachment.width = metaObj.optInt("width", 0);
                attachment.height = metaObj.optInt("height", 0);
            } else if (attachment.type == 0) {//视频
                attachment.videoId = metaObj.optString("videoId", "");
                attachment.name = metaObj.optString("name", "");
                // For video the preview image comes from the attachment's own url, not from meta.
                attachment.imageUrl = attachmentJson.optString("url", "");
            } else if (attachment.type == 3) {//链接
                attachment.imageUrl = metaObj.optString("imageUrl", "");
                attachment.title = metaObj.optString("title", "");
                attachment.linkUrl = metaObj.optString("url", "");
                attachment.icon = metaObj.optString("icon", "");
            } else if (attachment.type == 4) {//直播
                attachment.imageUrl = metaObj.optString("imageUrl", "");
                attachment.roomId = metaObj.optString("roomId", "");
                attachment.liveUrl = metaObj.optString("url", "");
                attachment.icon = metaObj.optString("icon", "");
                attachment.title = metaObj.optString("title", "");
            }
        }
        return attachment;
    }

    /**
     * createdTime is read as text, so a numeric value such as 1500 becomes "1500"; the user fields
     * are copied from the parsed creator and stay unset without one.
     */
    public static CommentBean parseCommentBean(@NonNull JSONObject commentJson) {
        CommentBean comment = new CommentBean();
        comment.commentId = commentJson.optString("commentId", "");
        comment.content = commentJson.optString("comment", "");
        comment.time = commentJson.optString("createdTime", "");
        JSONObject userInfo = commentJson.optJSONObject("creator");
        if (userInfo != null) {
            SimpleUser user = parseSimpleUser(userInfo);
            comment.uid = user.uid;
            comment.nickname = user.nickname;
            comment.avatar = user.avatar;
            comment.gender = user.gender;

        }
        return comment;
    }

    static TimeLine parseTimeLineResponse(@NonNull JSONObject response) {
        // The post itself sits under the timeline key, while share, follow, like, replies and
        // likers come from the outer object; the reply must contain a timeline object, since
        // parseTimeLine receives the optJSONObject result directly.
        TimeLine timeLine = parseTimeLine(response.optJSONObject("timeline"));
        //关注状态以及可以与分享的信息
        JSONObject shareObj = response.optJSONObject("shareInfo");
        if (shareObj != null) {
            timeLine.shareInfo = parseShareInfo(shareObj);
        }

        //false代表为关注，true代表已经关注过
        if (!response.has("isSubscribe")) {
            // Same follow mapping as parseTimeLineDetail: -1 for a missing or true isSubscribe, 0
            // only for an explicit false.
            timeLine.followState = -1;
        } else {
            timeLine.isSubscribed = response.optBoolean("isSubscribe");
            if (timeLine.isSubscribed) {
                timeLine.followState = -1;
            } else {
                timeLine.followState = 0;
            }
        }
        timeLine.isPrivate = timeLine.isLiked = response.optBoolean("like");

        //评论列表的解析
        JSONArray itemArr = response.optJSONArray("replyList");
        if (itemArr != null && itemArr.length() > 0) {
            for (int i = 0; i < itemArr.length(); i++) {
                JSONObject itemObj = itemArr.optJSONObject(i);
                if (itemObj == null) {
                    continue;
                }
                timeLine.comments.add(parseTimeLineComment(itemObj));
            }
        }
        JSONObject upObj = response.optJSONObject("upInfo");
        if (upObj != null) {
            // As in parseTimeLineDetail, upCount overrides the timeline's own likeCount whenever
            // upInfo is present.
            timeLine.likeCount = upObj.optLong("upCount", 0);
            JSONArray likeArr = upObj.optJSONArray("upUserList");
            if (likeArr != null && likeArr.length() > 0) {
                for (int i = 0; i < likeArr.length(); i++) {
                    JSONObject userObj = likeArr.optJSONObject(i);
                    if (userObj == null) {
                        continue;
                    }
                    TimeLineLikeBean likeBean = new TimeLineLikeBean();
                    likeBean.user = parseSimpleUser(userObj);
                    timeLine.likes.add(likeBean);
                }
            }
        }
        return timeLine;
    }

    /**
     * Reads the same keys as parseCommentBean and fills the same fields in the same way.
     */
    public static CommentBean parseCommentBeanSimple(@NonNull JSONObject commentJson) {
        CommentBean comment = new CommentBean();
        comment.commentId = commentJson.optString("commentId", "");
        comment.content = commentJson.optString("comment", "");
        comment.time = commentJson.optString("createdTime", "");
        JSONObject userInfo = commentJson.optJSONObject("creator");
        if (userInfo != null) {
            SimpleUser user = parseSimpleUser(userInfo);
            comment.uid = user.uid;
            comment.nickname = user.nickname;
            comment.avatar = user.avatar;
            comment.gender = user.gender;

        }
        return comment;
    }

    public static SignBean parseSignBean(String json) {
        // Returns null for empty text, a nonzero code, or any JSONException, which covers
        // malformed text and a missing code or data key; only a code of 0 lets JsonUtils convert
        // the data text into a SignBean.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        SignBean bean = null;
        try {
            JSONObject response = new JSONObject(json);

            int code = response.getInt("code");
            if (code != 0) {
                return null;
            } else {
                bean = JsonUtils.fromJson(response.getString("data"), SignBean.class);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bean;
    }

    public static KolBean parseKolBean(String json) {
        // Same flow as parseSignBean, with KolBean as the target type.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        KolBean bean = null;
        try {
            JSONObject response = new JSONObject(json);

            int code = response.getInt("code");
            if (code != 0) {
                return null;
            } else {
                bean = JsonUtils.fromJson(response.getString("data"), KolBean.class);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bean;
    }

    /**
     * 邀请游戏数据的解析
     */
    public static InviteGameInfo parseInviteGameInfo(@NonNull JSONObject gameJson) {
        // Only gameName and icon are read, with icon stored as gameIcon; both default to empty.
        InviteGameInfo info = new InviteGameInfo();
        info.gameName = gameJson.optString("gameName", "");
        info.gameIcon = gameJson.optString("icon", "");
        return info;
    }


    /**
     * Reply of api/live-room/get-play-url: data is the list of play addresses ("items"), extra
     * the line/definition choices (defaultUrl, playInfos, streamInfo).
     */
    public static ApiResponse parseLivePlayUrl(JSONObject root) {
        // Fails the same way as parseChatMessages: a nonzero code or no data object returns only
        // code and message.
        ApiResponse response = parseApiResult(root);
        JSONObject data = root == null ? null : root.optJSONObject("data");
        if (response.code != 0 || data == null) {
            return response;
        }
        ArrayList<PlayUrl> urls = new ArrayList<>();
        JSONArray items = data.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    // Each object in items becomes one PlayUrl; a missing items array gives an
                    // empty list in data, not null.
                    urls.add(parsePlayUrl(item));
                }
            }
        }
        response.data = urls;
        // extra is built from the same data object even when items is empty.
        response.extra = parsePlayUrlBean(data);
        return response;
    }

    /**
     * Reply of the video play-info request: the same shape as parseLivePlayUrl.
     */
    public static ApiResponse parseVideoPlayInfo(JSONObject root) {
        // Delegates entirely, so any change to parseLivePlayUrl changes video play-info parsing
        // too.
        return parseLivePlayUrl(root);
    }

    private static PlayUrl parsePlayUrl(JSONObject item) {
        PlayUrl url = new PlayUrl();
        url.type = item.optString("type", "");
        url.name = item.optString("name", "");
        url.format = item.optString("format", "");
        url.url = item.optString("url", "");
        url.sdUrl = item.optString("sdUrl", "");
        url.hdUrl = item.optString("hdUrl", "");
        url.shdUrl = item.optString("shdUrl", "");
        url.uhdUrl = item.optString("uhdUrl", "");
        url.flvUrl = item.optString("flvUrl", "");
        url.hlsUrl = item.optString("hlsUrl", "");
        url.rtmpUrl = item.optString("rtmpUrl", "");
        url.h265Url = item.optString("h265Url", "");
        url.backupUrl = item.optString("backupUrl", "");
        url.quaternaryUrl = item.optString("quaternaryUrl", "");
        // streamUrl falls back to the url read above, so that read must stay before this line.
        url.streamUrl = item.optString("streamUrl", url.url);
        url.streamName = item.optString("streamName", "");
        url.roomId = item.optString("roomId", "");
        url.sourceId = item.optString("sourceId", "");
        url.protocol = item.optString("protocol", "");
        url.qosInfo = item.optString("qosInfo", "");
        // Missing bitrate and frame rate become 0.
        url.bitrate = item.optInt("bitrate", 0);
        url.frameRate = item.optInt("frameRate", 0);
        // The address in use starts as the plain url, or the standard definition when absent.
        url.currentUrl = !TextUtils.isEmpty(url.url) ? url.url : url.sdUrl;
        return url;
    }

    /**
     * Always returns a bean: without the matching keys defaultUrl is empty, playInfos is an empty
     * list and the stream info stays unset; non-object playInfos entries are skipped.
     */
    private static GetPlayUrlBean parsePlayUrlBean(JSONObject data) {
        GetPlayUrlBean bean = new GetPlayUrlBean();
        bean.setDefaultUrl(data.optString("defaultUrl", ""));
        ArrayList<PlayInfoBean> infos = new ArrayList<>();
        JSONArray playInfos = data.optJSONArray("playInfos");
        if (playInfos != null) {
            for (int i = 0; i < playInfos.length(); i++) {
                JSONObject obj = playInfos.optJSONObject(i);
                if (obj != null) {
                    PlayInfoBean info = new PlayInfoBean();
                    info.setUrl(obj.optString("url", ""));
                    info.setBitrate(obj.optInt("bitrate", 0));
                    info.setFormat(obj.optString("format", ""));
                    info.setLabel(obj.optString("label", ""));
                    info.setWidth(obj.optInt("width", 0));
                    infos.add(info);
                }
            }
        }
        bean.setPlayInfos(infos);
        JSONObject stream = data.optJSONObject("streamInfo");
        if (stream != null) {
            // Stream info is set only when streamInfo is an object; port and ttl default to 0.
            GetPlayUrlBean.StreamInfo streamInfo = new GetPlayUrlBean.StreamInfo();
            streamInfo.setHost(stream.optString("host", ""));
            streamInfo.setPort(stream.optInt("port", 0));
            streamInfo.setPath(stream.optString("path", ""));
            streamInfo.setTtl(stream.optInt("ttl", 0));
            bean.setStreamInfo(streamInfo);
        }
        return bean;
    }

}
