package tv.miroro.record;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import com.jalvebex.miroro.record.EventListener;
import com.jalvebex.miroro.record.audio.AudioWorker;
import com.jalvebex.miroro.record.video.VideoWorker;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

/**
 * The app's recording service with no screen, microphone or codecs (as RecordServicePushTest):
 * its workers start nothing, and the encoded frames enter through the encoder listeners that
 * startCapture installed. Tests bind the screens to it.
 */
public class DevicelessRecorderService extends ScreenRecorderService {
    static final byte[] AAC_CONFIG = {0x12, 0x08};
    static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private EventListener audio;
    private EventListener video;

    @Override
    public boolean startPush(String url, int mode) {
        swapWorkers();
        return super.startPush(url, mode);
    }

    @Override
    public boolean startRecord(String path) {
        swapWorkers();
        return super.startRecord(path);
    }

    private void swapWorkers() {
        audio = listener(audioWorker);
        video = listener(videoWorker);
        audioWorker = new AudioWorker() {
            @Override
            public void start() {
            }
        };
        videoWorker = new VideoWorker() {
            @Override
            public void start() {
            }
        };
    }

    /** The encoders' codec-config frames (AAC, SPS+PPS). */
    public void deliverHeaders() {
        deliver(audio, AudioWorker.EVENT_CODEC_CONFIG, AAC_CONFIG, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        deliver(video, VideoWorker.EVENT_CODEC_CONFIG, SPS_PPS, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
    }

    /** One AAC frame and one video key frame at ptsUs. */
    public void deliverFrames(long ptsUs) {
        deliver(audio, AudioWorker.EVENT_DATA_AVAILABLE, new byte[]{0x21, 0x10, 0x04, 0x60}, ptsUs, 0);
        deliver(video, VideoWorker.EVENT_VIDEO_FRAME, new byte[]{0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84}, ptsUs,
                MediaCodec.BUFFER_FLAG_KEY_FRAME);
    }

    /**
     * What the system's screen-capture consent returns on "start now": the projection token
     * (a projection that does nothing) that MediaProjectionManager.getMediaProjection reads.
     */
    public static Intent consentResult() {
        Binder token = new Binder() {
            final IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? this
                            : method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null);

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    private static void deliver(EventListener listener, int event, byte[] data, long ptsUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, ptsUs, flags);
        listener.onEvent(event, ByteBuffer.wrap(data), info);
    }

    private static EventListener listener(Object worker) {
        try {
            Field field = worker.getClass().getDeclaredField("listener");
            field.setAccessible(true);
            return (EventListener) field.get(worker);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
