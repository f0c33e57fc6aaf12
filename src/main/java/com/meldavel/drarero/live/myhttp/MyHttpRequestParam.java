/*
 * Collects request parameters as string pairs and renders them as a query fragment sorted by key.
 */
package com.meldavel.drarero.live.myhttp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.zues.utils.StringUtils;

public class MyHttpRequestParam implements Serializable {
    private static final long serialVersionUID = -2181789208527730246L;
    public Map<String, String> params = new HashMap<String, String>();

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Recreates the map when it is null, so a later put cannot fail on it; an existing key's value
     * is replaced.
     */
    public void addParam(String key, String value) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put(key, value);
    }

    /**
     * Skips an empty key, a null value, and a value whose text form is blank, so for example an
     * object rendering as spaces adds nothing.
     */
    public void addObjectParam(String key, Object data) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        if (data == null) {
            return;
        }
        String value = String.valueOf(data);
        if (StringUtils.isBlank(value)) {
            return;
        }
        params.put(key, value);
    }

    /**
     * A null map gives null and an empty map gives "".
     */
    public String toQueryString() {
        if (params != null) {
            String paramString = "";
            List<Map.Entry<String, String>> infoIds =
                    new ArrayList<Map.Entry<String, String>>(params.entrySet());
            // Keys are sorted with String.compareTo, so uppercase letters sort before lowercase
            // ones.
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                public int compare(Map.Entry<String, String> o1,
                                   Map.Entry<String, String> o2) {
                    return (o1.getKey()).toString().compareTo(o2.getKey());
                }
            });

            int len = infoIds.size();
            // Every pair gets a leading "&" and is appended without encoding, e.g. {b=2, a=1}
            // gives "&a=1&b=2", and a null value gives "&k=".
            for (int i = 0; i < len; ++i) {
                Map.Entry<String, String> info = infoIds.get(i);
                if (info.getValue() == null) {
                    paramString += "&" + info.getKey() + "=";
                } else {
                    paramString += "&" + info.getKey() + "=" + info
                            .getValue();
                }
            }
            return paramString;
        } else {
            return null;
        }
    }
}
