/*
 * Records microphone audio and encodes it on a dedicated Looper thread, reporting each step to an
 * EventListener. start launches the thread, waits under lock until run has built the handler, then
 * posts MSG_START. handleStart opens the AudioRecord and AudioEncoder and begins a loop in which
 * each MSG_DRAIN feeds and drains the encoder, then reposts itself. stop sets stopRequested and
 * posts MSG_STOP, which runs one last end-of-stream drain, releases both objects and quits the
 * looper. run then clears the flags and wakes any thread waiting on lock.
 */
package com.jalvebex.miroro.record.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvebex.miroro.record.EventListener;

import java.lang.ref.WeakReference;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN) public class AudioWorker implements Runnable {
  /**
   * Event ids passed to the listener. Data and config events carry the output ByteBuffer and its
   * BufferInfo, FORMAT_CHANGED carries the new MediaFormat, START_BEGIN carries the config, and
   * failure events carry the exception.
   */
  public static final int EVENT_DATA_AVAILABLE = 25;
  public static final int EVENT_CODEC_CONFIG = 96;
  public static final int EVENT_FORMAT_CHANGED = 24;
  public static final int EVENT_START_BEGIN = 11;
  public static final int EVENT_RECORD_INIT_FAILED = 12;
  public static final int EVENT_RECORD_START_FAILED = 13;
  public static final int EVENT_RECORD_STARTED = 14;
  public static final int EVENT_RECORD_ERROR = 15;
  public static final int EVENT_STOPPED = 16;
  public static final int EVENT_ENCODER_INIT_FAILED = 21;
  public static final int EVENT_ENCODER_START_FAILED = 22;
  public static final int EVENT_ENCODE_FAILED = 23;
  public static final int EVENT_DRAIN_FAILED = 26;
  public static final int EVENT_ENCODE_ERROR = 27;
  public static final int EVENT_RELEASE_FAILED = 28;

  private static final int MSG_START = 1;
  private static final int MSG_DRAIN = 2;
  private static final int MSG_STOP = 3;

  private final String TAG = "AudioWorker";
  /**
   * Guards running, ready and stopRequested, and is the monitor that start, setConfig and run wait
   * and notify on.
   */
  private final Object lock = new Object();
  private boolean running = false;
  private boolean ready = false;
  private boolean stopRequested = false;
  /**
   * When true, every start or drain failure also calls stop, which ends the worker thread.
   */
  private boolean stopOnError = true;
  private ThreadGroup threadGroup;

  private volatile MessageHandler handler;
  private AudioRecord audioRecord;
  private AudioEncoder encoder;
  private EventListener listener;
  private AudioConfig config;

  public AudioWorker(AudioConfig config) {
    this.config = (config == null ? new AudioConfig() : config);
  }

  public AudioWorker(ThreadGroup threadGroup) {
    this(new AudioConfig());
    this.threadGroup = threadGroup;
  }

  public AudioWorker() {
    this(new AudioConfig());
  }

  public AudioWorker(ThreadGroup threadGroup, AudioConfig config) {
    this(config);
    this.threadGroup = threadGroup;
  }

  public void setListener(EventListener listener) {
    this.listener = listener;
  }

  /**
   * Replaces the config first; handleStart reads it on the next MSG_START. stop() only queues
   * MSG_STOP, so this waits until run has quit before starting again.
   */
  public void setConfig(AudioConfig config) {
    this.config = config;
    stop();
    synchronized (lock) {
      while (running) {
        try {
          lock.wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
    start();
  }

  /**
   * Returns only once the worker thread's handler exists, since MSG_START must be posted to it; a
   * second call while running only logs.
   */
  public void start() {
    synchronized (lock) {
      if (running) {
        Log.w(TAG, "AudioWorker.start : is Running");
        return;
      }
      running = true;
      new Thread(threadGroup, this, TAG).start();
      // Loops instead of waiting once, so a wake-up that comes before run sets ready can't let
      // start post to a null handler.
      while (!ready) {
        try {
          lock.wait();
        } catch (InterruptedException e) {
          ThrowableExtension.printStackTrace(e);
        }
      }
    }
    handler.sendEmptyMessage(MSG_START);
  }

  private boolean handleStart() {
    Log.d(TAG, "AudioWorker.handleStart : start");
    int sampleRate = config.sampleRate;
    int channelConfig = config.channelConfig;
    int channelCount = config.channelCount;
    int readBuffer = config.bufferSize;

    if (listener != null) {
      listener.onEvent(EVENT_START_BEGIN, config);
    }

    try {
      // channelCount is passed in the audio-format position, where AudioRecord expects the sample
      // encoding.
      int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, channelCount);
      // Rounds the minimum buffer up to a whole number of reads; for example, a minimum of 3528
      // with bufferSize 2048 gives ceil(1.72) × 2048 = 4096.
      int realBufferSizeNeeded = (int) Math.ceil((float) minBufferSize / readBuffer) * readBuffer;
      audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
          config.sampleRate,
          config.channelConfig,
          config.channelCount,
          realBufferSizeNeeded);
    } catch (IllegalArgumentException e) {
      if (listener != null) {
        listener.onEvent(EVENT_RECORD_INIT_FAILED, e);
      }
      if (stopOnError) {
        stop();
      }
      return false;
    }

    try {
      encoder = new AudioEncoder(config, listener);
    } catch (Exception e) {
      if (listener != null) {
        listener.onEvent(EVENT_ENCODER_INIT_FAILED, e);
      }
      if (stopOnError) {
        stop();
      }
      return false;
    }

    try {
      audioRecord.startRecording();
    } catch (IllegalStateException e) {
      if (listener != null) {
        listener.onEvent(EVENT_RECORD_START_FAILED, e);
      }
      if (stopOnError) {
        stop();
      }
      return false;
    }

    try {
      encoder.start();
    } catch (Exception e) {
      if (listener != null) {
        listener.onEvent(EVENT_ENCODER_START_FAILED, e);
      }
      if (stopOnError) {
        stop();
      }
      return false;
    }

    if (listener != null) {
      listener.onEvent(EVENT_RECORD_STARTED);
    }

    // Starts the drain loop; each handleDrain posts the next MSG_DRAIN.
    handler.sendEmptyMessage(MSG_DRAIN);
    return true;
  }

  private void handleDrain(boolean isEndOfStream) {
    try {
      encoder.offerEncoder(audioRecord, isEndOfStream);
    } catch (Exception e) {
      if (listener != null) {
        listener.onEvent(EVENT_DRAIN_FAILED, e);
      }
      if (stopOnError) {
        stop();
      }
      return;
    }

    try {
      encoder.drainEncoder(isEndOfStream);
    } catch (Exception e) {
      if (listener != null) {
        listener.onEvent(EVENT_ENCODE_ERROR, e);
      }
      if (stopOnError) {
        stop();
      }
      return;
    }

    // Checked under lock so no further MSG_DRAIN is queued once stop has run. During the final
    // drain from MSG_STOP, stopRequested is already true, so the loop ends there.
    synchronized (lock) {
      if (stopRequested) {
        return;
      }
    }

    handler.sendEmptyMessage(MSG_DRAIN);
  }

  /**
   * Only posts MSG_STOP; the real teardown happens later on the worker thread. Ignored when not
   * running or when a stop is already pending.
   */
  public void stop() {
    synchronized (lock) {
      if (!running) {
        Log.w(TAG, "AudioWorker.stop : is not running");
        return;
      }
      if (stopRequested) {
        Log.w(TAG, "AudioWorker.stop : is stopped");
        return;
      }
    }

    // set stopRequested.
    stopRequested = true;
    handler.sendEmptyMessage(MSG_STOP);
  }

  /**
   * Runs on the worker thread after the final drain; audioRecord is set to null only when both
   * stop and release succeed.
   */
  private void handleStop() {
    try {
      if (audioRecord != null) {
        audioRecord.stop();
        audioRecord.release();
      }
      audioRecord = null;
    } catch (IllegalStateException e) {
      if (listener != null) {
        listener.onEvent(EVENT_RECORD_ERROR, e);
      }
    }

    try {
      encoder.release();
      encoder = null;
    } catch (Exception e) {
      if (listener != null) {
        listener.onEvent(EVENT_RELEASE_FAILED, e);
      }
    }

    if (listener != null) {
      listener.onEvent(EVENT_STOPPED);
    }
  }

  /**
   * Body of the worker thread. The handler is built after Looper.prepare so it is bound to this
   * thread's looper, and Looper.loop blocks until MSG_STOP quits it.
   */
  public void run() {
    Looper.prepare();
    synchronized (lock) {
      handler = new MessageHandler(this);

      // notify first
      ready = true;
      lock.notify();
    }
    Looper.loop();

    Log.d(TAG, "AudioWorker.run : is quit");
    // Resets under lock and notifies every waiter, which lets setConfig go on and lets a later
    // start create a new thread.
    synchronized (lock) {
      // reset state
      stopRequested = false;
      running = false;
      ready = false;
      handler = null;
      lock.notifyAll();
    }
  }

  /**
   * Eight failure ids count as fatal; EVENT_RECORD_START_FAILED is not among them.
   */
  public static boolean isFatalEvent(int evenType) {
    return evenType == EVENT_ENCODER_INIT_FAILED || evenType == EVENT_ENCODER_START_FAILED ||
        evenType == EVENT_ENCODE_FAILED || evenType == EVENT_DRAIN_FAILED ||
        evenType == EVENT_ENCODE_ERROR || evenType == EVENT_RELEASE_FAILED ||
        evenType == EVENT_RECORD_INIT_FAILED || evenType == EVENT_RECORD_ERROR;
  }

  /**
   * Recording and encoding settings with chained setters. Defaults are 44.1 kHz mono, channelCount
   * 2, 2048-byte reads and AAC at 64 kbps.
   */
  public static class AudioConfig {
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int channelCount = 2;
    private int bufferSize = 2048;
    private int chunkSize = bufferSize;
    private String mimeType = "audio/mp4a-latm";
    private int bitRate = 64000;

    public AudioConfig() {
    }

    public int getChannelConfig() {
      return channelConfig;
    }

    public AudioConfig setChannelConfig(int channelConfig) {
      this.channelConfig = channelConfig;
      return this;
    }

    public int getSampleRate() {
      return sampleRate;
    }

    public AudioConfig setSampleRate(int sampleRate) {
      this.sampleRate = sampleRate;
      return this;
    }

    public int getChannelCount() {
      return channelCount;
    }

    public AudioConfig setChannelCount(int channelCount) {
      this.channelCount = channelCount;
      return this;
    }

    public int getBufferSize() {
      return bufferSize;
    }

    public AudioConfig setBufferSize(int bufferSize) {
      this.bufferSize = bufferSize;
      return this;
    }

    public String getMimeType() {
      return mimeType;
    }

    public AudioConfig setMimeType(String mimeType) {
      this.mimeType = mimeType;
      return this;
    }

    public int getBitRate() {
      return bitRate;
    }

    public AudioConfig setBitRate(int bitRate) {
      this.bitRate = bitRate;
      return this;
    }

    /**
     * Channel count for the encoder: 1 for CHANNEL_IN_MONO, 2 for CHANNEL_IN_STEREO, and 1 for any
     * other mask.
     */
    public int getChannelsForConfig() {
      if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
        return 1;
      }
      if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) {
        return 2;
      }
      return 1;
    }

    public int getChannelCountForEncoder() {
      // 16-bit PCM takes two bytes per sample, anything else one
      if (channelCount == 2) {
        return 2;
      }
      return 1;
    }
  }

  private static class MessageHandler extends Handler {
    /**
     * Held weakly so a queued message doesn't keep the worker alive; messages that arrive after it
     * is collected are dropped.
     */
    private WeakReference<AudioWorker> workerRef;

    public MessageHandler(AudioWorker worker) {
      workerRef = new WeakReference<>(worker);
    }

    @Override
    public void handleMessage(Message msg) {
      AudioWorker worker = workerRef.get();
      if (worker != null) {
        int what = msg.what;
        Object obj = msg.obj;

        switch (what) {
          case MSG_START:
            worker.handleStart();
            break;
          case MSG_DRAIN:
            worker.handleDrain(false);
            break;
          case MSG_STOP:
            // A final end-of-stream drain flushes the encoder before handleStop releases it, and
            // quitting the looper then ends run.
            worker.handleDrain(true);
            worker.handleStop();
            Looper.myLooper().quit();
            break;
        }
      }
    }
  }
}
