/*
 * Hands the record manager singleton to the module manager before the base application's own
 * onCreate runs.
 */
package release;

import app.module.core.manager.ModuleManager;

import com.meldavel.drarero.live.MiroRoTVApp;

import tv.miroro.record.RecordManager;

public class ReleaseApp extends MiroRoTVApp {

    @Override
    public void onCreate() {
        ModuleManager.getInstance().setRecordManager(RecordManager.getInstance());
        super.onCreate();
    }
}
