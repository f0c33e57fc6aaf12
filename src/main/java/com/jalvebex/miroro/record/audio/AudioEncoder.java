/*
 * Wraps a MediaCodec audio encoder whose input buffers are filled with PCM read straight from an
 * AudioRecord. The caller alternates two calls: offerEncoder queues one read with a computed
 * presentation time, and drainEncoder hands each encoded output buffer to the EventListener.
 * release resets the timing state. Errors while feeding become EVENT_ENCODE_FAILED events rather
 * than exceptions. inputEnded lets the final drain stop once no end-of-stream buffer can be
 * queued.
 */
package com.jalvebex.miroro.record.audio;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.jalvebex.miroro.record.EventListener;

import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class AudioEncoder {
  private final String TAG = "AudioEncoderCore";

  private MediaCodec codec;
  private EventListener listener;
  private long presentationTimeUs = 0;
  private int frameDurationUs = 0;
  private int bytesPerSecond = 0;
  private boolean inputEnded = false;

  public AudioEncoder(AudioWorker.AudioConfig config, EventListener listener) throws Exception {
    this.listener = listener;
    String mimeType = config.getMimeType();
    // Bytes of PCM per second are sample rate times channels times bytes per sample, for example
    // 44100 × 1 × 2 = 88200.
    bytesPerSecond = config.getSampleRate() * config.getChannelsForConfig() * config.getChannelCountForEncoder();
    MediaFormat format = MediaFormat.createAudioFormat(mimeType,
        config.getSampleRate(),
        config.getChannelsForConfig());
    format.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitRate());
    codec = MediaCodec.createEncoderByType(mimeType);
    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
  }

  public void start() throws Exception {
    codec.start();
  }

  public void offerEncoder(AudioRecord audioRecord, boolean isEndOfStream) throws Exception {
    try {
      // Polls without waiting; when no input buffer is free, nothing is read on this pass.
      int inputBufferIndex = codec.dequeueInputBuffer(0L);

      if (inputBufferIndex >= 0) {
        ByteBuffer audioBuffer = codec.getInputBuffers()[inputBufferIndex];
        int audioSize = audioRecord.read(audioBuffer, audioBuffer.remaining());

        if (audioSize == AudioRecord.ERROR_INVALID_OPERATION || audioSize == AudioRecord.ERROR_BAD_VALUE) {
          Log.w(TAG, "offerEncoder : error audioSize = " + audioSize);
          // Nothing is queued at end of stream here, so inputEnded tells drainEncoder not to wait
          // for an end-of-stream output buffer.
          if (isEndOfStream) {
            inputEnded = true;
          }
        } else {
          int flags = isEndOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
          codec.queueInputBuffer(inputBufferIndex, 0, audioSize, presentationTimeUs, flags);

          if (frameDurationUs == 0) {
            // Worked out once from the first read and then reused, so every frame is assumed to be
            // the same size: 2048 bytes / 88200 bytes per second × 1,000,000 gives 23219 µs.
            frameDurationUs = (int) ((float) audioSize / bytesPerSecond * 1000000);
          }

          presentationTimeUs += frameDurationUs;
        }
      } else if (isEndOfStream) {
        inputEnded = true;
      }
    } catch (Exception e) {
      if (isEndOfStream) {
        inputEnded = true;
      }
      if (listener != null) {
        listener.onEvent(AudioWorker.EVENT_ENCODE_FAILED, e);
      }
    }
  }

  public void drainEncoder(boolean isEndOfStream) throws Exception {
    while (true) {
      MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
      int bufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0L);
      ByteBuffer[] outputBuffers = codec.getOutputBuffers();

      if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        MediaFormat newFormat = codec.getOutputFormat();
        if (listener != null) {
          listener.onEvent(AudioWorker.EVENT_FORMAT_CHANGED, newFormat);
        }
      } else if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        outputBuffers = codec.getOutputBuffers();
      } else if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
        // Normally the loop stops when output runs dry. At end of stream it keeps polling until
        // the end-of-stream buffer arrives, unless inputEnded says none was queued.
        if (!isEndOfStream || inputEnded) {
          break;
        }
      } else if (bufferIndex < 0) {
        Log.w(TAG, "AudioEncoderCore.drainEncoder : bufferIndex < 0 ");
      } else {
        ByteBuffer outputBuffer = outputBuffers[bufferIndex];
        if (outputBuffer != null) {
          outputBuffer.position(bufferInfo.offset);
          outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
        }

        // Compared with ==, so a config buffer whose flags also carry other bits is sent as data.
        if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
          if (listener != null) {
            listener.onEvent(AudioWorker.EVENT_CODEC_CONFIG, outputBuffer, bufferInfo);
          }
        } else {
          if (listener != null) {
            listener.onEvent(AudioWorker.EVENT_DATA_AVAILABLE, outputBuffer, bufferInfo);
          }
        }

        // The buffer goes back to the codec here, so listeners must copy its bytes during the
        // callback, as RecordFrame's constructor does.
        codec.releaseOutputBuffer(bufferIndex, false);

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          break;
        }
      }
    }
  }

  public void release() throws Exception {
    codec.stop();
    codec.release();
    codec = null;

    presentationTimeUs = 0;
    frameDurationUs = 0;
    listener = null;
    inputEnded = false;
  }
}
