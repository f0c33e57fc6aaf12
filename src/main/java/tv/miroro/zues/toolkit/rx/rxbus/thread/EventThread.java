package tv.miroro.zues.toolkit.rx.rxbus.thread;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 事件/任务执行的线程
 */
public enum EventThread {
    /**
     * Android 主线程
     */
    MAIN_THREAD,
    /**
     * io 线程池
     */
    IO;

    public Scheduler getScheduler() {
        return this == MAIN_THREAD ? AndroidSchedulers.mainThread() : Schedulers.io();
    }
}
