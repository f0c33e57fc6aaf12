/*
 * Centered yes-or-cancel prompt, 300 by 145 dp, showing the text passed to newInstance and closing
 * on a touch outside. Button taps go to the ConfirmListener, and neither button dismisses the
 * dialog in this class.
 */
package tv.miroro.record.customview.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import tv.miroro.record.R;
import tv.miroro.zues.utils.ScreenUtils;

public class RecordConfirmDialog extends BaseDialog implements View.OnClickListener {

    public static final String CONTENT_KEY = "content";

    private TextView contentView;
    private TextView cancelView;
    private TextView yesView;

    private ConfirmListener listener;
    private String content;
    private RecordConfirmDialog dialog;

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public static RecordConfirmDialog newInstance(String content) {
        RecordConfirmDialog dialog = new RecordConfirmDialog();
        Bundle args = new Bundle();
        args.putString(CONTENT_KEY, content);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        setWindowParams(ScreenUtils.dpToPx(getActivity(), 300.0F), ScreenUtils.dpToPx(getActivity(), 145.0F), Gravity.CENTER, -1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is read in onCreate so it is ready when setupViews fills contentView.
        content = getArguments().getString(CONTENT_KEY);
        // Stores the host activity in the inherited field.
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the window cancels the dialog; that path does not call
        // ConfirmListener.onCancel in this class.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }

        return dialog;
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_record_confirm, container, false);
        contentView = (TextView) view.findViewById(R.id.tv_confirm_content);
        cancelView = (TextView) view.findViewById(R.id.tv_confirm_cancel);
        yesView = (TextView) view.findViewById(R.id.tv_confirm_yes);

        return view;
    }

    @Override
    public void setupViews(View view) {

        contentView.setText(content);
        cancelView.setOnClickListener(this);
        yesView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // With no listener set, taps on either button do nothing.
        if (listener == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_confirm_cancel) {
            listener.onCancel();
        } else if (id == R.id.tv_confirm_yes) {
            listener.onConfirm();
        }
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
