/*
 * Carries a context. When EventSubscriber receives it, a non-null context triggers a recorder
 * broadcast of type 2.
 */
package tv.miroro.record.event;

import android.content.Context;

public class ContextHolder {
    public Context context;

    private ContextHolder() {}

    public ContextHolder(Context context) {
        this.context = context;
    }
}
