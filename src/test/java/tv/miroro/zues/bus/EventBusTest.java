package tv.miroro.zues.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.toolkit.rx.rxbus.thread.EventThread;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusTest {

    static class Subscriber {
        final List<String> onMain = new ArrayList<>();
        final CountDownLatch ioDone = new CountDownLatch(1);
        volatile Thread ioThread;
        Thread mainThread;

        @Subscribe
        public void onMain(String event) {
            mainThread = Thread.currentThread();
            onMain.add(event);
        }

        @Subscribe(thread = EventThread.IO)
        public void onIo(String event) {
            ioThread = Thread.currentThread();
            ioDone.countDown();
        }

        @Subscribe
        public void onNumber(Integer number) {
            onMain.add("number " + number);
        }
    }

    @Test
    public void postedEventReachesSubscribersOnTheirThreads() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus.register(subscriber);
        EventBus.register(subscriber);
        try {
            EventBus.post("hello");
            // Main-thread subscriber: delivered once (double registration counts once), on the main thread.
            assertEquals(1, subscriber.onMain.size());
            assertEquals("hello", subscriber.onMain.get(0));
            assertSame(Looper.getMainLooper().getThread(), subscriber.mainThread);
            // IO subscriber: delivered on a worker thread.
            assertTrue(subscriber.ioDone.await(5, TimeUnit.SECONDS));
            assertNotSame(Looper.getMainLooper().getThread(), subscriber.ioThread);
        } finally {
            EventBus.unregister(subscriber);
        }
        EventBus.post(7);
        assertEquals(1, subscriber.onMain.size());
    }
}
