/*
 * Estimates download speed by fetching a fixed page twice in sequence on one background thread.
 * Results are reported in kilobytes per second through SpeedCallback. Both fetches use the shared
 * HttpManager.httpClient, which the constructor creates with a 10 second connect timeout if none
 * exists yet. start ignores calls while a run is in progress, and the running flag is cleared when
 * the second task ends. stopTest interrupts pending work and drops the executor; after that, start
 * submits nothing.
 */
package com.meldavel.drarero.live.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.myhttp.HttpManager;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import tv.miroro.zues.utils.IoUtils;

public class SpeedTester {

    private ExecutorService executor;
    /**
     * Set by start and cleared only by the task with index 1.
     */
    private boolean running = false;

     private static final String TEST_URL = "https://www.google.com/";

    public interface SpeedCallback {
        void onSpeed(int kbps);
    }

    public SpeedTester() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        if(HttpManager.httpClient == null) {
            HttpManager.httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    public void start(SpeedCallback callback) {
        if (running) {
            return;
        }
        running = true;
        // The single-thread executor runs task 0 and then task 1, so the two measurements never
        // overlap.
        for (int i = 0; i < 2; i++) {
            MeasureTask task = new MeasureTask(callback, i);
            if (executor != null) {
                executor.submit(task);
            }
        }
    }

    public void stopTest() {
        if(executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * index lets the last task identify itself so it can clear running.
     */
    private class MeasureTask implements Callable<Integer> {

        private SpeedCallback callback;
        private  int index = 0;

        public MeasureTask(SpeedCallback callback, int index) {
            this.callback = callback;
            this.index = index;
        }

        @Override
        public Integer call() throws Exception {
            int lastSpeed = -1;
            Response response = null;
            InputStream stream = null;
            Request request = new Request.Builder()
                    .addHeader("User-Agent", AppConstants.USER_AGENT)
                    .url(TEST_URL)
                    .build();
            try {
                long startTime = System.currentTimeMillis();
                response = HttpManager.httpClient.newCall(request).execute();
                int totalBytes = 0;
                // The header size counts toward the total bytes.
                if (response.headers() != null) {
                    totalBytes = totalBytes + (int) response.headers().byteCount();
                }
                byte[] buffer = new byte[1024*1024];
                stream = response.body().byteStream();
                int bytesRead;
                while ((bytesRead = stream.read(buffer)) > 0) {
                    totalBytes += bytesRead;
                    long measureTime = System.currentTimeMillis() - startTime;
                    // Interim speeds are reported once per read, but only after the first second.
                    // For example, 512000 bytes after 2000 ms gives 1000*512000/1024/2000 = 250.
                    if (measureTime > 1000) {
                        lastSpeed = (int) (1000 * totalBytes/1024 / (measureTime));
                        if(callback!= null) {
                            callback.onSpeed(lastSpeed);
                        }
                    }
                }

                long allTime = System.currentTimeMillis() - startTime;
                int speedKbps = 0;
                // With zero elapsed time the speed stays 0, which avoids dividing by zero.
                if(allTime != 0 && allTime >= 0) {
                    speedKbps = (int) (1000 * totalBytes/1024 / (allTime));
                }
                lastSpeed = speedKbps;
                return speedKbps;
            } catch (Exception ex) {
                lastSpeed = -1;
                ThrowableExtension.printStackTrace(ex);
                return lastSpeed;
            } finally {
                // 上报最终网速（失败时为-1）
                if (callback != null) {
                    callback.onSpeed(lastSpeed);
                }
                if (response != null) {
                    response.close();
                }
                IoUtils.closeQuietly(stream);

                //reset running flag when the second task finishes
                if (1 == index) {
                    running = false;
                }
            }
        }
    }
}
