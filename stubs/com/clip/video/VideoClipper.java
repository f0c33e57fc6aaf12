// Stand-in for the com.clip.video clipping library's VideoClipper (not served): trims a video file between two times with MediaExtractor/MediaMuxer.
package com.clip.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

public class VideoClipper {
    private static final VideoClipper INSTANCE = new VideoClipper();
    private static final int BUFFER_SIZE = 1024 * 1024;

    public static VideoClipper getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the samples of every track of srcPath between startMs and endMs into dstPath (MP4),
     * starting at the key frame at or before startMs. Reports onRun(dstPath) or onError(exception).
     */
    public void extractFrames(final String srcPath, final String dstPath, final long startMs, final long endMs,
                              final MessageHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    clip(srcPath, dstPath, startMs * 1000, endMs * 1000);
                    handler.deliver(MessageHandler.MSG_RUN, dstPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.deliver(MessageHandler.MSG_ERROR, e);
                }
            }
        }, "VideoClipper").start();
    }

    private static void clip(String srcPath, String dstPath, long startUs, long endUs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] muxerTracks = new int[trackCount];
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                muxerTracks[i] = muxer.addTrack(format);
            }
            muxer.start();
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstSampleUs = -1;
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                long sampleUs = extractor.getSampleTime();
                if (info.size < 0 || sampleUs < 0 || sampleUs > endUs) {
                    break;
                }
                if (firstSampleUs < 0) {
                    firstSampleUs = sampleUs;
                }
                info.offset = 0;
                info.presentationTimeUs = sampleUs - firstSampleUs;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
