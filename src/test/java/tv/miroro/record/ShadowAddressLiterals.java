package tv.miroro.record;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android's numeric-address check as on a device: only address literals are numeric. Robolectric's
 * own shadow resolves host names, so any resolvable name passes, and the OSS client
 * (OSSUtils.isValidateIP) then sends a host-named endpoint's requests without a Host header.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class ShadowAddressLiterals {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (address == null || !address.matches("[0-9.]+|.*:.*")) {
            return null;
        }
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
