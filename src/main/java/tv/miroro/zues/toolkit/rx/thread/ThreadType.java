package tv.miroro.zues.toolkit.rx.thread;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程类型：1 主线程，其余 io 线程池
 */
public class ThreadType {

    public static final int MAIN = 1;
    public static final int IO = 2;

    public static Scheduler getScheduler(int type) {
        return type == MAIN ? AndroidSchedulers.mainThread() : Schedulers.io();
    }
}
