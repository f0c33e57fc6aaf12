package com.meldavel.drarero.live.toolkit.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldavel.drarero.live.AppConstants;

import java.io.File;

/**
 * Gift-effect plugins: each plugin is an image named after its id in the plugin folder on
 * external storage (made by init once storage may be written). showPlugin plays a plugin over a
 * room's root view once.
 */
public class PluginManager {
    private static final long PLAY_MS = 3000L;
    private static final PluginManager instance = new PluginManager();
    private static File pluginDir;

    public static PluginManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        File dir = new File(AppConstants.ROOT_DIR, "plugin");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        pluginDir = dir;
    }

    public static void release() {
        pluginDir = null;
    }

    /**
     * Adds the plugin's view to rootView and plays it; listener hears the end. Returns null (and
     * shows nothing) when the plugin is not installed or rootView cannot hold it.
     */
    public View showPlugin(Context context, String pluginId, View rootView, Animation.AnimationListener listener, String params) {
        if (pluginDir == null || !(rootView instanceof ViewGroup)) {
            return null;
        }
        File file = new File(pluginDir, pluginId + ".png");
        Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        if (bitmap == null) {
            return null;
        }
        ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ((ViewGroup) rootView).addView(view, lp);
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(PLAY_MS);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
        return view;
    }

    /**
     * A plugin plays once, so there is nothing to replay.
     */
    public boolean replayPlugin(Context context, String pluginId, View rootView, View pluginView) {
        return false;
    }
}
