package tv.miroro.zues.interceptor;

import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 请求的全部参数（url 查询参数 + 表单参数），按名字排序，空值不计
 */
class RequestParams {

    static TreeMap<String, Object> collect(Request request) {
        TreeMap<String, Object> params = new TreeMap<>();
        HttpUrl url = request.url();
        for (String name : url.queryParameterNames()) {
            String value = url.queryParameter(name);
            if (name.length() > 0 && value != null && value.length() > 0) {
                params.put(name, value);
            }
        }
        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            for (int i = 0; i < body.size(); i++) {
                String value = body.value(i);
                if (body.name(i).length() > 0 && value != null && value.length() > 0) {
                    params.put(body.name(i), value);
                }
            }
        }
        return params;
    }
}
