package com.jalvebex.miroro.record.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.jalvebex.miroro.record.EventListener;

import java.nio.ByteBuffer;

/**
 * Encodes video frames fed through the encoder's input Surface.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoEncoder {

    private final String tag = "VideoEncoderCore";
    private MediaCodec codec;
    private Surface inputSurface;
    private EventListener listener;

    /**
     * Configures the encoder and prepares the input Surface.
     */
    public VideoEncoder(VideoWorker.VideoConfig config, EventListener listener) throws Exception {
        this.listener = listener;

        String mimeType = config.getMimeType();
        // Throws if no encoder exists for the MIME type, which VideoWorker reports as
        // ERROR_CREATE_ENCODER.
        codec = MediaCodec.createEncoderByType(mimeType);
        MediaFormat videoFormat = MediaFormat.createVideoFormat(mimeType, config.getWidth(), config.getHeight());
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, config.getColorFormat());
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitrate());
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.getFrameRate());
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.getIFrameInterval());

        codec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The Android API requires this after configure and before start.
        inputSurface = codec.createInputSurface();
    }

    public Surface getSurface() {
        return inputSurface;
    }

    public void start() throws Exception {
        codec.start();
    }

    /**
     * With endOfStream false, returns as soon as no output is ready. With true, it signals end of
     * input and keeps polling with a zero timeout until the end-of-stream buffer arrives.
     */
    public long drain(boolean endOfStream) throws Exception {
        long presentationTime = 0L;

        if (endOfStream) {
            codec.signalEndOfInputStream();
        }

        while (true) {
            /* 由于该功能的使用方式是，VideoWorker会发起无限次drain操作
                   所以发生INFO_OUTPUT_BUFFERS_CHANGED、INFO_OUTPUT_FORMAT_CHANGED时
                   会一直发生

               文档描述如下：
               If a video encoder follows the default behavior, it may not publish
               an initial codec-config buffer and and instead publish key fraames
               with the codec-specific data that is amended to the first such
               buffer and also base layer frames with the first sync base layer
               frame. Note that in this case, the first frame cannot be muxed as muxers
               do not accept frames before the codec specific data is received.

               frames | 释义
               ---------------
               b      : base layer frame
               K      : key frame
               c      : codec specific data

                   default behavior | 标准的行为
                   -------------------------
                   c1,b1,b2,b3,K2,b4,b5,b6,K3,...

                   also publish an initial codec-specific-data buffer | 还会单独发出一次初始化的codec数据
                   ---------------------------------------------   | 此时不能订制mux
                   c1,b1,K1,b2,b3,K2,b4,b5,K3,...
            */
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int index = codec.dequeueOutputBuffer(info, 0L);

            // Refetched on every pass, because indexes point into the current array and it may
            // change after INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();

            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // 忽略输出格式变化
                continue;
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codec.getOutputBuffers();
                continue;
            }

            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    Log.d(tag, "VideoEncoderCore.drainEncoder : wait for eos");
                }

                continue;
            }

            // let's ignore it
            if (index < 0) {
                Log.w(tag, "VideoEncoderCore.drainEncoder : bufferIndex < 0");
                continue;
            }

            if (index >= 0) {
                // encoded sample
                ByteBuffer buffer = outputBuffers[index]; // MediaCodec.getOutputBuffer(index); in API21
                if (buffer != null) {
                    // setup to use the data from the encoded output
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                }

                // Exact equality, so a config buffer carrying any other flag is reported as a
                // frame.
                if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    // 编码器配置数据
                    if (null != listener) {
                        listener.onEvent(VideoWorker.EVENT_CODEC_CONFIG, buffer, info);
                    }
                } else {
                    if (null != listener) {
                        listener.onEvent(VideoWorker.EVENT_VIDEO_FRAME, buffer, info);
                    }
                }
                // Converts microseconds to nanoseconds; for example, 33333 µs becomes 33333000.
                presentationTime = info.presentationTimeUs * 1000;

                // 通知buffer消费完毕，否则下次queue不会再有新数据
                codec.releaseOutputBuffer(index, false);

                // The end-of-stream buffer is still delivered to the listener before the loop
                // ends.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(tag, "VideoEncoderCore.drainEncoder : reached end of stream unexpectedly");
                    } else {
                        Log.d(tag, "VideoEncoderCore.drainEncoder : end of stream reached");
                    }

                    // end loop
                    break;
                }
            }
        }

        return presentationTime;
    }

    public void release() throws Exception {
        // The codec is stopped and released before its input surface.
        codec.stop();
        codec.release();
        codec = null;
        listener = null;
        inputSurface.release();
        inputSurface = null;
    }

}
