// Stand-in for MobTech ShareSDK's ShareSDK (vendor SDK, not on Maven Central): hands out platforms and keeps what was shared.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareSDK {
    /** Every ShareParams shared through a platform, oldest first; each carries the platform's name under "platform". */
    public static final List<Platform.ShareParams> shared = Collections.synchronizedList(new ArrayList<Platform.ShareParams>());

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
