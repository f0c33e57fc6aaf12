package dx_captcha;

import org.json.JSONObject;

/**
 * Callback of the captcha page's JavaScript bridge: the Java side answers a bridge call with it.
 */
public interface BridgeCallback {
    void callback(JSONObject data);
}
