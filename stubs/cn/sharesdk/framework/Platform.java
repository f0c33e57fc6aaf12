// Stand-in for MobTech ShareSDK's Platform (vendor SDK, not on Maven Central): a share keeps its params and reports success.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        params.set("platform", name);
        ShareSDK.shared.add(params);
        final PlatformActionListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            });
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void set(String key, Object value) {
            params.put(key, value);
        }

        public HashMap<String, Object> toMap() {
            return params;
        }

        public void setTitle(String title) {
            set("title", title);
        }

        public void setText(String text) {
            set("text", text);
        }

        public void setImagePath(String imagePath) {
            set("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            set("imageUrl", imageUrl);
        }
    }
}
