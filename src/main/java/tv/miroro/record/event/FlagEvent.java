/*
 * Wraps one boolean flag, which must be given at construction.
 */
package tv.miroro.record.event;

public class FlagEvent {
    public boolean enabled;

    private FlagEvent() {}

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
