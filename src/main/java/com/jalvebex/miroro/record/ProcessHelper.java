/*
 * Runs shell and su commands and returns the first line each one prints. One shared instance owns
 * a five-thread pool, which requestRootProcess uses to open an su shell away from the caller's
 * thread. createRootProcess keeps that shell only if an id command run inside it reports uid 0.
 * The shell is handed to a callback and destroyed once the callback returns. killProcess opens its
 * own su shell for a single kill, and isRecordingRunning scans the process list with a piped shell
 * command.
 */
package com.jalvebex.miroro.record;

import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ProcessHelper {
    private static ProcessHelper instance = new ProcessHelper();
    private final String TAG = ProcessHelper.class.getSimpleName();
    private AtomicInteger threadCounter = new AtomicInteger(0);
    private ExecutorService executor = null;

    private ProcessHelper() {
        // Pool threads are named ProcessHelper-0, ProcessHelper-1 and so on, counting up from
        // threadCounter.
        executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "ProcessHelper-" + threadCounter.getAndIncrement());
            }
        });
    }

    public static ProcessHelper getInstance() {
        return instance;
    }

    /**
     * Writes cmd to the running process's stdin and blocks until it prints one line. Returns that
     * line, or null at end of stream or on an I/O error. Without a process, cmd runs as a new
     * process instead. cmd needs a trailing newline for a shell to act on it.
     */
    private String runCommandOn(Process process, String cmd) {
        if (process == null || cmd == null) return runShellCommand(cmd);

        try {
            OutputStream os = process.getOutputStream();
            os.write(cmd.getBytes());
            os.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return reader.readLine();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    /**
     * Starts cmd as its own process, reads the first line of stdout, then destroys the process, so
     * any later output is discarded; an empty or null cmd gives null.
     */
    private String runShellCommand(String cmd) {
        if (TextUtils.isEmpty(cmd)) return null;

        String result = null;
        BufferedReader reader = null;
        Process process = null;
        try {
            // commands with a pipe need a shell to run in
            if (cmd.contains("|")) {
                process = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd});
            } else {
                process = Runtime.getRuntime().exec(cmd);
            }
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            result = reader.readLine();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            if (process != null) {
                process.destroy();
            }
        }

        return result;
    }

    private boolean isRootProcess(Process process) {
        if (process == null) return false;

        // A root shell's id output contains uid=0, for example uid=0(root) gid=0(root); any other
        // line, or no line at all, means no root.
        String result = runCommandOn(process, "id \n");
        return result != null && result.contains("uid=0");
    }

    /**
     * Synchronized, so concurrent callers each get their own verified su shell in turn; returns
     * null when su can't start or the shell isn't root.
     */
    public synchronized Process createRootProcess() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            if (!isRootProcess(process)) {
                if (process != null) process.destroy();
                process = null;
            }
            Log.d(TAG, "创建进程" + process);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            process = null;
        }

        return process;
    }

    private void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    public boolean killProcess(int pid) {
        Process process = null;
        DataOutputStream os = null;
        try {
            // Sends kill and then exit so the su shell ends and waitFor can return; the method
            // returns true whatever the outcome.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("kill " + pid + " \n");
            os.writeBytes("exit \n");
            os.flush();

            Log.d(TAG, "waitFor : " + process.waitFor());
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error - Here is what I know:", e);
        } finally {
            try {
                if (os != null) os.close();
                if (process != null) process.destroy();
            } catch (Exception e) {
            }
        }
        return true;
    }

    public void requestRootProcess(final RootCallback callback) {
        // The process only lives as long as the callback: it is destroyed right after onRoot
        // returns, so a callback must finish its work with it synchronously.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Process process = createRootProcess();
                if (callback != null) {
                    if (process == null) {
                        callback.onNoRoot();
                    } else {
                        callback.onRoot(process);
                    }
                }
                destroyProcess(process);
            }
        });
    }

    public boolean isRecordingRunning() {
        // The command contains a pipe, so runShellCommand runs it through sh -c; any matching ps
        // line makes the result non-empty.
        String strCmd = " ps | grep /data/data/.*/libkasscreenrecord.so \n";
        String pid = runShellCommand(strCmd);
        return !TextUtils.isEmpty(pid);
    }

    public interface RootCallback {
        void onRoot(Process process);

        void onNoRoot();
    }
}
