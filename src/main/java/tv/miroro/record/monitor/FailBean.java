/*
 * Records one recording failure: type, message and the audio and video backlogs from the Builder,
 * plus CPU and memory usage read from CpuWatcher when the bean is built. report hands it to the
 * record state's onFailBean.
 */
package tv.miroro.record.monitor;

import tv.miroro.record.RecordManager;
import tv.miroro.zues.monitor.CpuWatcher;

public class FailBean {
    public int type;
    public String message;
    public String cpuRate;
    public String memRate;
    public int videoBacklog;
    public int audioBacklog;

    /**
     * CPU and memory are sampled here, so they describe the moment build() was called, not the
     * moment report() runs.
     */
    public FailBean(Builder builder) {
        type = builder.type;
        message = builder.message;
        videoBacklog = builder.videoBacklog;
        audioBacklog = builder.audioBacklog;
        cpuRate = CpuWatcher.getInstance().getCpuUsage();
        memRate = CpuWatcher.getInstance().getMemoryUsage();
    }

    public void report() {
        // Delivered through RecordManager's current record state; building the bean alone reports
        // nothing.
        RecordManager.getInstance().getRecordState().onFailBean(this);
    }

    @Override
    public String toString() {
        return "FailBean{" +
                "type='" + type + '\'' +
                ", message='" + message + '\'' +
                ", cpuRate='" + cpuRate + '\'' +
                ", memRate='" + memRate + '\'' +
                ", videoBacklog='" + videoBacklog + '\'' +
                ", audioBacklog='" + audioBacklog + '\'' +
                '}';
    }

    /**
     * Unset fields stay 0 or null, and each build call makes a new bean with fresh CPU and memory
     * readings.
     */
    public static class Builder {
        public int type;
        public String message;
        public int videoBacklog;
        public int audioBacklog;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setVideoBacklog(int videoBacklog) {
            this.videoBacklog = videoBacklog;
            return this;
        }

        public Builder setAudioBacklog(int audioBacklog) {
            this.audioBacklog = audioBacklog;
            return this;
        }

        public FailBean build() {
            return new FailBean(this);
        }
    }
}
