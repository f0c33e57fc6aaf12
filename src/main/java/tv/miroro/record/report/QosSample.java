package tv.miroro.record.report;

/**
 * One 5-second reading of the push counters; the QoS report is the difference of two readings.
 */
public class QosSample {
    public int audioDelay;
    public int videoDelay;
    public int audioPending;
    public int videoPending;
    public int audioSent;
    public int videoSent;
    public int audioQueueSize;
    public int videoQueueSize;
    public long sentBytes;
    public int sequence;
}
