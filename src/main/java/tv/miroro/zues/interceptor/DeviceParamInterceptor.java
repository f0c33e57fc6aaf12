package tv.miroro.zues.interceptor;

import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import jalvebex.core.KSDevice;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import tv.miroro.zues.DeviceInfo;

/**
 * 给每个请求加设备参数："device_identify" 和 {@link DeviceInfo#DEVICE_INFO} 里的非空项
 */
public class DeviceParamInterceptor implements Interceptor {

    private final KSDevice device;

    public DeviceParamInterceptor(KSDevice device) {
        this.device = device;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        HttpUrl.Builder builder = url.newBuilder();
        if (device != null && url.queryParameter("device_identify") == null) {
            String deviceId = device.getDeviceId();
            if (deviceId != null && deviceId.length() > 0) {
                builder.addQueryParameter("device_identify", deviceId);
            }
        }
        Map<String, String> info = copyDeviceInfo();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0
                    && url.queryParameter(entry.getKey()) == null) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return chain.proceed(request.newBuilder().url(builder.build()).build());
    }

    /**
     * DEVICE_INFO is also written from async callbacks; a copy that meets a concurrent write is
     * taken again.
     */
    private static Map<String, String> copyDeviceInfo() {
        for (int attempt = 0; ; attempt++) {
            try {
                return new HashMap<>(DeviceInfo.DEVICE_INFO);
            } catch (ConcurrentModificationException e) {
                if (attempt >= 3) {
                    return new HashMap<>();
                }
            }
        }
    }
}
