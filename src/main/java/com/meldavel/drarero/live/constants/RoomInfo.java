/*
 * Holds the data for one room and its host, serializable as a whole. Strings start as "" and lists
 * as empty ArrayLists, and shareInfo as a new ShareInfo, so a new object has no null reference
 * fields. reset() then sets many of these to null and returns the paging fields to their start, so
 * code that reads an object after reset must handle null strings, lists and shareInfo.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomInfo  implements Serializable {
    public String gameName = "";

    public String desc = "";
    public String signature = "";
    public int professional;
    public long subscribeCount;
    public ArrayList<ImageInfo> avatarList = new ArrayList<>();
    public ArrayList<SimpleGameInfo> likedGames = new ArrayList<>();
    public int roomManagerCount;
    public int videoCount;
    public long bangCount;
    public long giftPointCount;
    public int videoDuration;
    public long timelineCount;
    public int groupCount;
    public ArrayList<String> billboardAvatars = new ArrayList<>();
    public String systemAnnouncement = "";
    public String eventUrl = "";
    public int eventNotify;
    public String coopGameUrl = "";
    public int coopGameNotify;
    public boolean pushFlag;
    public long lastLiveTime;
    public String lastLiveTimeDesc = "";
    public String country = "";
    public String facebookName = "";
    public String screenshot = "";
    public String gameId = "";
    public String gameLocaleStr = "";

    /**
     * Pins the serialization id; changing it makes RoomInfo data serialized under the old id fail
     * to deserialize.
     */
    private static final long serialVersionUID = 5473483004844411257L;
    /**
     * isChecked starts true, and reset() sets it back to true.
     */
    public boolean isChecked = true;
    public String sourceDesc = "";
    public String pageCursor = "";
    public int pageIndex;
    public boolean isRecording=false;
    public String roomTitle = "";
    public String roomName = "";
    public String noticeContent = "";
    public String roomDesc = "";
    public String nickname = "";

    public long liveId;
    public String displaySignature = "";
    public int fansCount;
    public String ownerId = "";
    /**
     * gender starts as "male" rather than "", and reset() makes it null.
     */
    public String gender = "male";
    public ArrayList<ImageInfo> images = new ArrayList<>();
    public ArrayList<String> tags = new ArrayList<>();
    public ArrayList<SimpleGameInfo> games = new ArrayList<>();
    public long startTime;
    public long endTime;
    public long duration;
    public long createTime;
    public long updateTime;
    public int roomType;
    public int status;
    public boolean isLiving;

    public int categoryId = 0;
    /**
     * shareInfo starts as a new ShareInfo, so callers can read its fields at once; after reset()
     * it is null.
     */
    public ShareInfo shareInfo = new ShareInfo();
    public int onlineCount;

    public List<String> labels = new ArrayList<>();
    public String hostNickname = "";
    public List<TimelineImage> timelineImages = new ArrayList<>();
    public String announcement = "";
    public String notice = "";
    public boolean isFollowed = false;
    public String subtitle= "";
    public String location = "";
    public String language = "";
    public String version = "";
    public String hostAvatar = "";
    public ArrayList<PokectInfo> pockets = new ArrayList<>();

   public String platform = "";
   public String streamUrl = "";
   public String pushUrl = "";
   public String playUrl = "";

   /**
    * Sets the room, host, share and stream strings to null, empties and drops pockets, tags and
    * images, and returns isChecked to true, pageCursor to null and pageIndex to 0. Fields it does
    * not name keep their values, such as desc, signature, gameName, games, labels, avatarList and
    * the counts.
    */
   public void reset() {
       roomTitle = null;
       roomName = null;
       noticeContent = null;
       roomDesc = null;
       nickname = null;
       ownerId = null;
       gender = null;
       hostNickname = null;
       shareInfo = null;
       subtitle = null;
       location = null;
       language = null;
       version = null;
       hostAvatar = null;

       // The null checks let a second reset() pass without a NullPointerException, since the first
       // call already set these lists to null.
       if(pockets != null) {
           // clear() empties the list object itself, so any other holder of the same reference
           // also sees it empty.
           pockets.clear();
           pockets = null;
       }

       if(tags != null) {
           tags.clear();
           tags = null;
       }
       if(images != null) {
           images.clear();
           images = null;
       }

       streamUrl = null;
       pushUrl = null;
       playUrl = null;

       isChecked = true;
       pageCursor = null;
       pageIndex = 0;
   }

   /**
    * Serializable image entry; its three strings start null.
    */
   public static class TimelineImage implements Serializable{
       private static final long serialVersionUID = -4228880427077349747L;

       public String imageUrl;
       public String imageDesc;
       public String bigThumbnail;

   }



   /**
    * Serializable game name and icon pair; both start null.
    */
   public static class SimpleGameInfo implements Serializable{
       private static final long serialVersionUID = -3082883122747758348L;

       public String gameName;
       public String gameIcon;

   }

}
