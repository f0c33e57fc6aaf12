/*
 * Kills a process only if it is still running. exitValue throws while a process is alive, and that
 * throw triggers destroy. Null input and destroy failures are silently ignored.
 */
package com.obrevo.mobile.risk.dx;

/**
 * process相关的辅助内容
 *
 */
public class ProcessUtils {

    public static void destroyProcess(Process process) {
        if (process != null) {
            try {
                process.exitValue();
            } catch (Throwable e) {
                try {
                    process.destroy();
                } catch (Throwable e1) {
                }
            }
        }
    }
}
