package tv.miroro.zues.widget.edittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 粘贴后回调的输入框
 */
public class PastedEditText extends AppCompatEditText {

    public interface OnPasteListener {
        void onPaste();
    }

    private OnPasteListener onPasteListener;

    public PastedEditText(Context context) {
        super(context);
    }

    public PastedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PastedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPasteListener(OnPasteListener listener) {
        onPasteListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText) && onPasteListener != null) {
            onPasteListener.onPaste();
        }
        return consumed;
    }
}
