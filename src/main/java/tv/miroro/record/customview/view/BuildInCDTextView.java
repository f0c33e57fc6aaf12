/*
 * A TextView that blocks repeated taps: after a tap it consumes, it turns non-clickable and a
 * delayed Handler message makes it clickable again. onTouchEvent starts the cooldown,
 * startCooldown disables clicks and posts the message, and the handler's handleMessage re-enables
 * clicks.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 集成一个简单的防止连击的功能
 */
public class BuildInCDTextView extends TextView {
    // handler for reEnable the View
    private Handler clickHandler = null;
    /**
     * Cooldown length in milliseconds. Changing it affects only cooldowns started afterwards.
     */
    private long cooldownMillis = 1000;

    public BuildInCDTextView(Context context) {
        super(context);
        initHandler(null, 0);
    }

    public BuildInCDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler(attrs, 0);
    }

    public BuildInCDTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initHandler(attrs, defStyle);
    }

    private void initHandler(AttributeSet attrs, int defStyle) {
        // The no-argument Handler is bound to the Looper of the thread that builds the view, so
        // that thread must have a Looper, and re-enabling runs on it.
        clickHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                setClickable(true);
            }
        };

    }


    public void setCooldownMillis(long delayMills){
        cooldownMillis = delayMills;
    }

    /**
     * 暂时禁止点击, 冷却时间过后恢复
     */
    public void startCooldown() {
        // The check stops a second tap during the cooldown from posting another message and
        // extending the disabled period.
        if (isClickable()) {
            setClickable(false);
            clickHandler.sendEmptyMessageDelayed(0, cooldownMillis);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventConsumed = super.onTouchEvent(event);
        //get action
        int action = event.getAction();

        // Both a consumed release and a consumed cancel start the cooldown, so an aborted press
        // also disables the view for cooldownMillis.
        if ((action == MotionEvent.ACTION_UP  || action == MotionEvent.ACTION_CANCEL) && eventConsumed ) {
            startCooldown();
        }
        return eventConsumed;
    }
}
