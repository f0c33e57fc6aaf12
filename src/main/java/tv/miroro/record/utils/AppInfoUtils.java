/*
 * Reads small pieces of app and device information and builds a hash signature for query strings.
 * Each method is static and independent: only readAssetCode touches the APK's assets, and
 * buildSignedQuery is pure string work plus one call to Md5.md5Hex.
 */
package tv.miroro.record.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.miroro.zues.Md5;

public class AppInfoUtils {
    public static String getSdkVersion(Context context) {
        // Returns the platform's API level as a string; the context argument is not used.
        return Build.VERSION.SDK;
    }

    public static String getCountry(Context context) {
        // A null context yields a fixed default country code instead of failing.
        if (context == null) {
            return "CN";
        }
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();

        return country;
    }

    public static String readAssetCode(Context context) {
        // Returned unchanged when the context or asset manager is null, or when opening code.kas
        // throws.
        String code = "100";
        if (context == null) {
            return code;
        }
        AssetManager assetsManager = context.getAssets();
        if (assetsManager == null) {
            return code;
        }
        InputStream input = null;
        byte[] buf = null;
        try {
            input = assetsManager.open("code.kas");
            if (input != null) {
                // The whole asset is read in one call, into a buffer sized by available(). The
                // bytes are decoded with the platform default charset and, unlike
                // readChannelFromAssets in AppUtils, no whitespace is stripped.
                int len = input.available();
                buf = new byte[len];
                input.read(buf);
                input.close();
            }
        } catch (Exception e) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e1) {
                    ThrowableExtension.printStackTrace(e1);
                }
            }
        }
        if (buf != null) {
            code = new String(buf);
            byte[] channel = code.getBytes();

            byte[] tag = "200".getBytes();
        }
        return code;
    }

    public static String buildSignedQuery(String query) {
        String result = null;
        if (query == null)
            return null;
        try {
            // Parses the query into a map, so a repeated key keeps its last value. A pair with no
            // '=' maps to null, which StringBuffer appends as the text "null". Only the part
            // between the first and second '=' is kept as the value.
            String[] pardams = query.split("&");
            Map<String, String> map = new HashMap<>();
            for (String param : pardams) {
                String[] temps = param.split("=");
                if (temps.length > 0) {
                    if (temps.length > 1) {
                        map.put(temps[0], temps[1]);
                    } else {
                        map.put(temps[0], null);
                    }
                }
            }
            StringBuffer t = new StringBuffer();
            List<String> skeys = new ArrayList<String>(map.keySet());
            // Keys are sorted ignoring case: "b=2&A=1&c" becomes "A=1&b=2&c=null", which is
            // prefixed with the salt and '&' and then hashed. A query of only "&" splits to no
            // pairs, so substring(1) throws and the method returns null.
            Collections.sort(skeys, String.CASE_INSENSITIVE_ORDER);
            for (String skey : skeys) {
                t.append("&");
                t.append(skey);
                t.append("=");
                t.append(map.get(skey));
            }
            result = Md5.md5Hex("YOUR_SIGN_SALT" + "&" + t.toString().substring(1));
            if (map != null) {
                map.clear();
            }
            if (skeys != null) {
                skeys.clear();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }
}
