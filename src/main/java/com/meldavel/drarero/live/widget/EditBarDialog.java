/*
 * Shows an edit-bar dialog: a themed android Dialog holding an inflated layout with a title, an
 * optional icon, a folder-name field, a brief-description field and left and right buttons. The
 * constructor inflates and binds every view once, so setters can run before or after show. Taps on
 * the left button or the icon call their listener and then dismiss. A right-button tap only calls
 * its listener, so the caller decides when to close. An optional TextWatcher caps the brief text
 * at 140 characters and shows how many are left. release drops every reference, after which most
 * setters would throw on a null view.
 */
package com.meldavel.drarero.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.player.dialog.ConfigurableDialog;

/**
 * show, isShowing and dismiss are overridden to act on the inner dialog field, not on the
 * superclass window.
 */
public class EditBarDialog extends ConfigurableDialog
{

    /**
     * 点击回调的接口
     */
    public interface OnLeftClickListener
    {
        public void onLeftClick(View view);
    }

    public interface OnRightClickListener
    {
        public void onRightClick(View view);
    }

    public interface OnIconClickListener
    {
        public void onIconClick(View view);
    }

    public interface OnDialogCancelListener
    {
        public void onCancel(DialogInterface dialog);
    }


    public interface OnActionListener
    {
        public void onAction();
    }

    private OnLeftClickListener leftListener = null;
    private OnRightClickListener rightListener = null;
    private OnIconClickListener iconListener = null;

    /**
     * Called from two places: a left-button tap and a cancel of the inner dialog registered in
     * setOnCancelListener.
     */
    private OnDialogCancelListener cancelListener = null;

    private Context context = null;
    private Dialog dialog = null;

    private Button leftButton = null;
    private Button rightButton = null;

    private EditText folderNameInput = null;
    private EditText briefInput = null;

    private TextView titleView = null;
    private TextView charCountView = null;
    private TextView folderNameView = null;
    private TextView briefView = null;
    private ImageView iconView = null;

    private View rootView = null;

    /**
     * 构造方法
     * @param context
     */
    public EditBarDialog(Context context)
    {
        super(context);
        this.context = context;

        // The content view is set here once; every later setter changes views inside this same
        // rootView.
        dialog = new Dialog(this.context, R.style.Theme_Dialog_Alert);
        rootView = createView();

        dialog.setContentView(rootView);
    }

    @Override
    public void show()
    {
        // After release both fields are null, so show does nothing instead of throwing.
        if (dialog != null && context != null)
        {
            dialog.show();
        }
    }

    private View createView()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_editbar_layout, null);
        bindTitleViews(view);
        bindFolderViews(view);
        bindBriefViews(view);
        bindLeftButton(view);
        bindRightButton(view);
        return view;
    }

    private void bindTitleViews(View view)
    {
        titleView = (TextView) (view.findViewById(R.id.tv_dlg_title));
        charCountView = (TextView) view.findViewById(R.id.tv_content_num);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        iconView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (iconListener != null)
                {
                    iconListener.onIconClick(v);
                }
                // The listener runs before dismiss, so it can still read the field texts before a
                // dismiss listener clears the brief text.
                dismiss();
            }
        });
    }

    private void bindFolderViews(View view)
    {
        folderNameView = (TextView) view.findViewById(R.id.tv_newfolder_name);
        folderNameInput = (EditText) view.findViewById(R.id.ed_text_newfolder_name);
    }

    private void bindBriefViews(View view)
    {
        briefView = (TextView) view.findViewById(R.id.tv_brief_description);
        briefInput = (EditText) view.findViewById(R.id.ed_text_brief_description);
    }

    private void bindLeftButton(View view)
    {
        leftButton = (Button) (view.findViewById(R.id.btn_left));
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (leftListener != null)
                {
                    // The listener runs before dismiss because, with the character limit on, the
                    // dismiss listener empties the brief input.
                    leftListener.onLeftClick(v);
                }
                if (cancelListener != null)
                {
                    // A left tap also reports a cancel, passing the inner dialog, so one cancel
                    // listener covers both the back key and the left button.
                    cancelListener.onCancel(dialog);
                }
                dismiss();
            }
        });
    }

    private void bindRightButton(View view)
    {
        rightButton = (Button) (view.findViewById(R.id.btn_right));
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // No dismiss here: the caller must call dismiss itself, for example after checking
                // the typed text.
                if (rightListener != null)
                {
                    rightListener.onRightClick(v);
                }
            }
        });
    }

    public void setTitle(String title)
    {
        if (title != null)
        {
            titleView.setText(title);
        }
    }

    /**
     * Turning the limit on attaches the counter watcher, shows the counter and adds a dismiss
     * listener that empties the brief text on each close. Turning it off detaches the watcher and
     * hides the counter.
     */
    public void setCharLimitEnabled(boolean enable)
    {
        if (briefInput != null)
        {
            if (enable && charCounterWatcher != null)
            {
                briefInput.addTextChangedListener(charCounterWatcher);
                if (charCountView != null)
                {
                    charCountView.setVisibility(View.VISIBLE);
                }
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (charCountView != null && charCounterWatcher != null && briefInput != null)
                        {
                            // Clearing the text runs the watcher again, so the counter goes back
                            // to the full 140 for the next show.
                            briefInput.setText("");
                        }
                    }
                });
            } else
            {
                briefInput.removeTextChangedListener(charCounterWatcher);
                if (charCountView != null)
                {
                    charCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setLeftButton(OnLeftClickListener listener)
    {
        leftButton.setVisibility(View.VISIBLE);
        this.leftListener = listener;

        // Paired left and right backgrounds are applied only once both buttons are visible. For
        // example, setRightButton followed by setLeftButton applies them on the second call.
        if (rightButton.getVisibility() == View.VISIBLE)
        {
            leftButton.setBackgroundResource(R.drawable.dialog_button_left);
            rightButton.setBackgroundResource(R.drawable.dialog_button_right);
        }

    }

    public void setLeftButtonWithText(OnLeftClickListener listener, String text)
    {
        this.leftListener = listener;

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(text);

        if (rightButton.getVisibility() == View.VISIBLE)
        {
            leftButton.setBackgroundResource(R.drawable.dialog_button_left);
            rightButton.setBackgroundResource(R.drawable.dialog_button_right);
        }
    }

    public void setRightButton(OnRightClickListener listener)
    {
        this.rightListener = listener;

        rightButton.setVisibility(View.VISIBLE);
        // Same pairing check as setLeftButton, seen from the right side, so the call order of the
        // two setters does not matter.
        if (leftButton.getVisibility() == View.VISIBLE)
        {
            leftButton.setBackgroundResource(R.drawable.dialog_button_left);
            rightButton.setBackgroundResource(R.drawable.dialog_button_right);
        }
    }

    public void setRightButtonWithText(OnRightClickListener listener, String text)
    {
        this.rightListener = listener;

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(text);

        if (leftButton.getVisibility() == View.VISIBLE)
        {
            leftButton.setBackgroundResource(R.drawable.dialog_button_left);
            rightButton.setBackgroundResource(R.drawable.dialog_button_right);
        }
    }

    public void setFolderName(String title)
    {
        if (title != null)
        {
            folderNameView.setText(title);
        }
    }

    public void setFolderHint(String title)
    {
        if (title != null)
        {
            folderNameInput.setHint(title);
        }
    }

    /**
     * A null argument clears the field rather than leaving the old text.
     */
    public void setFolderText(String title)
    {
        if (title != null)
        {
            folderNameInput.setText(title);
        } else
        {
            folderNameInput.setText("");
        }
    }

    public void setBriefDescription(String title)
    {
        if (title != null)
        {
            briefView.setText(title);
        }
    }

    public void setBriefHint(String title)
    {
        if (title != null)
        {
            briefInput.setHint(title);
        }
    }

    public void setBriefText(String title)
    {
        if (title != null)
        {
            briefInput.setText(title);
        } else
        {
            briefInput.setText("");
        }
    }

    /**
     * Returns the current typed text, or null only once release has cleared the field.
     */
    public String getFolderText()
    {
        if (folderNameInput != null)
        {
            return folderNameInput.getEditableText().toString();
        }
        return null;
    }

    public String getBriefText()
    {
        if (briefInput != null)
        {
            return briefInput.getEditableText().toString();
        }
        return null;
    }

    public EditText getBriefInput()
    {
        return briefInput;
    }

    /**
     * Also makes the icon visible, so it undoes an earlier hideIcon.
     */
    public void setIconResource(int resId)
    {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(resId);
    }

    public void hideIcon()
    {
        iconView.setVisibility(View.GONE);
    }

    public void showMessage(String message)
    {
        // These views are looked up on each call because no field holds them; showing a message
        // hides the whole edit area.
        TextView messageView = (TextView) rootView.findViewById(R.id.tv_msg_dlg);
        messageView.setVisibility(View.VISIBLE);
        ViewGroup editLayout = (ViewGroup) rootView.findViewById(R.id.ll_edit_area);
        editLayout.setVisibility(View.GONE);
        if (message != null)
        {
            messageView.setText(message);
        }
    }

    public void hideEditArea()
    {
        // Hides the folder-name row and the brief label only; the brief input keeps its current
        // visibility.
        ViewGroup inputArea = (ViewGroup) rootView.findViewById(R.id.ll_newfolder_name);
        inputArea.setVisibility(View.GONE);
        briefView.setVisibility(View.GONE);
    }

    public void showFolderNameArea()
    {
        ViewGroup inputArea = (ViewGroup) rootView.findViewById(R.id.ll_newfolder_name);
        inputArea.setVisibility(View.VISIBLE);
        // Shows the folder-name row and hides the whole brief row, leaving a single input.
        rootView.findViewById(R.id.ll_brief_description).setVisibility(View.GONE);
    }

    public void setOnCancelListener(final OnDialogCancelListener listener)
    {
        cancelListener = listener;
        // Dialog cancel fires on the back key or an outside touch, not on dismiss(). It reads the
        // field, not the argument, so after release nothing is called.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (cancelListener != null)
                {
                    cancelListener.onCancel(dialog);
                }
            }
        });
    }

    @Override
    public boolean isShowing()
    {
        if (dialog != null)
        {
            return dialog.isShowing();
        }
        return false;
    }

    @Override
    public void dismiss()
    {
        // The isShowing check makes repeated calls, or calls after release, do nothing.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    public void release()
    {
        // Dismiss runs first, while the dialog reference is still set.
        dismiss();
        leftListener = null;
        rightListener = null;
        iconListener = null;
        context = null;
        leftButton = null;
        rightButton = null;
        folderNameInput = null;
        briefInput = null;
        dialog = null;
        titleView = null;
        charCountView = null;
        folderNameView = null;
        briefView = null;
        iconView = null;
        rootView = null;
        cancelListener = null;
        charCounterWatcher = null;
    }

    /**
     * Field initializers run before the constructor body, so this watcher exists before any call
     * to setCharLimitEnabled.
     */
    private TextWatcher charCounterWatcher = new TextWatcher()
    {
        private int selectionStart;
        private int selectionEnd;
        // A limit of 0 turns off trimming and the counter update.
        private int maxLength = 140;
        private CharSequence previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable content)
        {
            if (maxLength == 0)
            {
                return;
            }
            selectionStart = briefInput.getSelectionStart();
            selectionEnd = briefInput.getSelectionEnd();

            // Over the limit, a toast states the limit and the text is trimmed. As many characters
            // as exceed maxLength are cut from just before the selection end (or the cursor), so
            // the text that follows the cursor is kept.
            if (previousText.length() > maxLength)
            {
                String tip = String.format(KasConfigManager.application.getString(R.string.STR_MAX_INPUT), maxLength);
                Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();

                // Example with 145 characters and the cursor at the end (selectionEnd 145 > 140):
                // the text from 145-5=140 to 145 is cut, leaving 140 characters.
                if (selectionStart >= maxLength || selectionEnd > maxLength)
                {
                    content.delete(Math.max(0, selectionEnd - (content.length() - maxLength)), selectionEnd);
                } else
                {
                    // Example with 145 characters and the cursor at 50: the text from 50-5=45 to
                    // 50 is cut, so the text after the cursor is kept.
                    content.delete(Math.max(0, selectionStart - (content.length() - maxLength)), selectionEnd);
                }
                // setTextKeepState writes the trimmed text back while keeping the cursor and
                // scroll state.
                briefInput.setTextKeepState(content);
            } else
            {
                // Characters left. For example, 100 characters gives 40.
                int residue = maxLength - previousText.length();
                charCountView.setText(String.valueOf(residue));

            }
        }
    };
}
