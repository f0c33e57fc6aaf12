/*
 * Abstract holder for one value. It refuses null on set, while clear resets it to null so that
 * hasValue turns false.
 */
package tv.miroro.record.shortvideo.base;

import android.support.annotation.NonNull;

import tv.miroro.zues.utils.StringUtils;

/**
 * 保存值
 */
public abstract class ValueHolder<T> {
    protected T value;

    /**
     * 赋值
     */
    public void setValue(@NonNull T newValue) {
        // Stores whatever StringUtils.checkNotNull returns for the argument; clear is the only way
        // back to null.
        value = StringUtils.checkNotNull(newValue);
    }

    /**
     * 清零
     */
    public void clear() {
        this.value = null;
    }

    public boolean hasValue() {
        return value != null;
    }
}
