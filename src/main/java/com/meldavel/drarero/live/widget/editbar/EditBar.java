/*
 * A text-input bar that stays empty until open() is called, then passes the typed text to a
 * registered SendListener along with an opaque tag. open() sets the shown flag, inflates and adds
 * the content layout when none is held, and binds views and listeners. setListener and setSendTag
 * supply the receiver. A send with non-empty text calls the listener and then hide(), which drops
 * the listener and tag, hides the bar and closes the keyboard.
 */
package com.meldavel.drarero.live.widget.editbar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;

public class EditBar extends RelativeLayout implements View.OnClickListener{
    private boolean shown = false;
    private EditText inputField;
    private Context context;
    private Button sendButton;
    private RelativeLayout background;
    private View contentView;
    private Object tag;

    public EditBar(Context context) {
        super(context);
    }

    public EditBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Bound to the background view in bindListeners, so a tap outside the input closes the bar.
     */
    @Override
    public void onClick(View view) {
        hide();
    }

    public interface SendListener {
        void onSend(String content, Object tag);
    }

    /**
     * Requires open() to have run, because inputField is bound there. It shows the keyboard,
     * clears the old text and makes the bar visible again after hide().
     */
    public void reset() {
        KeyboardUtils.showKeyboard(inputField);
        inputField.setText("");
        setVisibility(VISIBLE);
    }

    private SendListener listener;

    public boolean isOpen() {
        return shown;
    }

    /**
     * Once shown is set, later calls return at once, so views and listeners are bound a single
     * time. The layout is inflated only while contentView is null.
     */
    public void open(Context context) {
        if (shown) {
            return;
        }
        shown = true;
        this.context = context;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_editbar, null, false);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(contentView, layoutParams);
        }
        bindViews();
        bindListeners();
    }

    public void setListener(EditBar.SendListener listener) {
        this.listener = listener;
    }

    public void setSendTag(Object tag) {
        this.tag = tag;
    }

    public void setHint(String hint) {
        // Before open() the field is unbound, so a hint set then is dropped.
        if (null != inputField) {
            inputField.setHint(hint);
        }
    }

    public void bindViews() {
        inputField = (EditText) contentView.findViewById(R.id.et_input);
        sendButton = (Button) contentView.findViewById(R.id.btn_send);
        background = (RelativeLayout) contentView.findViewById(R.id.bg);
    }

    public void bindListeners() {
        background.setOnClickListener(this);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text shows a toast and leaves the bar open. Only non-empty text reaches
                // the listener.
                if (TextUtils.isEmpty(inputField.getText().toString())) {
                    Toast.makeText(context, context.getString(R.string.content_no_null), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (null != listener) {
                        listener.onSend(inputField.getText().toString(), tag);
                    }
                    // hide() clears listener and tag, so both must be set again before the next
                    // send.
                    hide();
                }
            }
        });
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's send action goes through the button, so it gets the same empty
                // check. Returning false leaves the action unconsumed.
                if (EditorInfo.IME_ACTION_SEND == i) {
                    sendButton.performClick();
                }
                return false;
            }
        });
    }

    public void hide() {
        // Listener and tag last for a single send.
        listener = null;
        tag = null;
        setVisibility(GONE);

        if (null != context) {
            // The context given to open() must be an Activity, because of this cast.
            KeyboardUtils.hideKeyboard((Activity) context);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every view, listener and context reference held since open().
        contentView = null;
        inputField = null;
        sendButton = null;
        background = null;
        listener = null;
        context = null;
        tag = null;
    }
}
