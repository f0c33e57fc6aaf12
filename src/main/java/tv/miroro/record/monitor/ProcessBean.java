/*
 * Captures one progress sample: the a- and v-prefixed current and total backlogs, frame counts and
 * frame delays, the data byte count, a reserved count, and CPU and memory usage read at
 * construction. Values are gathered in the Builder, fixed by build(), and sent by report() to the
 * record state's onProcessBean.
 */
package tv.miroro.record.monitor;

import tv.miroro.record.RecordManager;
import tv.miroro.zues.monitor.CpuWatcher;

public class ProcessBean {

    /**
     * Read from CpuWatcher in the constructor as strings, in whatever format it returns.
     */
    public String cpuRate;
    public String memRate;
    public int aCurrentBacklog;
    public int vCurrentBacklog;
    public int aTotalBacklog;
    public int vTotalBacklog;
    /**
     * Held as a long, so it can pass the int limit of about 2.1 GB that the other counters have.
     */
    public long dataBytes;
    public int aFrameCount;
    public int vFrameCount;
    public int aFrameDelay;
    public int vFrameDelay;
    public int reservedCount;

    /**
     * Copies every builder field; only cpuRate and memRate come from elsewhere, sampled at this
     * moment.
     */
    public ProcessBean(Builder builder) {
        cpuRate = CpuWatcher.getInstance().getCpuUsage();
        memRate = CpuWatcher.getInstance().getMemoryUsage();
        aCurrentBacklog = builder.aCurrentBacklog;
        vCurrentBacklog = builder.vCurrentBacklog;
        aTotalBacklog = builder.aTotalBacklog;
        vTotalBacklog = builder.vTotalBacklog;
        dataBytes = builder.dataBytes;
        aFrameCount = builder.aFrameCount;
        vFrameCount = builder.vFrameCount;
        aFrameDelay = builder.aFrameDelay;
        vFrameDelay = builder.vFrameDelay;
        reservedCount = builder.reservedCount;
    }

    /**
     * Sends this sample through RecordManager's current record state; nothing is sent until this
     * is called.
     */
    public void report() {
        RecordManager.getInstance().getRecordState().onProcessBean(this);
    }

    @Override
    public String toString() {
        return "ProcessBean{" +
                "cpuRate='" + cpuRate + '\'' +
                ", memRate='" + memRate + '\'' +
                ", aCurrentBacklog=" + aCurrentBacklog +
                ", vCurrentBacklog=" + vCurrentBacklog +
                ", aTotalBacklog=" + aTotalBacklog +
                ", vTotalBacklog=" + vTotalBacklog +
                ", dataBytes=" + dataBytes +
                ", aFrameCount=" + aFrameCount +
                ", vFrameCount=" + vFrameCount +
                ", aFrameDelay=" + aFrameDelay +
                ", vFrameDelay=" + vFrameDelay +
                '}';
    }

    /**
     * Each setter stores one value and returns the builder for chaining; fields left unset are 0
     * in the built bean.
     */
    public static class Builder {
        public int aCurrentBacklog;
        public int vCurrentBacklog;
        public int aTotalBacklog;
        public int vTotalBacklog;
        public long dataBytes;
        public int aFrameCount;
        public int vFrameCount;
        public int aFrameDelay;
        public int vFrameDelay;
        public int reservedCount;

        public Builder setACurrentBacklog(int aCurrentBacklog) {
            this.aCurrentBacklog = aCurrentBacklog;
            return this;
        }

        public Builder setVCurrentBacklog(int vCurrentBacklog) {
            this.vCurrentBacklog = vCurrentBacklog;
            return this;
        }

        public Builder setATotalBacklog(int aTotalBacklog) {
            this.aTotalBacklog = aTotalBacklog;
            return this;
        }

        public Builder setVTotalBacklog(int vTotalBacklog) {
            this.vTotalBacklog = vTotalBacklog;
            return this;
        }

        public Builder setDataBytes(long dataBytes) {
            this.dataBytes = dataBytes;
            return this;
        }

        public Builder setAFrameCount(int aFrameCount) {
            this.aFrameCount = aFrameCount;
            return this;
        }

        public Builder setVFrameCount(int vFrameCount) {
            this.vFrameCount = vFrameCount;
            return this;
        }

        public Builder setAFrameDelay(int aFrameDelay) {
            this.aFrameDelay = aFrameDelay;
            return this;
        }

        public Builder setVFrameDelay(int vFrameDelay) {
            this.vFrameDelay = vFrameDelay;
            return this;
        }

        public Builder setReservedCount(int reservedCount) {
            this.reservedCount = reservedCount;
            return this;
        }

        /**
         * Each call creates a new bean with a fresh CPU and memory reading.
         */
        public ProcessBean build() {
            return new ProcessBean(this);
        }
    }
}
