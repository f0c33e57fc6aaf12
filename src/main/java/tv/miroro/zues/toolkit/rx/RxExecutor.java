package tv.miroro.zues.toolkit.rx;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import tv.miroro.zues.toolkit.callback.ObjectCallback;
import tv.miroro.zues.toolkit.callback.ResultProducer;
import tv.miroro.zues.toolkit.callback.StateListener;
import tv.miroro.zues.toolkit.callback.ValueCallback;
import tv.miroro.zues.toolkit.rx.rxbus.thread.EventThread;
import tv.miroro.zues.toolkit.rx.thread.ThreadType;

/**
 * 在指定线程上执行任务，线程类型见 {@link ThreadType}
 */
public class RxExecutor {

    public static Disposable post(int threadType, Runnable runnable) {
        return ThreadType.getScheduler(threadType).scheduleDirect(runnable);
    }

    public static Disposable postDelayed(int threadType, long delayMillis, Runnable runnable) {
        return ThreadType.getScheduler(threadType).scheduleDirect(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * disposables 不为 null 时任务加入其中，随其一起取消
     */
    public static Disposable post(CompositeDisposable disposables, EventThread thread, Runnable runnable) {
        Disposable d = thread.getScheduler().scheduleDirect(runnable);
        if (disposables != null) {
            disposables.add(d);
        }
        return d;
    }

    public static Disposable action(int threadType, final ObjectCallback callback) {
        return post(threadType, new Runnable() {
            @Override
            public void run() {
                callback.invoke();
            }
        });
    }

    public static Disposable action(CompositeDisposable disposables, EventThread thread, final Action action) {
        return post(disposables, thread, new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static <T> Disposable just(int threadType, final T data, final ValueCallback<T> callback) {
        return post(threadType, new Runnable() {
            @Override
            public void run() {
                callback.accept(data);
            }
        });
    }

    /**
     * 主线程 onStart，工作线程 produce，主线程回调：有结果 onResult，无结果（null 或异常）onEnd
     */
    public static <T> Disposable execute(int threadType, final ResultProducer<T> producer, final StateListener<T> listener) {
        final Scheduler main = AndroidSchedulers.mainThread();
        main.scheduleDirect(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        return post(threadType, new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = producer.produce();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final T value = result;
                main.scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        if (value != null) {
                            listener.onResult(value);
                        } else {
                            listener.onEnd();
                        }
                    }
                });
            }
        });
    }
}
