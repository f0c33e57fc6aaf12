// Stand-in for the Facebook Android SDK's ShareDialog (facebook-share): keeps what was shared and reports success.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareDialog {
    /** Everything shown through a ShareDialog, oldest first. */
    public static final List<ShareContent> shared = Collections.synchronizedList(new ArrayList<ShareContent>());

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(Fragment fragment) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        shared.add(content);
        final FacebookCallback<Sharer.Result> target = callback;
        final String postId = "standin-post-" + shared.size();
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onSuccess(new Sharer.Result(postId));
                }
            });
        }
    }
}
