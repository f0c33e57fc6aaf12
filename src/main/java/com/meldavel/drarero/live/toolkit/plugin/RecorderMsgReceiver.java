package com.meldavel.drarero.live.toolkit.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldavel.drarero.live.constants.NewShareInfo;
import com.meldavel.drarero.live.constants.ShareInfo;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.dynamics.DynamicsCategoryListActivity;
import com.meldavel.drarero.live.view.fragment.dynamics.DynamicsCategoryListFragment;

/**
 * Receives the record module's messages (action com.meldavel.drarero.live.Recordermsg). The
 * "type" extra says what happened: "2" the session expired (a 401 in the module); "11" a post
 * screen asks for the category picker; the share types ("1" live, "4" replay, "6" screenshot,
 * "7" clip, "10" highlight) carry a share to open in the app's share screen.
 */
public class RecorderMsgReceiver extends BroadcastReceiver {
    private static final String TYPE_LOGIN_EXPIRED = "2";
    private static final String TYPE_PICK_CATEGORY = "11";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if (type == null) {
            return;
        }
        if (TYPE_LOGIN_EXPIRED.equals(type)) {
            KasUtil.onLoginExpired();
        } else if (TYPE_PICK_CATEGORY.equals(type)) {
            // A post screen's category button; its dynamicType tells the picker where to go next.
            Intent picker = new Intent(context, DynamicsCategoryListActivity.class);
            picker.putExtra("type", DynamicsCategoryListFragment.TYPE_PICK);
            picker.putExtra("targetActivity", intent.getStringExtra("dynamicType"));
            picker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(picker);
        } else if (intent.hasExtra("weburl")) {
            ShareInfo info = new ShareInfo();
            info.shareType = type;
            info.title = stringOf(intent, "title");
            info.url = stringOf(intent, "weburl");
            info.content = stringOf(intent, "content");
            info.thumbnail = stringOf(intent, "thumbnail");
            info.targetKey = stringOf(intent, "target");
            int[] sources = intent.getIntArrayExtra("source");
            if (sources != null) {
                for (int source : sources) {
                    info.showPlatform.add(source);
                }
            }
            NewShareInfo newShareInfo = new NewShareInfo();
            newShareInfo.shareInfos.add(info);
            KasUtil.openDesktopShare(context, newShareInfo);
        }
    }

    private static String stringOf(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }
}
