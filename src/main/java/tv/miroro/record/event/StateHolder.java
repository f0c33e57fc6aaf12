/*
 * Holds one mutable int state, starting at 0, next to a default type constant.
 */
package tv.miroro.record.event;

public class StateHolder {

    public static final int TYPE_DEFAULT = 1;
    public int state = 0;
}
