/*
 * Base contract for player quality reports. Four abstract callbacks receive the start, progress,
 * failure and end beans. The lifecycle hooks default to no-ops, so a subclass overrides only the
 * ones it needs.
 */
package tv.danmaku.ijk.media.player.qos;

public abstract class IQos {

    /**
     * Shared do-nothing implementation; its lifecycle hooks also stay no-ops because it inherits
     * the empty defaults.
     */
    public static IQos EMPTY = new IQos() {
        @Override
        public void onFail(PullFailBean failBean) {

        }

        @Override
        public void onProcess(PullProcessBean processBean) {

        }

        @Override
        public void onEnd(PullEndBean endBean) {

        }

        @Override
        public void onStart(PullStartBean pullStartBean) {

        }
    };

    public void create(String vmode) {

    }

    public void ready() {

    }

    public void play() {

    }

    public void bufferring_start() {

    }

    public void bufferring_end() {

    }

    public void pause() {

    }

    abstract public void onEnd(PullEndBean endBean);

    abstract public void onStart(PullStartBean pullStartBean);

    abstract public void onProcess(PullProcessBean processBean);

    abstract public void onFail(PullFailBean failBean);
}
