package release;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.android.vending.billing.BillingServiceStandIn;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: the stand-in API server is started and the host setting written before
 * ReleaseApp starts; Fresco's native code can't load on the host, so it runs in test mode. Play's
 * billing intent (which IabHelper binds) is served by the billing stand-in, as the Play Store serves
 * it on a device: it answers unpaid, and only a test's own call makes it pay. As on a device, only the
 * newest activity's window has focus: Robolectric leaves focus with every activity that it has shown,
 * so a banner on a covered screen would scroll on, and Robolectric's own idle spins on its fling.
 */
public class TestReleaseApp extends ReleaseApp {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        AppHarness.server();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new BillingServiceStandIn());
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private final List<Activity> shown = new ArrayList<>();

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                for (Activity below : shown) {
                    focus(below, false);
                }
                shown.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (shown.remove(activity) && !shown.isEmpty()) {
                    focus(shown.get(shown.size() - 1), true);
                }
            }

            private void focus(Activity activity, boolean hasFocus) {
                View decor = activity.getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow()) {
                    decor.dispatchWindowFocusChanged(hasFocus);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }
}
