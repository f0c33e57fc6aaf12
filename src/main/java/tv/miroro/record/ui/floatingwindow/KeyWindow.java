package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Root view of an overlay window that hands the key events it receives (e.g. back) to a listener.
 */
public class KeyWindow extends FrameLayout {
    private KeyEventListener keyEventListener;

    public interface KeyEventListener {
        void onKeyEvent(KeyEvent event);
    }

    public KeyWindow(Context context) {
        super(context);
    }

    public KeyWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyEventListener(KeyEventListener listener) {
        this.keyEventListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyEventListener != null && event.getAction() == KeyEvent.ACTION_UP) {
            keyEventListener.onKeyEvent(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
