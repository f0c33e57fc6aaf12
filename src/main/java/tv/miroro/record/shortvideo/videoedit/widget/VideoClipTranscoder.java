/*
 * Cuts a time range out of a video file into a new MP4. Video samples are either copied unchanged
 * into a MediaMuxer or, when the picture must shrink or is not AVC, decoded to a SurfaceTexture,
 * drawn by GlRenderer with an optional watermark onto an encoder surface, and re-encoded as AVC;
 * audio samples are copied. The constructor opens one MediaExtractor per track type and picks the
 * tracks. startClip then seeks and starts the video task, plus an audio task if there is audio, on
 * a two-thread pool; both tasks register tracks with a shared muxer and wait on muxerLock until it
 * starts. Each finished task calls tryFinish, which once all are done releases everything and
 * reports through a Handler to a TranscodeListener.
 */
package tv.miroro.record.shortvideo.videoedit.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.jalvebex.miroro.record.video.b.GlRenderer;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import tv.miroro.record.utils.RecordConstants;

@SuppressLint("NewApi")
public class VideoClipTranscoder {
    /**
     * Bounds on the displayed size; a larger source is scaled to fit within them and forced
     * through the transcode path.
     */
    public static int maxWidth = 1280;
    public static int maxHeight = 1280;

    /**
     * Error codes delivered in arg1 of MSG_ERROR: errorOpen when the file or its video track
     * cannot be opened, errorTranscode when a task or a release step failed.
     */
    public static int errorOpen = 1000;
    public static int errorTranscode = 1001;

    /**
     * renderFrame waits on frameLock in slices of this length, re-checking the flag each time; it
     * keeps waiting until a frame arrives.
     */
    private static final int frameWaitTimeoutMs = 500;

    private String outputPath;
    private Bitmap watermark;
    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;
    private MediaMuxer muxer;
    /**
     * Muxer track numbers, -1 until addTrack registers them; the muxer starts only once video is
     * set and audio is set or absent.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private int sourceWidth;
    private int sourceHeight;
    private int outputWidth = 720;
    private int outputHeight = 1280;
    /**
     * Time of the sync sample the clip begins at, after startClip's seek; the copy loops seek here
     * when seekRequested is set.
     */
    private long startTimeUs;


    private GlRenderer renderer;

    private ExecutorService executor;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;

    private boolean muxerStarted = false;
    private boolean videoDone = false;
    private boolean audioDone = false;
    // 最长视频时间
    private long maxDurationUs = Long.MAX_VALUE;
    /**
     * Set by signalFailure or a failed release; every copy loop stops on it and tryFinish then
     * reports errorTranscode.
     */
    private boolean failed = false;

    private TranscodeListener listener;
    private MessageHandler handler;

    private int bitRate = 2000000;
    private int rotation;

    private Runnable clipVideoTask;
    private Runnable transcodeTask;
    private Runnable audioClipTask;

    private MediaCodec encoder;

    private MediaCodec audioEncoder;
    private MediaCodec audioDecoder;

    private MediaCodec decoder;
    private Surface inputSurface = null;
    private SurfaceTexture surfaceTexture;

    /**
     * Guards muxer creation, track registration, starting and the failure flag; tasks wait on it
     * for the muxer to start and are woken by the start or by a failure.
     */
    private Object muxerLock = new Object();

    private float[] transformMatrix = new float[16];

    /**
     * Handshake between the SurfaceTexture frame callback, which sets frameAvailable, and
     * renderFrame, which waits for it and clears it.
     */
    private Object frameLock = new Object();
    private volatile boolean frameAvailable = false;

    /**
     * Set from milliseconds in startClip: startPosTime 3500 gives 3,500,000.
     */
    private long startOffsetUs = 0; //视频开始剪切的位置
    /**
     * True when a start offset was given or estimateFrameIntervalUs moved the extractor; each copy
     * loop then seeks back to startTimeUs before reading.
     */
    private boolean seekRequested = false;

    private boolean cancelled = false;
    /**
     * Chosen by computeOutputSize; picks transcodeTask over clipVideoTask and, together with a
     * watermark, the transcode_ output name prefix.
     */
    private boolean needsTranscode = false;


    public VideoClipTranscoder(String filepath, TranscodeListener listener) {
        // Each task turns any exception into a failure and still marks its side done and calls
        // tryFinish, so finishing logic runs after an error too.
        clipVideoTask = new Runnable() {
            @Override
            public void run() {
                try {
                    clipVideo();
                } catch (Exception e) {
                    signalFailure();
                }
                videoDone = true;
                tryFinish();
            }
        };

        transcodeTask = new Runnable() {
            @Override
            public void run() {
                try {
                    setupTranscoder(outputWidth, outputHeight);
                    transcodeVideo();
                } catch (Exception e) {
                    signalFailure();
                }
                videoDone = true;
                tryFinish();
            }
        };

        audioClipTask = new Runnable() {
            @Override
            public void run() {
                try {
                    clipAudio();
                } catch (Exception e) {
                    signalFailure();
                }
                audioDone = true;
                tryFinish();
            }
        };

        // Two threads so the video and audio tasks run at the same time; each blocks on muxerLock
        // until all expected tracks are registered.
        executor = Executors.newFixedThreadPool(2);


        this.listener = listener;
        // Built with the no-argument Handler constructor, so listener callbacks run on the looper
        // of the thread that constructs this object, which must have one.
        this.handler = new MessageHandler(this.listener);
        try {
            // Two extractors on the same file let the video and audio threads read and seek
            // independently.
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(filepath);

            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(filepath);


            // Video tracks are selected on videoExtractor and set the output size; audio tracks
            // are selected only on audioExtractor.
            for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
                MediaFormat format = videoExtractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    videoFormat = format;
                    videoExtractor.selectTrack(i);
                    computeOutputSize();
                } else if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    audioFormat = format;
                    audioExtractor.selectTrack(i);
                }
            }


            // Without a video track the listener gets errorOpen, and startClip later does nothing.
            if (videoFormat == null) {
                if (this.handler != null) {
                    Message msg = this.handler.obtainMessage();
                    msg.what = MessageHandler.MSG_ERROR;
                    msg.arg1 = errorOpen;
                    this.handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage();
                msg.what = MessageHandler.MSG_ERROR;
                msg.arg1 = errorOpen;
                this.handler.sendMessage(msg);
            }
        }
    }

    private String createOutputPath() {
        // The name is the current time to the second; the folder is made with mkdir, so its parent
        // must already exist.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + ".mp4";
        String tempPath = RecordConstants.CLIP_VIDEO_DIR;
        File tempSavePath = new File(tempPath);
        if (!tempSavePath.exists()) {
            tempSavePath.mkdir();
        }

        String outputPath = null;
        // Prefix transcode_ only when a watermark is set and the video is re-encoded; otherwise
        // clip_.
        if (watermark == null || !needsTranscode) {
            outputPath = tempPath + "/clip_" + timeStamp;
        } else {
            outputPath = tempPath + "/transcode_" + timeStamp;
        }

        return outputPath;
    }

    private void computeOutputSize() {
        try {
            // A missing rotation key surfaces as NullPointerException and is read as 0.
            rotation = videoFormat.getInteger(MediaFormat.KEY_ROTATION);
        } catch (NullPointerException e) {
            rotation = 0;
        }

        int tempWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        int tempHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Quarter-turn rotations swap the stored size so the source dimensions match the displayed
        // picture.
        if (rotation == 90 || rotation == 270) {
            sourceWidth = tempHeight;
            sourceHeight = tempWidth;
        } else {
            sourceWidth = tempWidth;
            sourceHeight = tempHeight;
        }

        bitRate = 2000000;
        // Scales by the larger overshoot, then rounds each side down to a multiple of 4: 1920x1088
        // gives ratio 1.5, then 1280x726 after ceil, then 1280x724.
        if (sourceWidth > maxWidth || sourceHeight > maxHeight) {
            float ratio = Math.max((float) sourceWidth / maxWidth,
                    (float) sourceHeight / maxHeight);

            outputWidth = (int) Math.ceil(sourceWidth / ratio);
            outputHeight = (int) Math.ceil(sourceHeight / ratio);
            int croppedWidth = outputWidth % 4;
            int croppedHeight = outputHeight % 4;
            outputWidth -= croppedWidth;
            outputHeight -= croppedHeight;
            needsTranscode = true;
        } else {
            outputWidth = sourceWidth;
            outputHeight = sourceHeight;
            // Bitrate tiers for sources within bounds: both sides under 720 gives 1 Mbps, both at
            // most 480 gives 500 kbps, so 640x480 stays at 1 Mbps and 480x360 drops to 500 kbps.
            if (sourceWidth < 720 && sourceHeight < 720) {
                bitRate = 1000000;
            }
            if (sourceWidth <= 480 && sourceHeight <= 480) {
                bitRate = 500000;
            }

            needsTranscode = false;
            // Non-AVC video is re-encoded even at full size, since the transcode path emits AVC.
            if (videoFormat != null && !videoFormat.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                needsTranscode = true;
            }
        }
    }

    public void setWatermark(Bitmap watermark) {
        // Scales the watermark by the shorter output side over 720: a 540x960 output gives 0.75,
        // turning 200x100 into 150x75. Must run after construction, which sets the output size,
        // and before startClip, whose transcode setup reads the field.
        int baseWidth = 720;
        int px = outputWidth > outputHeight ? outputHeight : outputWidth;
        float scaled = px / (float) baseWidth;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(watermark,
                Math.round(scaled * watermark.getWidth()),
                Math.round(scaled * watermark.getHeight()), false);
        // The caller's bitmap is recycled whenever a new one was made, so the caller must not draw
        // it afterwards.
        if (scaledBitmap != watermark)
            watermark.recycle();

        this.watermark = scaledBitmap;
    }

    public void startClip(long startPosTime, long durationTime) {
        startOffsetUs = startPosTime * 1000;
        maxDurationUs = (durationTime * 1000) * 1000;
        if (startPosTime > 0) {
            seekRequested = true;
        }

        if (videoFormat != null) {
            // Seeks from the first sample's time to the sync frame at or before the start: with
            // key frames every 2 s, a 3500 ms start lands at 2,000,000, so the clip can begin
            // early.
            startTimeUs = videoExtractor.getSampleTime();
            if (seekRequested) {
                videoExtractor.seekTo(startTimeUs + startOffsetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                startTimeUs = videoExtractor.getSampleTime();
            }

            if (startTimeUs < 0) {
                startTimeUs = 0;
            }

            if (needsTranscode) {
                executor.execute(transcodeTask);
            } else {
                executor.execute(clipVideoTask);
            }
            if (audioFormat != null) {
                executor.execute(audioClipTask);
            }
        }
    }

    public void cancel() {
        // Only sets the flag; loops see it on their next pass, and tryFinish then sends nothing.
        cancelled = true;
    }


    private void addTrack(MediaFormat mediaFormat, int type) {
        // Synchronized so only the first caller creates the muxer and output path, and the two
        // tasks do not interleave track adds and the start.
        synchronized (muxerLock) {
            try {
                if (muxer == null) {
                    outputPath = createOutputPath();
                    muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                }

                if (type == 0) {
                    videoTrackIndex = muxer.addTrack(mediaFormat);
                } else if (type == 1) {
                    audioTrackIndex = muxer.addTrack(mediaFormat);
                }
            } catch (Exception e) {
                signalFailure();
                return;
            }

            if (videoTrackIndex != -1) {
                // With audio present, whichever track is added second starts the muxer; notifyAll
                // wakes the task already waiting.
                if (!muxerStarted && (audioFormat == null || (audioFormat != null && audioTrackIndex != -1))) {
                    muxer.start();
                    muxerStarted = true;
                    muxerLock.notifyAll();
                }
            }
        }
    }

    /**
     * Wakes any task waiting on muxerLock; otherwise a failure before the muxer starts would leave
     * that task blocked.
     */
    private void signalFailure() {
        synchronized (muxerLock) {
            failed = true;
            muxerLock.notifyAll();
        }
    }

    /**
     * Synchronized so release and reporting do not run on both task threads at once; it proceeds
     * only after video is done and audio is done or absent.
     */
    public synchronized void tryFinish() {
        if (!videoDone || (!audioDone && audioFormat != null)) {
            return;
        } else {
            try {
                releaseAudio();
                releaseVideo();

                if (muxer != null && muxerStarted) {
                    muxer.release();
                    muxer = null;
                }
            } catch (Exception e) {
                failed = true;
            }

            // shutdownNow interrupts any thread still in the pool, and the pool is dropped, so one
            // instance handles one clip.
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }

            if (handler != null) {
                // A cancelled run reports nothing and drops every message still queued; otherwise
                // the listener gets the output path or errorTranscode.
                if (!cancelled) {
                    Message msg = handler.obtainMessage();
                    if (failed) {
                        msg.what = MessageHandler.MSG_ERROR;
                        msg.arg1 = errorTranscode;
                    } else {
                        msg.what = MessageHandler.MSG_COMPLETE;
                        msg.obj = outputPath;
                    }
                    handler.sendMessage(msg);
                } else {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
            }
        }
    }

    private void clipVideo() {
        // Copies compressed samples straight into the muxer without decoding; each sample is read
        // into this 1 MiB buffer.
        ByteBuffer inputBuffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        long presentationTimeUs = 0;
        int frameCount = 0;
        long timePerFrame;
        try {
            // Frame interval from the track's rate: 30 fps gives 33,333 µs; without the key it is
            // measured from sample times.
            timePerFrame = 1000000 / videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        } catch (Exception e) {
            timePerFrame = estimateFrameIntervalUs();
        }

        if (seekRequested) {
            // Seeks back even when no offset was given if estimating the interval advanced the
            // extractor.
            videoExtractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        while (!failed && !cancelled) {
            inputBuffer.clear();
            int sampleSize = videoExtractor.readSampleData(inputBuffer, 0);
            // presentationTimeUs holds the previous sample's stamp, so the sample that first
            // reaches or passes the limit is still written and the next read ends the loop.
            if (presentationTimeUs >= maxDurationUs || sampleSize <= 0) {
                break;
            }

            // The first sample registers the track, then waits once for the muxer to start; the
            // start or signalFailure wakes it.
            if (!muxerStarted) {
                addTrack(videoFormat, 0);
                synchronized (muxerLock) {
                    if (!muxerStarted && !failed) {
                        try {
                            muxerLock.wait();
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }

            // Timestamps are rebuilt from the frame count, so output starts at 0 whatever the seek
            // point, and spacing is uniform.
            info.presentationTimeUs = frameCount * timePerFrame;
            info.offset = 0;
            info.size = sampleSize;
            info.flags = videoExtractor.getSampleFlags();
            presentationTimeUs = info.presentationTimeUs;
            if (muxerStarted && muxer != null) {
                muxer.writeSampleData(videoTrackIndex, inputBuffer, info);
            }

            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = MessageHandler.MSG_PROGRESS;
                msg.arg1 = computeProgress(presentationTimeUs, maxDurationUs);
                handler.sendMessage(msg);
            }

            videoExtractor.advance();
            frameCount++;
        }
    }

    private void setupTranscoder(int width, int height) throws Exception {
        // AVC at the computed size and bitrate tier, 24 fps, a key frame every 2 s, fed from a
        // surface instead of buffers.
        MediaFormat outputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);

        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before start; the renderer draws
        // onto it.
        Surface encoderSurface = encoder.createInputSurface();
        encoder.start();

        // GlRenderer receives the rotation and watermark; an init failure throws, which the task
        // turns into a failure.
        renderer = new GlRenderer();
        boolean ret = renderer.init(width, height, rotation, encoderSurface, watermark);
        if (!ret) {
            throw new Exception("GLRenderer_OES init error");
        }

        // Decoded frames land in a SurfaceTexture over the renderer's texture; each new frame sets
        // frameAvailable and wakes renderFrame.
        surfaceTexture = new SurfaceTexture(renderer.getTextureId());
        surfaceTexture.setDefaultBufferSize(width, height);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                synchronized (frameLock) {
                    frameAvailable = true;
                    frameLock.notifyAll();
                }
            }
        });

        decoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
        inputSurface = new Surface(surfaceTexture);
        decoder.configure(videoFormat, inputSurface, null, 0);
        decoder.start();
    }

    private void renderFrame(long timestamp) throws Exception {
        synchronized (frameLock) {
            while (!frameAvailable) {
                frameLock.wait(frameWaitTimeoutMs);
            }
            frameAvailable = false;
        }

        // updateTexImage latches the newest decoded frame into the texture; the matrix maps it for
        // drawing, and the microsecond stamp becomes nanoseconds for drawFrame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);
        timestamp *= 1000; // microsec to nanosec;
        renderer.drawFrame(transformMatrix, timestamp);
    }

    /**
     * Walks forward until two consecutive samples have positive times and returns their gap: times
     * 0, 33366, 66733 skip 0, then give 33367. Marks seekRequested because the extractor moved,
     * and throws if the track ends first.
     */
    private long estimateFrameIntervalUs() {
        MediaExtractor extractor = videoExtractor;
        long previousSampleTime = -1;
        while (true) {
            long sampleTime = extractor.getSampleTime();
            if (sampleTime > 0) {
                if (previousSampleTime != -1) {
                    seekRequested = true;
                    return sampleTime - previousSampleTime;
                }
                previousSampleTime = sampleTime;
            } else {
                previousSampleTime = -1;
            }
            if (!extractor.advance()) {
                throw new IllegalStateException("frame interval unavailable");
            }
        }
    }

    private void transcodeVideo() throws Exception {
        long timePerFrame;
        try {
            timePerFrame = 1000000 / videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        } catch (Exception e) {
            timePerFrame = estimateFrameIntervalUs();
        }
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        MediaCodec.BufferInfo decoderOutputBufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoderOutputBufferInfo = new MediaCodec.BufferInfo();

        boolean outputDone = false;
        boolean inputDone = false;
        boolean encoderDone = false;
        int frameCount = 0;
        long presentationTimeUs = 0;

        if (seekRequested) {
            videoExtractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        // Each pass feeds one sample to the decoder, moves one decoded frame through the renderer,
        // and drains all ready encoder output; every dequeue uses a zero timeout, so the loop
        // polls.
        while (!outputDone && !failed && !cancelled) {
            if (!inputDone) {
                int decoderInputIndex = decoder.dequeueInputBuffer(0);
                if (decoderInputIndex >= 0) {
                    ByteBuffer inputBuffer = decoderInputBuffers[decoderInputIndex];
                    inputBuffer.clear();

                    int size = videoExtractor.readSampleData(inputBuffer, 0);
                    // End of stream is queued once the previous stamp reached the limit or no
                    // sample is left.
                    if (presentationTimeUs >= maxDurationUs || size <= 0) {
                        decoder.queueInputBuffer(decoderInputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // Input stamps are rebuilt from the frame count as in clipVideo, and the
                        // decoder carries them to its output.
                        presentationTimeUs = frameCount * timePerFrame;
                        decoder.queueInputBuffer(decoderInputIndex, 0, size, presentationTimeUs, 0);
                        videoExtractor.advance();
                        frameCount++;
                    }
                }
            }

            if (!encoderDone) {
                int decoderOutputIndex = decoder.dequeueOutputBuffer(decoderOutputBufferInfo, 0);
                if (decoderOutputIndex != MediaCodec.INFO_TRY_AGAIN_LATER
                        && decoderOutputIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                        && decoderOutputIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                        && decoderOutputIndex >= 0) {
                    // Releasing with render true sends the frame to the SurfaceTexture, which
                    // raises the callback renderFrame waits for; empty buffers are not rendered.
                    boolean doRender = (decoderOutputBufferInfo.size != 0);
                    long timestamp = decoderOutputBufferInfo.presentationTimeUs;
                    decoder.releaseOutputBuffer(decoderOutputIndex, doRender);
                    if (doRender) {
                        renderFrame(timestamp);
                    }

                    // Decoder end of stream is passed on to the encoder so it flushes and flags
                    // its last buffer.
                    if ((decoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encoder.signalEndOfInputStream();
                        encoderDone = true;
                    }
                }
            }

            boolean encoderOutputAvailable = true;
            // Drains until the encoder has nothing ready or reports end of stream.
            while (encoderOutputAvailable) {
                int encoderOutputIndex = encoder.dequeueOutputBuffer(encoderOutputBufferInfo, 0);
                if (encoderOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    encoderOutputAvailable = false;
                } else if (encoderOutputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoderOutputBuffers = encoder.getOutputBuffers();
                } else if (encoderOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    addTrack(encoder.getOutputFormat(), 0);
                } else if (encoderOutputIndex >= 0) {
                    ByteBuffer encodedData = encoderOutputBuffers[encoderOutputIndex];
                    outputDone = (encoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (outputDone) {
                        encoderOutputAvailable = false;
                    }

                    // Small buffers stamped 0, other than end of stream, are not written.
                    if (encoderOutputBufferInfo.presentationTimeUs == 0 && !outputDone && encoderOutputBufferInfo.size < 50) {
                        continue;
                    }

                    if (encoderOutputBufferInfo.size != 0) {
                        encodedData.position(encoderOutputBufferInfo.offset);
                        encodedData.limit(encoderOutputBufferInfo.offset + encoderOutputBufferInfo.size);

                        // With audio, the muxer may not have started yet; wait once for the start
                        // or a failure.
                        if (!muxerStarted && !failed) {
                            synchronized (muxerLock) {
                                if (!muxerStarted && !failed) {
                                    try {
                                        muxerLock.wait();
                                    } catch (InterruptedException e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            }
                        }
                        if (muxerStarted && muxer != null) {
                            muxer.writeSampleData(videoTrackIndex, encodedData, encoderOutputBufferInfo);
                        }

                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = MessageHandler.MSG_PROGRESS;
                            msg.arg1 = computeProgress(encoderOutputBufferInfo.presentationTimeUs, maxDurationUs);
                            handler.sendMessage(msg);
                        }
                    }
                    encoder.releaseOutputBuffer(encoderOutputIndex, false);
                }
            }
        }
    }

    /**
     * Releases the video extractor, encoder, renderer, surfaces and decoder; each is nulled, so a
     * second call does nothing.
     */
    private void releaseVideo() {
        if (videoExtractor != null) {
            videoExtractor.release();
            videoExtractor = null;
        }

        if (encoder != null) {
            encoder.release();
            encoder = null;
        }

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
    }

    private void clipAudio() {
        ByteBuffer inputBuffer = ByteBuffer.allocate(512 * 1000);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        long presentationTimeUs = 0;
        int frameCount = 0;
        long timePerFrame = 0;
        // AAC frame spacing from the sample rate: 44100 Hz gives 1,024,000,000 / 44100 = 23219 µs
        // in integer math.
        if (audioFormat.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
            int frequency = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            if (frequency != 0) {
                // an AAC frame holds 1024 samples
                timePerFrame = 1024 * 1000000 / frequency;
            }
        } else {
            // Other codecs take the gap between the first two sample times; a negative gap, as at
            // end of stream, becomes 0.
            long sampleTime1 = audioExtractor.getSampleTime();
            audioExtractor.advance();
            long sampleTime2 = audioExtractor.getSampleTime();
            timePerFrame = sampleTime2 - sampleTime1;
            if (timePerFrame < 0) {
                timePerFrame = 0;
            }
        }


        if (seekRequested) {
            audioExtractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        while (!failed && !cancelled) {
            inputBuffer.clear();
            int sampleSize = audioExtractor.readSampleData(inputBuffer, 0);
            if (presentationTimeUs >= maxDurationUs || sampleSize <= 0) {
                break;
            }

            if (!muxerStarted) {
                addTrack(audioFormat, 1);
                synchronized (muxerLock) {
                    if (!muxerStarted && !failed) {
                        try {
                            muxerLock.wait();
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }

            // Audio stamps are rebuilt from 0 like video; with an interval of 0 every stamp is 0,
            // so only the end of the stream stops the loop.
            info.presentationTimeUs = frameCount * timePerFrame;
            info.offset = 0;
            info.size = sampleSize;
            info.flags = audioExtractor.getSampleFlags();
            if (muxerStarted && muxer != null) {
                muxer.writeSampleData(audioTrackIndex, inputBuffer, info);
            }
            presentationTimeUs = info.presentationTimeUs;
            audioExtractor.advance();
            frameCount++;
        }
    }


    private void releaseAudio() {
        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder.release();
            audioEncoder = null;
        }
        if (audioDecoder != null) {
            audioDecoder.release();
            audioDecoder = null;
        }
    }

    private int computeProgress(long presentationTimeUs, long durationUs) {
        // Percent of the limit, truncated: 7,500,000 of 15,000,000 gives 50; samples just past the
        // limit can still yield 100.
        return (int) ((presentationTimeUs / (float) durationUs) * 100);
    }


    /**
     * Static so pending messages do not hold the transcoder; maps message codes to listener calls
     * on the handler's thread.
     */
    private static class MessageHandler extends Handler {
        public static final int MSG_COMPLETE = 1;
        public static final int MSG_ERROR = 2;
        public static final int MSG_PROGRESS = 3;

        private TranscodeListener listener;

        public MessageHandler(TranscodeListener handler) {
            this.listener = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case MSG_COMPLETE:
                    String outputPath = (String) msg.obj;
                    listener.onComplete(outputPath);
                    break;
                case MSG_ERROR:
                    int error = msg.arg1;
                    listener.onError(error);
                    break;
                case MSG_PROGRESS: {
                    int percent = msg.arg1;
                    listener.onProgress(percent);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Called on the thread that built the transcoder: onComplete with the output path, onError
     * with errorOpen or errorTranscode, onProgress with a percent.
     */
    public interface TranscodeListener {
        void onComplete(String outputPath);

        void onError(int errorCode);

        void onProgress(int percent);
    }
}
