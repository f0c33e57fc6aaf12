// Stand-in for GalleryFinal's Fresco image loader (repackaged cn.finalteam GalleryFinal, not served); the stand-in shows no thumbnails.
package tv.galleryfinal;

import android.content.Context;

import okhttp3.OkHttpClient;

public class FrescoImageLoader {
    final Context context;
    final OkHttpClient client;

    public FrescoImageLoader(Context context, OkHttpClient client) {
        this.context = context.getApplicationContext();
        this.client = client;
    }
}
