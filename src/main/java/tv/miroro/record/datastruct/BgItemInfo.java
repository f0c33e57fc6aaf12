/*
 * Reads a set of integer counters and point thresholds from a JSON object, filling each field only
 * when its key is present.
 */
package tv.miroro.record.datastruct;

import org.json.JSONException;
import org.json.JSONObject;

public class BgItemInfo {
    public int subscriberCount;
    /**
     * 当前帮积分
     */
    public int currentPoint;
    public int level;
    /**
     * 下一个等级的积分
     */
    public int endPoint;
    public int onlineCount;
    public int type;
    /**
     * 当前等级起始积分
     */
    public int startPoint;

    /**
     * A null object leaves every field at 0. Otherwise each key is optional, but a present key
     * with a non-integer value throws: the remaining keys are skipped and the exception is
     * dropped.
     */
    public BgItemInfo(JSONObject bgItemInfo) {
        if(bgItemInfo != null) {
            try {
                if(bgItemInfo.has("subscriberCount")) {
                    subscriberCount = bgItemInfo.getInt("subscriberCount");
                }

                if(bgItemInfo.has("currentPoint")) {
                    currentPoint = bgItemInfo.getInt("currentPoint");
                }

                if(bgItemInfo.has("level")) {
                    level = bgItemInfo.getInt("level");
                }

                if(bgItemInfo.has("endPoint")) {
                    endPoint = bgItemInfo.getInt("endPoint");
                }

                if(bgItemInfo.has("onlineCount")) {
                    onlineCount = bgItemInfo.getInt("onlineCount");
                }

                if(bgItemInfo.has("type")) {
                    type = bgItemInfo.getInt("type");
                }

                if(bgItemInfo.has("startPoint")) {
                    startPoint = bgItemInfo.getInt("startPoint");
                }
            } catch (JSONException e) {
            }
        }
    }
}
