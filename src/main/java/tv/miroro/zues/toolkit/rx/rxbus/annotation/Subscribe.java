package tv.miroro.zues.toolkit.rx.rxbus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tv.miroro.zues.toolkit.rx.rxbus.thread.EventThread;

/**
 * 标记事件接收方法：只有一个参数，参数类型即接收的事件类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    EventThread thread() default EventThread.MAIN_THREAD;
}
