package com.jalvebex.miroro.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalvebex.miroro.record.audio.AudioWorker;
import com.jalvebex.miroro.record.video.VideoWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * J33 (RTMP part): RecordService.startPush pushes the encoders' frames through RTMPDump (native
 * stand-in over librtmp) to a local nginx-rtmp server that records the stream as FLV. The screen
 * and codecs don't run under Robolectric: frames enter through the encoder listeners that
 * startCapture installs, as AudioEncoder/VideoEncoder deliver them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until release.ReleaseApp joins the build
public class RecordServicePushTest {

    private static final byte[] AAC_CONFIG = {0x12, 0x08};
    private static final byte[] SPS_PPS = bytes(0, 0, 0, 1, 0x67, 0x42, 0xc0, 0x1f, 0x8c, 0x8d, 0x40, 0, 0, 0, 1, 0x68, 0xce, 0x3c, 0x80);
    private static final byte[] AAC = bytes(0x21, 0x10, 0x04, 0x60, 0x8c, 0x1c);
    private static final byte[] IDR = bytes(0, 0, 0, 1, 0x65, 0x88, 0x84, 0x00, 0x33);
    private static final byte[] P = bytes(0, 0, 0, 1, 0x41, 0x9a, 0x02, 0x04);

    /** The app's subclass (ScreenRecorderService) hears the push through these hooks. */
    public static class PushService extends RecordService {
        volatile String pushUrl;
        volatile long[] finished;

        @Override
        protected void onPushUrlChanged(String url) {
            pushUrl = url;
        }

        @Override
        protected void onPushFinished(int status, String reason, long audioBytes, long videoBytes, long lastAudio, long lastVideo) {
            if (reason != null) { // RtmpSender.stop reports one with no URL and no figures
                finished = new long[]{status, audioBytes, videoBytes, lastAudio, lastVideo};
            }
        }
    }

    private Process nginx;
    private File dir;
    private String url;
    private PushService service;
    private EventListener audio;
    private EventListener video;

    @Before
    public void setUp() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        dir = new File("target/nginx-" + port).getAbsoluteFile();
        new File(dir, "rec").mkdirs();
        Files.write(new File(dir, "nginx.conf").toPath(), ("load_module /usr/lib/nginx/modules/ngx_rtmp_module.so;\n"
                + "daemon off; master_process off; pid " + dir + "/nginx.pid; error_log " + dir + "/error.log info;\n"
                + "events { worker_connections 64; }\nrtmp { server { listen 127.0.0.1:" + port + ";\n"
                + "application live { live on; record all; record_path " + dir + "/rec; record_unique off; record_append on; } } }\n").getBytes());
        nginx = new ProcessBuilder("nginx", "-p", dir + "/", "-c", dir + "/nginx.conf", "-e", dir + "/error.log")
                .redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
        await(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        url = "rtmp://127.0.0.1:" + port + "/live/room1";

        service = Robolectric.buildService(PushService.class).create().get();
        service.startCapture(null, new VideoWorker.VideoConfig(RuntimeEnvironment.getApplication()), null, null);
        audio = listener(service.audioWorker);
        video = listener(service.videoWorker);
        service.audioWorker = new AudioWorker() { // no microphone, screen or codecs here
            @Override
            public void start() {
            }
        };
        service.videoWorker = new VideoWorker() {
            @Override
            public void start() {
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        try {
            service.stop();
            await(() -> Thread.getAllStackTraces().keySet().stream() // RTMPThread has disconnected
                    .noneMatch(t -> t.getName().equals("RTMPThread")));
        } finally {
            nginx.destroy();
            nginx.waitFor();
        }
    }

    // J33: go live, the stream reaches the server (headers first, every frame), stop reports totals.
    @Test
    public void pushSendsHeadersAndFramesAndStops() throws Exception {
        assertTrue(service.startPush(url, 0));
        feedHeaders();
        feedFrames(0, 10);
        await(() -> count("9:2701") == 8 && count("9:1701") == 2 && count("8:af01") == 10);
        assertEquals(url, service.pushUrl);
        assertEquals(1, count("9:1700"));
        service.stop();
        await(() -> service.finished != null);
        // status 0; bytes: header + 10 frames each; last timestamps in ms
        assertEquals("[0, 62, 101, 207, 360]", java.util.Arrays.toString(service.finished));
        assertFalse(service.isPushing());
    }

    // Network lost: frames wait in the queues. Network back: reconnect, headers again, then the
    // waiting frames (nginx appends the second publish to the same recording).
    @Test
    public void networkLossHoldsFramesAndReconnectResendsHeaders() throws Exception {
        service.startPush(url, 1);
        feedHeaders();
        feedFrames(0, 5);
        await(() -> count("9:1701") + count("9:2701") == 5);

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        connectivityChanged();
        feedFrames(5, 5);
        Thread.sleep(300);
        assertEquals(5, service.videoQueue.size());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        connectivityChanged();
        await(() -> count("9:1700") == 2 && count("9:1701") + count("9:2701") == 10 && count("8:af01") == 10);
    }

    // The server can't be reached: the push ends and the service stops itself, never "live".
    @Test
    public void unreachableServerStopsService() throws Exception {
        nginx.destroy();
        nginx.waitFor();
        service.startPush(url, 0);
        feedHeaders();
        await(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(service.isPushing());
        assertNull(service.pushUrl);
    }

    private void feedHeaders() {
        deliver(audio, AudioWorker.EVENT_CODEC_CONFIG, AAC_CONFIG, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        deliver(video, VideoWorker.EVENT_CODEC_CONFIG, SPS_PPS, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
    }

    /** Frames from..from+n-1: AAC every 23 ms, video every 40 ms with a key frame every 5th. */
    private void feedFrames(int from, int n) {
        for (int i = from; i < from + n; i++) {
            deliver(audio, AudioWorker.EVENT_DATA_AVAILABLE, AAC, i * 23000L, 0);
            boolean key = i % 5 == 0;
            deliver(video, VideoWorker.EVENT_VIDEO_FRAME, key ? IDR : P, i * 40000L, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        }
    }

    private static void deliver(EventListener listener, int event, byte[] data, long ptsUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, ptsUs, flags);
        listener.onEvent(event, ByteBuffer.wrap(data), info);
    }

    private void connectivityChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EventListener listener(Object worker) throws Exception {
        Field field = worker.getClass().getDeclaredField("listener");
        field.setAccessible(true);
        return (EventListener) field.get(worker);
    }

    /**
     * Tags of nginx's recording by type and first two body bytes: "9:1700" AVC sequence header,
     * "9:1701" key frame, "9:2701" other frame, "8:af00" AAC sequence header, "8:af01" AAC frame.
     */
    private int count(String kind) throws Exception {
        File flv = new File(dir, "rec/room1.flv");
        Map<String, Integer> tags = new HashMap<>();
        byte[] f = flv.exists() ? Files.readAllBytes(flv.toPath()) : new byte[0];
        for (int p = 13; p + 13 <= f.length; ) {
            int size = (f[p + 1] & 255) << 16 | (f[p + 2] & 255) << 8 | f[p + 3] & 255;
            tags.merge(String.format("%d:%02x%02x", f[p], f[p + 11], f[p + 12]), 1, Integer::sum);
            p += 11 + size + 4;
        }
        return tags.getOrDefault(kind, 0);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
