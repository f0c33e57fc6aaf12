/*
 * Pairs a text value, null by default, with a flag that starts as true.
 */
package tv.miroro.record.event;

public class StringFlagHolder {
    public String text = null;
    public boolean enabled = true;
}
