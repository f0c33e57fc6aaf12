/*
 * Receives the three report types: start result, running progress and failure.
 */
package tv.miroro.record.monitor;

public interface MonitorListener {
    public void onStartBean(StartBean startBean);

    public void onProcessBean(ProcessBean processBean);

    public void onFailBean(FailBean failBean);
}
