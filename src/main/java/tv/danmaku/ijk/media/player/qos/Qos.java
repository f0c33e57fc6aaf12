/*
 * Central dispatch point for each report bean's send method and for the player lifecycle hooks.
 * Each override checks the proxy and forwards the same argument, so with no proxy set all reports
 * and hooks are dropped without error.
 */
package tv.danmaku.ijk.media.player.qos;

/**
 * Eagerly created singleton that forwards the report callbacks and the lifecycle hooks to a
 * proxy.
 */
public class Qos extends IQos {
    private static Qos instance = new Qos();
    /**
     * Plain non-volatile field read on each call; setting it back to null turns all forwarding off
     * again.
     */
    private IQos qosProxy;

    public static Qos get() {
        return instance;
    }

    /**
     * Affects only calls made after it; beans already sent are not replayed.
     */
    public void setQosProxy(IQos qosProxy) {
        this.qosProxy = qosProxy;
    }

    @Override
    public void onEnd(PullEndBean endBean) {
        if (qosProxy != null) {
            qosProxy.onEnd(endBean);
        }
    }

    @Override
    public void onStart(PullStartBean pullStartBean) {
        if (qosProxy != null) {
            qosProxy.onStart(pullStartBean);
        }
    }

    @Override
    public void onProcess(PullProcessBean processBean) {
        if (qosProxy != null) {
            qosProxy.onProcess(processBean);
        }
    }

    @Override
    public void onFail(PullFailBean failBean) {
        if (qosProxy != null) {
            qosProxy.onFail(failBean);
        }
    }

    /**
     * The lifecycle hooks forward the same way, so the proxy's own create, ready, play, buffering
     * and pause overrides decide what happens.
     */
    @Override
    public void create(String vmode) {
        if (qosProxy != null) {
            qosProxy.create(vmode);
        }
    }

    @Override
    public void ready() {
        if (qosProxy != null) {
            qosProxy.ready();
        }
    }

    @Override
    public void play() {
        if (qosProxy != null) {
            qosProxy.play();
        }
    }

    @Override
    public void bufferring_start() {
        if (qosProxy != null) {
            qosProxy.bufferring_start();
        }
    }

    @Override
    public void bufferring_end() {
        if (qosProxy != null) {
            qosProxy.bufferring_end();
        }
    }

    @Override
    public void pause() {
        if (qosProxy != null) {
            qosProxy.pause();
        }
    }
}
