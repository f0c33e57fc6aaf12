package tv.miroro.zues.utils;

import com.google.gson.Gson;

/**
 * Json 解析
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * 解析失败返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
