package app.module.core.manager;

import host.plugin.api.record.RecordModule;

/**
 * Holds the modules the app plugs in at start (the record module).
 */
public class ModuleManager {
    private static final ModuleManager instance = new ModuleManager();
    private RecordModule recordManager;

    public static ModuleManager getInstance() {
        return instance;
    }

    public void setRecordManager(RecordModule recordManager) {
        this.recordManager = recordManager;
    }
}
