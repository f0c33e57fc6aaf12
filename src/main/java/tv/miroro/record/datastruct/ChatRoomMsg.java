/*
 * Parses one chat room payload string into a breakpoint and an ordered list of UserMsgInfo
 * messages. Regular "items" come first. Entries from "bgItems" whose type is 10005 are then turned
 * into invite messages and appended. Any exception is logged, and whatever was parsed up to that
 * point is kept.
 */
package tv.miroro.record.datastruct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.record.utils.RecordLogger;

public class ChatRoomMsg{
    public String mBreakPoint = null;
    public ArrayList<UserMsgInfo> mMsgInfoList = null;
    public BgItemInfo mBgItemInfo = null;

    public ChatRoomMsg(String data){
        // The list is created before parsing, so it is never null, even when the string is not
        // valid JSON.
        mMsgInfoList = new ArrayList<>();

        try{
            JSONObject msg = new JSONObject(data);
            // "breakpoint" is required: if it is missing, getString throws, nothing else is parsed
            // and the list stays empty.
            mBreakPoint = msg.getString("breakpoint");

            if ( msg.has("items")){
                JSONArray itemArray = msg.getJSONArray("items");

                if ( itemArray != null ){
                    for ( int i=0; i<itemArray.length(); i++){
                        JSONObject itemObject = itemArray.getJSONObject(i);
                        UserMsgInfo msgInfo = new UserMsgInfo(itemObject);
                        mMsgInfoList.add(msgInfo);
                    }
                }
            }

            if(msg.has("bgItems")) {
                // optJSONArray returns null when "bgItems" is not an array, and the null check
                // below then skips the loop.
                JSONArray bgItems = msg.optJSONArray("bgItems");
                if(bgItems != null) {
                    for (int i = 0; i < bgItems.length(); i++) {
                        JSONObject bgItem = bgItems.getJSONObject(i);
                        if(bgItem.has("type")) {
                            int type = bgItem.getInt("type");
                            // Only type 10005 becomes a message; other background items are
                            // ignored. Each invitation field uses optString, so a missing key
                            // gives an empty string rather than an exception.
                            if(type == 10005) {
                                UserMsgInfo userMsgInfo = new UserMsgInfo();
                                userMsgInfo.type = UserMsgInfo.CPGAME_INVITE_MSG;
                                userMsgInfo.userNickName = bgItem.optString("invitationUserName");
                                userMsgInfo.userAvatarUrl = bgItem.optString("invitationIcon");
                                userMsgInfo.msgContent = bgItem.optString("invitationDesc");
                                userMsgInfo.mGamename = bgItem.optString("invitationGameName");
                                userMsgInfo.mGametitle = bgItem.optString("invitationTitle");
                                userMsgInfo.mGameurl = bgItem.optString("invitationUrl");
                                mMsgInfoList.add(userMsgInfo);
                            }
                        }
                    }
                }
            }
        }catch (Exception msg){
            // Catching Exception also covers runtime errors thrown from the UserMsgInfo
            // constructor, so none of them leave this constructor.
            RecordLogger.error("ChatRoomMsg", "msg == " + msg);
        }
    }
}
