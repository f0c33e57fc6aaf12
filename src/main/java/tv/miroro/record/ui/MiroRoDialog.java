/*
 * A reusable confirmation dialog with an optional title, a content text, and a negative and a
 * positive button whose clicks go to a ButtonClickListener. Texts can arrive as fragment arguments
 * through newInstanceWithButtons, which onCreate reads, or through the setters. Button backgrounds
 * and visibility come only from the setters. Every setting is applied to the views in onCreateView
 * or onViewCreated, so setters take effect only when called before the view is created.
 */
package tv.miroro.record.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import tv.miroro.record.R;

public class MiroRoDialog extends DialogFragment {

    private static final String NEG_KEY = "neg_str";
    private static final String POS_KEY = "pos_str";
    private static final String TITLE_KEY = "title_str";
    private ButtonClickListener buttonListener = null;
    private Button negativeButton = null;
    private Button positiveButton = null;
    private TextView contentView = null;
    private View rootView = null;
    private int negativeBgRes;
    private int positiveBgRes;
    private String negativeText = null;
    private boolean negativeVisible = true;
    private String positiveText = null;
    private boolean positiveVisible = true;
    private String titleText = null;
    private String contentText = null;

    public static MiroRoDialog newInstance() {
        return new MiroRoDialog();
    }

    /**
     * The third argument is stored under TITLE_KEY but is read back as the content text, not as
     * the title.
     */
    public static MiroRoDialog newInstanceWithButtons(String negTxt, String posTxt, String content) {
        Bundle args = new Bundle();
        args.putString(NEG_KEY, negTxt);
        args.putString(POS_KEY, posTxt);
        args.putString(TITLE_KEY, content);
        MiroRoDialog fragment = new MiroRoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When arguments exist, all three texts are overwritten from them, even with null, which
        // replaces any values set through the setters before creation.
        Bundle args = getArguments();
        if (args != null) {
            negativeText = args.getString(NEG_KEY);
            positiveText = args.getString(POS_KEY);
            contentText = args.getString(TITLE_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView = inflater.inflate(R.layout.csrec_miroro_dialog_layout, container, false);
        // findviews
        negativeButton = (Button) rootView.findViewById(R.id.csrec_dialog_negative_btn);
        positiveButton = (Button) rootView.findViewById(R.id.csrec_dialog_positive_btn);
        // A resource ID of 0 or below keeps the layout's own button background.
        if (negativeBgRes > 0) {
            negativeButton.setBackgroundResource(negativeBgRes);
        }
        if (positiveBgRes > 0) {
            positiveButton.setBackgroundResource(positiveBgRes);
        }
        contentView = (TextView) rootView.findViewById(R.id.csrec_dialog_content);
        // setOnClickListeners
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do not dismiss the dialog; the listener has to do that, and with no
                // listener set a click does nothing.
                if (buttonListener != null) {
                    buttonListener.onNegativeClick();
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onPositiveClick();
                }
            }
        });
        // Hidden buttons use GONE, so they take up no space in the layout.
        negativeButton.setVisibility(negativeVisible ? View.VISIBLE : View.GONE);
        positiveButton.setVisibility(positiveVisible ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null or empty texts leave the button labels defined in the layout.
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }
        // The title view is made visible and filled only when a title was set.
        if (titleText != null) {
            TextView v = (TextView) view.findViewById(R.id.csrec_dialog_title);
            v.setVisibility(View.VISIBLE);
            v.setText(titleText);
        }
        if (contentText != null) {
            TextView v = (TextView) view.findViewById(R.id.csrec_dialog_content);
            v.setText(contentText);
        }
    }

    public void setButtonListener(ButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public interface ButtonClickListener {

        void onNegativeClick();

        void onPositiveClick();
    }

    public void setNegativeText(CharSequence negativeText) {
        // A null argument throws NullPointerException because of the toString call.
        this.negativeText = negativeText.toString();
    }

    public void setNegativeBackground(@DrawableRes int res) {
        negativeBgRes = res;
    }

    public void setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText.toString();
    }

    public void setPositiveBackground(@DrawableRes int res) {
        positiveBgRes = res;
    }

    public void setTitle(String title) {
        titleText = title;
    }

    public void setNegativeVisible(boolean visible) {
        negativeVisible = visible;
    }

    public void setPositiveVisible(boolean visible) {
        positiveVisible = visible;
    }

    public void setContent(String content) {
        contentText = content;
    }
}
