/*
 * A generic message that carries a payload along with an id, a code, a flag and a text. The id
 * what and code default to -1 when not given.
 */
package tv.miroro.record.event;

public class Message2<T> {
    public static final int FLAG_LOW = 0x11;
    public static final int FLAG_HIGH = 0x22;
    public T data = null;
    public int what = -1;
    public boolean flag = false;
    public int code = -1;
    public String message = null;

    public Message2(int what, T data) {
        this.data = data;
        this.what = what;
    }

    public Message2(T data) {
        this.data = data;
    }
}
