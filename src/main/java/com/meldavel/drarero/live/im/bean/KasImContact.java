/*
 * Extends the IM user with profile and chat fields such as signature, gender, relation type,
 * remark and last chat time. It is built from JSON with only id, name and image filled, and its
 * JSON form carries the same three keys, since toJson defers to the parent unchanged.
 */
package com.meldavel.drarero.live.im.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KasImContact extends KasImUser implements Serializable {
    private static final long serialVersionUID = -7854633795086552720L;
    public String signature = "";
    public String gender = "male";
    public int relationType = 2;
    public String remark = "";
    public boolean isFollowed = false;
    /**
     * online here and muted below are transient, so Java serialization skips them and a
     * deserialized contact has both false.
     */
    public transient boolean online = false;
    public long lastChatTime;//最后一次聊天时间
    public transient boolean muted;

    public KasImContact(String userId) {
        super(userId);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson();
    }

    /**
     * A null root gives null; a missing id becomes an empty string, and every profile field keeps
     * its declared default, e.g. gender "male" and relationType 2.
     */
    public static KasImContact fromJson(JSONObject root) {
        if (root != null) {
            String userId = root.optString("id");
            KasImContact uiContact = new KasImContact(userId);
            uiContact.name = root.optString("name");
            uiContact.image = root.optString("image");
            return uiContact;
        }
        return null;
    }

}
