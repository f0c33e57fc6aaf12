package release;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: the stand-in API server is started and the host setting written before
 * ReleaseApp starts; Fresco's native code can't load on the host, so it runs in test mode.
 */
public class TestReleaseApp extends ReleaseApp {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        AppHarness.server();
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }
}
