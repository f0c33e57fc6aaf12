package com.obrevo.mobile.safe.internal;

import android.content.Context;

import com.obrevo.mobile.annotation.JXC_SAFE;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

/**
 * Provides access to an application context.
 */
public final class AppContext {

    /**
     * 应用上下文
     */
    private static volatile Context context;

    /**
     * Gets the application context.
     *
     * @return the application context previously initialized.
     */
    @JXC_SAFE
    public static synchronized native Context a();

    /**
     * Returns null when the field is missing or cannot be read. Errors are printed, not thrown.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getFieldValue(Object object, String containerClass, String nameOrType) {
        Field field = findField(object.getClass().getName(), containerClass, nameOrType);
        try {
            return field != null ? (T) field.get(object) : null;
        } catch (IllegalAccessException | IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Stores the application context.
     *
     * @param context the application context.
     */
    public static void setContext(Context context) {
        // The field is volatile, so a context set here is visible to other threads without
        // locking.
        AppContext.context = context;
    }

    @SuppressWarnings("unchecked")
    private static <T> T getStaticFieldValue(String containerClass, String name) {
        // A null receiver is passed to get(), so only static fields yield a value.
        Field field = findField(containerClass, name, null);
        try {
            return field != null ? (T) field.get(null) : null;
        } catch (IllegalAccessException | IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * First argument is a class name, second a field name. Either lookup failing prints the error
     * and returns null.
     */
    private static Field findField(String object, String containerClass, String nameOrType) {
        Field result = null;
        try {
            Class<?> clazz = Class.forName(object);
            result = clazz.getDeclaredField(containerClass);
            if (nameOrType != null && result == null) {
                Class<?> fieldType = Class.forName(nameOrType);
                for (Field field : clazz.getDeclaredFields()) {
                    if (field.getClass().isInstance(fieldType)) {
                        result = field;
                        break;
                    }
                }
            }
            if (result != null) {
                // Needed to read private fields of classes outside this package.
                result.setAccessible(true);
            }
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

}
