/*
 * Holds an IM user's id, name and image, with name and image starting as empty strings, and turns
 * the three into a JSON object.
 */
package com.meldavel.drarero.live.im.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KasImUser implements Serializable {
    private static final long serialVersionUID = -5497107351648545977L;
    public String name;
    public String image;
    public String id;

    public KasImUser(String userId) {
        this.id = userId;
        this.name = "";
        this.image = "";
    }

    /**
     * Writes keys id, name and image; a null field leaves its key out, because JSONObject.put
     * removes the mapping for a null value.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("id", id);
        result.put("name", name);
        result.put("image", image);
        return result;
    }
}
