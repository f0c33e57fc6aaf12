package tv.danmaku.ijk.media.player.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class QosTest {

    static class Recorder extends IQos {
        final List<Object> beans = new ArrayList<>();
        final List<String> hooks = new ArrayList<>();

        @Override
        public void onEnd(PullEndBean endBean) {
            beans.add(endBean);
        }

        @Override
        public void onStart(PullStartBean pullStartBean) {
            beans.add(pullStartBean);
        }

        @Override
        public void onProcess(PullProcessBean processBean) {
            beans.add(processBean);
        }

        @Override
        public void onFail(PullFailBean failBean) {
            beans.add(failBean);
        }

        @Override
        public void create(String vmode) {
            hooks.add("create " + vmode);
        }

        @Override
        public void play() {
            hooks.add("play");
        }

        @Override
        public void pause() {
            hooks.add("pause");
        }
    }

    @Test
    public void pullBeansAndHooksReachTheReporter() {
        Recorder reporter = new Recorder();
        Qos.get().setQosProxy(reporter);
        try {
            PullStartBean start = new PullStartBean.Builder().setType(PullStartBean.TYPE_OK).build();
            PullEndBean end = new PullEndBean.Builder().setCost(1200).build();
            Qos.get().create("live");
            Qos.get().onStart(start);
            Qos.get().play();
            Qos.get().pause();
            Qos.get().onEnd(end);
            assertEquals(2, reporter.beans.size());
            assertSame(start, reporter.beans.get(0));
            assertSame(end, reporter.beans.get(1));
            assertEquals("[create live, play, pause]", reporter.hooks.toString());
        } finally {
            Qos.get().setQosProxy(null);
        }
    }
}
