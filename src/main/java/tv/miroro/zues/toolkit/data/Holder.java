/*
 * Generic mutable holder pairing a value of type T with an index, a count and a title. Unset
 * fields stay 0 or null, and each setter stores exactly what it is given.
 */
package tv.miroro.zues.toolkit.data;

/**
 * 通用数据保存类
 * <p/>
 */
public class Holder<T> {
    private int index;
    private int count;
    private T value;
    private String title;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
