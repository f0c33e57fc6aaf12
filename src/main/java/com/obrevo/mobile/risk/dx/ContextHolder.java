/*
 * Holds a process-wide Context that setup stores and exposes a native synchronized accessor a(),
 * which other classes call to obtain one. Private reflection helpers read instance or static
 * fields by name through findField. findField looks up a declared field and makes it accessible.
 * Every lookup or access failure yields null rather than an exception.
 */
package com.obrevo.mobile.risk.dx;

import android.content.Context;

import com.obrevo.mobile.annotation.RiskNative;

import java.lang.reflect.Field;

/**
 * 用于获取context
 *
 */
public final class ContextHolder {

    // 上下文
    private static volatile Context sContext;

    /**
     * Static synchronized, so calls lock on the ContextHolder class.
     */
    @RiskNative
    public static synchronized native Context a();

    /**
     * 通过反射读取对象字段的值
     */
    private static <T> T getFieldValue(Object thiz, String fieldName, String fieldType) {
        // Uses the object's runtime class, and getDeclaredField only sees fields declared on that
        // exact class, not inherited ones.
        Field field = findField(thiz.getClass().getName(), fieldName, fieldType);

        if (field != null) {
            try {
                // Unchecked cast; a wrong type surfaces as ClassCastException where the caller
                // assigns the result.
                return (T) field.get(thiz);

            } catch (Exception localException) {
                return null;
            }
        }

        return null;
    }

    /**
     * 通过反射读取静态字段的值
     */
    private static <T> T getStaticFieldValue(String className, String fieldName) {
        Field field = findField(className, fieldName, null);

        if (field != null) {
            try {
                // A null receiver reads the static field.
                return (T) field.get(null);

            } catch (Exception localException) {
                return null;
            }
        }

        return null;
    }

    private static Field findField(String className, String fieldName, String fieldType) {
        Class<?> clazz;
        Field field = null;
        try {
            // May initialise the named class as a side effect.
            clazz = Class.forName(className);
            field = clazz.getDeclaredField(fieldName);
            if (field == null && fieldType != null) {
                Class<?> type = Class.forName(fieldType);
                Field[] objFields = clazz.getDeclaredFields();
                for (Field objField : objFields) {
                    if (objField.getClass().isInstance(type)) {
                        field = objField;
                        break;
                    }
                }
            }
            if (field != null) {
                // Lets private fields be read by the get calls.
                field.setAccessible(true);
            }
        } catch (Exception e) {
        }
        // Any exception above leaves field null, which both callers turn into a null result.
        return field;
    }

    /**
     * 设置Context， 用于初始化
     */
    public static void setContext(Context context) {
        // Volatile so a context stored on one thread is visible to others.
        sContext = context;
    }
}
