/*
 * Carries one activity reference in a public field, and the only public constructor requires it.
 */
package tv.miroro.record.event;

import android.app.Activity;

public class ActivityHolder {
    public Activity activity;

    private ActivityHolder() {}

    public ActivityHolder(Activity context) {
        this.activity = context;
    }
}
