/*
 * Keeps a process-wide sampler that, after init, refreshes device and resource readings once a
 * minute on a background thread. Each check calls ResourceMonitor, which reports network state and
 * writes the CPU and memory strings back through this singleton's setters. The check then re-posts
 * itself unless stopped.
 */
package tv.miroro.zues.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import tv.miroro.zues.WeakHandler;

public class CpuWatcher {
    private static final int CHECK_INTERVAL_MS = 60 * 1000;
    private static final int CHECK_MSG_WHAT = 100;
    /**
     * One looper thread for the whole process, started in the static block; every check, including
     * the 50 ms CPU sampling pause, runs on it rather than the caller's thread.
     */
    private static final HandlerThread thread = new HandlerThread("WatchCPUHandlerThread");
    private boolean stopped = false;
    private WeakHandler handler;
    private Context context;
    private static CpuWatcher instance;

    static {
        thread.start();
    }

    private CpuWatcher() {
        super();
    }

    public static CpuWatcher getInstance() {
        if (instance == null) {
            synchronized (CpuWatcher.class) {
                if (instance == null) {
                    instance = new CpuWatcher();
                }
            }
        }
        return instance;
    }

    private String cpuUsage;
    private String memoryUsage;

    /**
     * Must run before start or stop, which use the handler created here. Sampling starts here.
     */
    public void init(Context context) {
        this.context = context;
        handler = new WeakHandler(thread.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == CHECK_MSG_WHAT) {
                    ResourceMonitor.reportDeviceInfo(context);
                    ResourceMonitor.reportMemoryUsage(context);
                    // Re-posting from inside the handler keeps one check per minute; the flag lets
                    // stop end the chain even for a check already running when removeMessages was
                    // called.
                    if (!stopped) {
                        handler.sendEmptyMessageDelayed(CHECK_MSG_WHAT, CHECK_INTERVAL_MS);
                    }
                }
                return true;
            }
        });
        start();
    }

    public void start() {
        stopped = false;
        // Sent without delay, so the first reading arrives right after init or start instead of a
        // minute later.
        handler.sendEmptyMessage(CHECK_MSG_WHAT);
    }

    public void stop() {
        handler.removeMessages(CHECK_MSG_WHAT);
        stopped = true;
    }

    public String getCpuUsage() {
        // Null until the first check completes; then a ratio string, or "-1.00" when sampling
        // failed.
        return cpuUsage;
    }

    public void setCpuUsage(String cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public String getMemoryUsage() {
        return memoryUsage;
    }

    public void setMemoryUsage(String memoryUsage) {
        this.memoryUsage = memoryUsage;
    }
}
