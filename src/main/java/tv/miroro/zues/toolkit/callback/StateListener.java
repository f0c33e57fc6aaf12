/*
 * Reports the start of some work, a typed result, and its end.
 */
package tv.miroro.zues.toolkit.callback;

/**
 * 状态监听器
 * <p/>
 */
public interface StateListener<T> {

    void onStart();

    void onResult(T result);

    void onEnd();
}
