/*
 * Holds one encoded frame: its track, its bytes copied out of the codec buffer, the codec's buffer
 * info and a wall-clock capture time.
 */
package com.jalvebex.miroro.record;

import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class RecordFrame {
  public static final int TRACK_VIDEO = 0;
  public static final int TRACK_AUDIO = 1;

  public static final int FLAG_NONE = 0;
  public static final int FLAG_CODEC_CONFIG = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
  public static final int FLAG_KEY_FRAME = MediaCodec.BUFFER_FLAG_KEY_FRAME;

  public int track;
  public byte[] data;
  public MediaCodec.BufferInfo bufferInfo;
  public int flags;
  public long timestampMs = 0;

  public RecordFrame() {
  }

  public RecordFrame(int track, ByteBuffer frame, MediaCodec.BufferInfo bufferInfo, int flags) {
    this.track = track;
    // Copies only the bytes from position to limit and moves frame's position to its limit, so the
    // source buffer can go back to the codec afterwards.
    data = new byte[frame.remaining()];
    frame.get(data, 0, data.length);
    this.bufferInfo = bufferInfo;
    this.flags = flags;
    this.timestampMs = System.currentTimeMillis();
  }

  /**
   * Duplicates the byte array but shares the same BufferInfo object; flags and timestampMs stay at
   * their defaults.
   */
  public RecordFrame copy() {
    RecordFrame frame = new RecordFrame();
    frame.track = this.track;
    frame.data = Arrays.copyOf(this.data, this.data.length);
    frame.bufferInfo = this.bufferInfo;
    return frame;
  }

  public String toString() {
    return "track = " + track + ",data = " + data.length
        + ", presentationTimeUs = " + bufferInfo.presentationTimeUs
        + ", flag = " + bufferInfo.flags
        + ", size = " + bufferInfo.size;
  }
}
