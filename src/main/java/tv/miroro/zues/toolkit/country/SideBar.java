/*
 * Vertical index bar that draws one letter per equal-height slot and reports the letter under the
 * finger while the bar is pressed or dragged. The letter set is Thai consonants when the locale
 * tag is th-TH, otherwise A to Z. A touch maps to a slot index; moving to a new slot calls the
 * listener and updates an optional popup TextView, and lifting the finger hides the popup.
 */
package tv.miroro.zues.toolkit.country;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import tv.miroro.zues.utils.StringUtils;

/**
 * 侧边栏，右侧的字母栏
 * <p/>
 */
public class SideBar extends View {

    /**
     * Chosen once per instance when the view is created. The field is public, and both drawing and
     * touch handling use its length.
     */
    public String[] letters = StringUtils.getLocaleTag().equals("th-TH") ? new String[]{
            "ก" ,
            "ค" ,
            "จ" ,
            "ช" ,
            "ซ" ,
            "ญ" ,
            "ด" ,
            "ต" ,
            "ท" ,
            "น" ,
            "บ" ,
            "ป" ,
            "ฝ" ,
            "พ" ,
            "ฟ" ,
            "ภ" ,
            "ม" ,
            "ย" ,
            "ร" ,
            "ล" ,
            "ว" ,
            "ศ" ,
            "ส" ,
            "ห" ,
            "อ" ,
            "ฮ" ,
    } : new String[]{
            "A", "B", "C", "D",
            "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z"
    };

    /**
     * Slot last reported, or -1 when the bar is not being touched, so a drag within one slot fires
     * the listener only once.
     */
    private int currentIndex = -1;
    private TextView letterView;
    private Paint paint = new Paint();
    private LetterListener listener;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLetterView(TextView letterView) {
        this.letterView = letterView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Example: height 520 and 26 letters give 20-pixel slots.
        float itemHeight = height * 1F / letters.length;

        // 一个字母一个字母地画上去
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#FF667685"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(24);

            float w = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of slot i, so in that example letter 0 draws at y
            // 20, and x centres the text's width.
            float h = itemHeight * i + itemHeight;
            canvas.drawText(letters[i], w, h, paint);
            // The reset clears colour, bold and size, which is why they are set again on every
            // pass.
            paint.reset();
        }
    }

    /**
     * 重写这个方法，将触摸事件交给我们自己处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float touchY = event.getY();
        int oldIndex = currentIndex;
        LetterListener listener = this.listener;
        // Example: y 130 on a 520-pixel bar with 26 letters gives 6.5, truncated to slot 6, which
        // is G in the Latin set. Touches far enough outside the bar fall out of range and are
        // ignored.
        int newIndex = (int) (touchY / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Lifting the finger turns the background white, clears the slot and hides the
                // popup.
                setBackgroundColor(Color.WHITE);
                currentIndex = -1;
                invalidate();
                if (letterView != null) {
                    letterView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                if (oldIndex != newIndex) {
                    if (newIndex >= 0 && newIndex < letters.length) {
                        if (listener != null) {
                            listener.onLetterChanged(letters[newIndex]);
                        }
                        if (letterView != null) {
                            letterView.setText(letters[newIndex]);
                            letterView.setVisibility(View.VISIBLE);
                        }
                        currentIndex = newIndex;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true keeps every touch event of the gesture on this view.
        return true;
    }

    public void setOnLetterChangedListener(LetterListener listener) {
        this.listener = listener;
    }

    public interface LetterListener {
        void onLetterChanged(String letter);
    }
}
