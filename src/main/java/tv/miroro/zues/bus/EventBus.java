package tv.miroro.zues.bus;

import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.toolkit.rx.rxbus.thread.EventThread;

/**
 * 事件总线：post 的事件送到所有已注册对象中参数类型匹配的 {@link Subscribe} 方法，
 * 在方法要求的线程上执行（主线程上发的主线程事件直接执行）。同一对象重复注册只算一次。
 */
public class EventBus {

    private static final Map<Object, List<Method>> subscribers = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<Method>> methodCache = new ConcurrentHashMap<>();

    public static void register(Object subscriber) {
        if (subscriber == null || subscribers.containsKey(subscriber)) {
            return;
        }
        subscribers.put(subscriber, findSubscribeMethods(subscriber.getClass()));
    }

    public static void unregister(Object subscriber) {
        if (subscriber != null) {
            subscribers.remove(subscriber);
        }
    }

    public static void post(final Object event) {
        if (event == null) {
            return;
        }
        for (final Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
            for (final Method method : entry.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                EventThread thread = method.getAnnotation(Subscribe.class).thread();
                final Object subscriber = entry.getKey();
                if (thread == EventThread.MAIN_THREAD && Looper.myLooper() == Looper.getMainLooper()) {
                    invoke(subscriber, method, event);
                } else {
                    thread.getScheduler().scheduleDirect(new Runnable() {
                        @Override
                        public void run() {
                            // 执行前已注销的不再送达
                            if (subscribers.containsKey(subscriber)) {
                                invoke(subscriber, method, event);
                            }
                        }
                    });
                }
            }
        }
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Method> findSubscribeMethods(Class<?> clazz) {
        List<Method> cached = methodCache.get(clazz);
        if (cached != null) {
            return cached;
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = clazz; c != null && !isSystemClass(c.getName()); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers()) && !overridden(methods, m)) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        methods = new CopyOnWriteArrayList<>(methods);
        methodCache.put(clazz, methods);
        return methods;
    }

    private static boolean overridden(List<Method> found, Method m) {
        for (Method f : found) {
            if (f.getName().equals(m.getName()) && f.getParameterTypes()[0] == m.getParameterTypes()[0]) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSystemClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }
}
