/*
 * Holds one buffering sample, a count and a duration, which StatsReporter.appendRecord writes as a
 * buffering record after the current header.
 */
package com.meldavel.drarero.live.utils.stats;

public class BufferingInfo {
    private long bufferCount;
    private long bufferDuration;

    public long getBufferCount() {
        return bufferCount;
    }

    public void setBufferCount(long bufferCount) {
        this.bufferCount = bufferCount;
    }

    public long getBufferDuration() {
        return bufferDuration;
    }

    public void setBufferDuration(long bufferDuration) {
        this.bufferDuration = bufferDuration;
    }
}
