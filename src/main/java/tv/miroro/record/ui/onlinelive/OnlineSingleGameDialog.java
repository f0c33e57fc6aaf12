/*
 * Shows a one-field text input dialog whose id, input type, title, initial text and hint are built
 * into an argument bundle by newInstance and read back in onCreate. onViewCreated fills the views
 * from those fields. Saving non-empty text dismisses the dialog and then passes its id and the
 * text to an OnSaveListener. That listener comes either from an attached activity that implements
 * the interface or from setListener.
 */
package tv.miroro.record.ui.onlinelive;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import tv.miroro.record.R;
import tv.miroro.record.utils.RecordHelper;

/**
 * <p> 输入弹窗
 * <p/>
 */

public class OnlineSingleGameDialog extends DialogFragment implements View.OnClickListener {
    private TextView titleView;
    private EditText contentEdit;
    /**
     * 弹窗id
     */
    private int dialogId;
    private int inputType;
    private String title;
    private String desc;
    private String content;
    private String contentHint;
    private OnSaveListener listener;

    /**
     * Arguments go into the bundle rather than fields, so onCreate can read them again when the
     * fragment is recreated; the keys here must match the ones read there.
     */
    public static OnlineSingleGameDialog newInstance(int id, int inputType, String title, String content, String contentHint) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("inputType", inputType);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("content_hint", contentHint);
        OnlineSingleGameDialog dialog = new OnlineSingleGameDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Defaults the input type to plain text.
     */
    public static OnlineSingleGameDialog newInstance(int id, String title, String content, String contentHint) {
        return newInstance(id, InputType.TYPE_CLASS_TEXT, title, content, contentHint);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        dialogId = bundle.getInt("id");
        inputType = bundle.getInt("inputType");
        title = bundle.getString("title");
        desc = bundle.getString("desc");
        content = bundle.getString("content");
        contentHint = bundle.getString("content_hint");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.csrec_dialog_single_game, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.csrec_tv_title);
        contentEdit = (EditText) view.findViewById(R.id.csrec_et_content);
        view.findViewById(R.id.csrec_btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.csrec_btn_save).setOnClickListener(this);
        titleView.setText(title);
        contentEdit.setInputType(inputType);
        contentEdit.setHint(contentHint);
        // Null or empty content leaves the hint showing. Otherwise the text is prefilled and the
        // cursor goes after its last character, e.g. content "abc" gives selection 3.
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(content.length());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that implements OnSaveListener replaces any listener set earlier through
        // setListener; otherwise that listener is kept.
        if (activity instanceof OnSaveListener) {
            this.listener = (OnSaveListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the dialog keeps no reference to the departing activity; a listener
        // given through setListener is lost then too and must be set again.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_btn_cancel) {
            dismissAllowingStateLoss();
        } else if (id == R.id.csrec_btn_save) {
            // Empty input shows a toast and returns without dismissing, so the user can keep
            // typing and onSave never receives an empty string.
            if (TextUtils.isEmpty(contentEdit.getText())) {
                RecordHelper.showAppToast(getString(R.string.csrec_no_input_content));
                return;
            }
            // The dialog is dismissed before the callback runs; the text is still read from
            // contentEdit afterwards.
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onSave(dialogId, contentEdit.getText().toString());
            }
        }
    }

    /**
     * Sets the save callback directly; onAttach decides when it is replaced.
     */
    public void setListener(OnSaveListener listener) {
        this.listener = listener;
    }

    public interface OnSaveListener {
        void onSave(int id, String content);
    }
}
