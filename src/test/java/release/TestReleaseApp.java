package release;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: the stand-in API server is started and the host setting written before
 * ReleaseApp starts; Fresco's native code can't load on the host, so it runs in test mode. Play's
 * billing intent (which IabHelper binds) is served by the billing stand-in, as the Play Store serves
 * it on a device: it answers unpaid, and only a test's own call makes it pay.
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
    }
}
