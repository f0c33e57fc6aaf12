/*
 * A progress dialog with a single tip line that cannot be dismissed by touching outside it, or by
 * the back key because setCancelable(false) is called. setTipText stores text that is shown when
 * the view is created. updateTip changes the text only once that view exists.
 */
package tv.miroro.record.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.miroro.record.R;

public class MiroRoLoadingDialog extends DialogFragment {
    private String tipText = "";
    private TextView tipView;

    public static MiroRoLoadingDialog newInstance() {
        return new MiroRoLoadingDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.csrec_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        final View view = inflater.inflate(R.layout.csrec_loading_dialog_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipView = (TextView) view.findViewById(R.id.csrec_loading_tip);
        tipView.setText(tipText);
    }

    public void setTipText(String tip) {
        tipText = tip;
    }

    /**
     * A call made before onViewCreated is dropped and nothing is stored, so setTipText is the way
     * to set the first text.
     */
    public void updateTip(String tip) {
        if (tipView != null) {
            tipView.setText(tip);
        }
    }

    /**
     * The dialog must already exist; the listener consumes BACK so that key never reaches the
     * dialog.
     */
    public void disableBackKey() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }
}
