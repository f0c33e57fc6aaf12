package tv.miroro.zues.widget.span;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 让 TextView 中的可点击文字响应点击；长按（复制）之后的那次抬起不算点击
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    private static LinkTouchMovementMethod instance;
    private boolean longPressed;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkTouchMovementMethod();
        }
        return instance;
    }

    public void setLongPressed(boolean longPressed) {
        this.longPressed = longPressed;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (longPressed && event.getAction() == MotionEvent.ACTION_UP) {
            longPressed = false;
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
