/*
 * Captures error-level logcat output for this process into a timestamped file on a background
 * thread. setEnabled(true) must come before start, which creates a LogcatWriter only when none is
 * running. stop asks the writer to end and drops the reference, so a later start makes a new
 * writer and a new file. logError writes to the Android log only while capture is enabled.
 */
package com.meldavel.drarero.live.utils;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.miroro.record.utils.RecordConstants;

public class LogCapture {

    private LogcatWriter logThread = null;
    private int processId;

    private static LogCapture instance;
    /**
     * Static, so the setting is shared by all callers and survives stop.
     */
    private static boolean enabled;


    private LogCapture() {
        // Captured once; the writer keeps only lines that contain this id as text.
        processId = android.os.Process.myPid();
    }

    public static LogCapture getInstance() {
        if (instance == null) {
            instance = new LogCapture();
        }
        return instance;
    }

    public void start() {
        if (enabled && logThread == null) {
            logThread = new LogcatWriter(String.valueOf(processId));
            logThread.start();
        }
    }

    public void stop() {
        if (logThread != null) {
            // The writer ends only after its next read returns, because readLine blocks until
            // logcat prints a line or closes.
            logThread.stopLogging();
            logThread = null;
        }
    }

    public void setEnabled(boolean mEnabled) {
        enabled = mEnabled;
    }

    public static void logError(String tag, String msg) {
        if (enabled)
            Log.e(tag, msg);
    }

    private static class LogcatWriter extends Thread {

        private BufferedReader reader = null;
        private boolean running = true;
        private String tag;
        /* Define the command-line command. */
        String command = null;
        private FileOutputStream output = null;
        private Process process;

        public LogcatWriter(String pid) {
            tag = pid;
            try {
                // mkdir creates only the last level, so ROOT_DIR must already exist.
                String logFileDir = new File(RecordConstants.ROOT_DIR, "log").getAbsolutePath();
                File logFileParent = new File(logFileDir);
                if (!logFileParent.exists()) {
                    logFileParent.mkdir();
                }
                // The name follows the pattern yyyy-MM-dd-HH_mm, so a second writer in the same
                // minute opens the same name, and FileOutputStream truncates it.
                File logFile = new File(logFileDir, createFileName() + ".log");

                output = new FileOutputStream(logFile);
            } catch (FileNotFoundException fnfe) {
                ThrowableExtension.printStackTrace(fnfe);
            }
            // The pid is wrapped in parentheses in the grep pattern; run also checks each line for
            // the pid text.
            command = "logcat *:e| grep \"(" + tag + ")\"";
        }

        public void stopLogging() {
            running = false;
        }

        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line;
                boolean isWriteLine;
                while (running && (line = reader.readLine()) != null) {
                    // Checked again after the blocking read, so a line that arrives after
                    // stopLogging is not written.
                    if (!running) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    if (output != null) {
                        if (line.contains(tag)) {
                            isWriteLine = true;
                        } else {
                            isWriteLine = false;
                        }

                        if (isWriteLine) {
                            output.write((line + "\n").getBytes());
                        }
                    }
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    output = null;
                }
            }
        }

        private String createFileName() {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH_mm");
            String date = sDateFormat.format(new Date(System.currentTimeMillis()));
            return date;
        }
    }
}
