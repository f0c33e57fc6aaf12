/*
 * Shows a toast-like hint by adding a view to the WindowManager as a non-focusable, non-touchable,
 * translucent application panel, placed at the bottom center and raised by hint_y_offset. makeText
 * inflates the hint layout and stores it as the pending view. show and hide post runnables to the
 * handler, and showView swaps the shown view for the pending one. cancel removes the window at
 * once on the calling thread and forgets the pending view, so a later show does nothing. One
 * LayoutParams object is reused for every display.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import tv.miroro.zues.WeakHandler;

public class OnScreenHint
{
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private float horizontalMargin;
    private float verticalMargin;

    private View pendingView;
    /**
     * Non-null only while a view is attached to the window manager; removeView sets it back to
     * null.
     */
    private View shownView;

    private final WeakHandler handler = new WeakHandler();

    private final Runnable showRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            showView();
        }
    };

    private final Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            removeView();
        }
    };

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    /**
     * xOffset is never assigned and both margins are never set, so they stay 0.
     */
    private int yOffset;
    private int xOffset;

    public OnScreenHint(Context context)
    {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        yOffset = context.getResources().getDimensionPixelSize(R.dimen.hint_y_offset);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.Animation_OnScreenHint;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.setTitle("OnScreenHint");
    }

    public void cancel()
    {
        removeView();
        pendingView = null;
    }

    public void show()
    {
        // Without a pending view, from makeText, there is nothing to show.
        if (pendingView == null)
        {
            return;
        }
        handler.post(showRunnable);
    }

    public void hide()
    {
        // Posted rather than run directly, so it is ordered after any show already queued on the
        // handler.
        handler.post(hideRunnable);
    }

    public static OnScreenHint makeText(Context context, CharSequence text)
    {
        OnScreenHint result = new OnScreenHint(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.on_screen_hint, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);

        result.pendingView = v;
        return result;
    }


    public void setMessage(CharSequence text)
    {
        if (pendingView == null)
        {
            return;
        }

        // Edits the pending view itself, so if that view is the one showing, the visible text
        // changes at once.
        TextView tv = (TextView) pendingView.findViewById(R.id.message);
        if (tv == null)
        {
            return;
        }

        tv.setText(text);
    }

    /**
     * Synchronized because cancel runs removeView on the caller's thread while the posted
     * runnables run on the handler's thread.
     */
    private synchronized void showView()
    {
        // Showing the pending view again while it is already shown does nothing, so repeated show
        // calls never add it twice.
        if (shownView != pendingView)
        {
            removeView();

            shownView = pendingView;

            int gravity = this.gravity;
            params.gravity = gravity;

            // A FILL gravity gives the window a full weight in that direction.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL)
            {
                params.horizontalWeight = 1.0f;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL)
            {
                params.verticalWeight = 1.0f;
            }
            params.x = xOffset;
            params.y = yOffset;

            params.verticalMargin = verticalMargin;
            params.horizontalMargin = horizontalMargin;

            // addView throws if the view already has a parent, so any earlier attachment is
            // removed first.
            if (shownView.getParent() != null)
            {
                windowManager.removeView(shownView);
            }

            windowManager.addView(shownView, params);
        }
    }

    private synchronized void removeView()
    {
        if (shownView != null)
        {
            if (shownView.getParent() != null)
            {
                windowManager.removeView(shownView);
            }

            // Clearing the field lets the next showView add the same pending view again.
            shownView = null;
        }
    }
}
