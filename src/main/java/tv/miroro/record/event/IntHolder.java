/*
 * Holds one mutable int, zero until assigned, in an object.
 */
package tv.miroro.record.event;

public class IntHolder {
    public int value;
}
