package tv.danmaku.ijk.media.player.qos;

/**
 * Eagerly created singleton that forwards the four report callbacks to a proxy. Lifecycle hooks
 * such as play() are not overridden here and stay no-ops.
 */
public class Qos extends IQos {
    private static Qos instance = new Qos();
    private IQos qosProxy;

    public static Qos get() {
        return instance;
    }

    /**
     * Passing null stops forwarding, and reports sent in the meantime are dropped.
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
}
