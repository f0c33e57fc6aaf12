/*
 * Builds one chat room message from a JSON object. Ids, type and time are copied directly, while
 * the content and nickname are parsed into rich-text pieces whose text is joined back into plain
 * strings. Gift and display details come from an optional metaInfo object through the inner
 * MetaInfo class. The integer constants name message types, and the FILTER strings combine them
 * for filtering.
 */
package tv.miroro.record.datastruct;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.record.utils.RecordLogger;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;

public class UserMsgInfo implements Serializable {
    public static final String TAG = UserMsgInfo.class.getSimpleName();

    public static final int BROADCAST_MSG = 2;
    public static final int COMMON_MSG = 1;
    public static final int GIFT_MSG = 3;
    public static final int CPGAME_INVITE_MSG = 88;

    public static final int SYSTEM_MSG = 4;
    public static final int OTHER_COMMON_MSG = 5;
    public static final int MY_COMMON_MSG = 6;
    public static final int SYSTEM_MSG_LOCAL = 41;
    public static final int GIFT_MSG_BROADCAST = 31;

    //麦序列表礼物
    public static final int MIC_GIFT_MSG = -2;
    //麦序系统消息
    public static final int MIC_SYS_MSG = -3;
    //麦序列表聊天消息
    public static final int MIC_CHAT_MSG = -1;
    //麦序列表点赞消息
    public static final int MIC_LIKE_MSG = -8;
    public static final int MIC_ENTER_ROOM_MSG = -5;
    public static final int MIC_TAG_MSG = -9;

    /**
     * Joins two type codes with '#', which gives "6#5"; the gift and system filters each hold a
     * single code, "3" and "4".
     */
    public static final String FILTER_CHAT = MY_COMMON_MSG +"#" +OTHER_COMMON_MSG;
    public static final String FILTER_GIFT = String.valueOf(GIFT_MSG);
    public static final String FILTER_SYSTEM = String.valueOf(SYSTEM_MSG);

    public long id;
    public long roomId;

    public int type;

    public long createdTime;
    public long userUid;

    public int recOnly;
    public int action;

    public String userAvatarUrl;
    public String gender = null;

    public ArrayList<RichText> nickRichTexts;
    public String userNickName;

    public ArrayList<RichText> contentRichTexts;
    public String msgContent;
    public MetaInfo metaInfo;

    public String mGamename;
    public String mGametitle;
    public String mGameurl;

    /**
     * Fields are filled in order, and any exception is only logged. Everything after the failing
     * step keeps its default. A missing "user" or "gender" leaves those values empty or null.
     */
    public UserMsgInfo(JSONObject msgInfo) {
        try {
            // The opt getters return 0 or an empty string for missing keys instead of throwing, so
            // a sparse object still produces a message.
            id = msgInfo.optLong("id");
            roomId = msgInfo.optLong("roomId");

            String contentString = msgInfo.optString("content");
            // This parse runs before type and the other scalars are read, so an exception thrown
            // by RichTextHelper.parse leaves those fields at their defaults too.
            contentRichTexts = RichTextHelper.parse(contentString);
            type = msgInfo.optInt("type");
            recOnly = msgInfo.optInt("recOnly");
            createdTime = msgInfo.optLong("createdTime");
            // optJSONObject gives null when "user" is absent. An empty object is used instead, so
            // the user fields fall back to their defaults.
            JSONObject user = msgInfo.optJSONObject("user");
            if (user == null) {
                user = new JSONObject();
            }
            userUid = user.optLong("uid");
            String nickName = user.optString("nickname");
            nickRichTexts = RichTextHelper.parse(nickName);
            userAvatarUrl = user.optString("avatar");
            // A missing "gender" leaves gender null.
            gender = user.optString("gender", null);

            JSONObject metaInfoObj = msgInfo.optJSONObject("metaInfo");
            // metaInfo stays null when the JSON has no metaInfo object, so callers must check it
            // before use.
            if (metaInfoObj != null) {
                // MetaInfo is an inner class, so this creates it bound to the message being built.
                metaInfo = new MetaInfo(metaInfoObj);
            }

            // Concatenates the text of every parsed piece, for example "Hi " and "there" into "Hi
            // there"; if parsing gave null or an empty list, the raw content string is used
            // unchanged.
            if (contentRichTexts != null && !contentRichTexts.isEmpty()) {
                StringBuffer buffer = new StringBuffer();
                for (RichText it : contentRichTexts) {
                    buffer.append(it.text);
                }
                msgContent = buffer.toString();
            } else {
                msgContent = contentString;
            }
            // Applies the same flattening to the nickname, falling back to the raw nickname
            // string.
            if (nickRichTexts != null && !nickRichTexts.isEmpty()) {
                StringBuffer nickName2 = new StringBuffer();
                for (RichText it : nickRichTexts ) {
                    nickName2.append(it.text);
                }
               userNickName = nickName2.toString();
            } else {
                userNickName = nickName;
            }
        } catch (Exception e) {
            // Only logs; the half-filled object still goes back to the caller.
            RecordLogger.error(TAG, "user info == " + e);
        }

    }

    /**
     * Leaves every field at its Java default, for callers that fill the fields themselves.
     */
    public UserMsgInfo() {

    }

    /**
     * A non-static inner class, so each instance needs an enclosing UserMsgInfo and is serialized
     * along with it.
     */
    public class MetaInfo implements Serializable {

        public int giftId;
        public String giftName;
        public String giftIconUrl;
        public int giftPoint;
        public int giftCount;
        public int tips;
        public int barrageStyle;
        public int ucombo;
        public static final int BARRAGE_STYLE_ROLL = 1;

        /**
         * The gift fields are read only when a "gift" object is present, and otherwise stay 0 or
         * null; tips, barrageStyle and ucombo are read directly and default to 0 when absent.
         */
        public MetaInfo(JSONObject metaInfoObj) {
            if (metaInfoObj == null) {
                return;
            }
            JSONObject gift = metaInfoObj.optJSONObject("gift");
            if (gift != null) {
                giftId = gift.optInt("id");
                giftName = gift.optString("name");
                giftIconUrl = gift.optString("icon");
                giftPoint = gift.optInt("point");
            }
            tips = metaInfoObj.optInt("tips");
            barrageStyle = metaInfoObj.optInt("barrageStyle");
            ucombo = metaInfoObj.optInt("ucombo");
        }
    }


}
