/*
 * Opens a dialog that copies a TextView's text to the clipboard and marks that view as selected
 * while the dialog is open. The two static entry points mark the view in different ways.
 * showWithDrawable swaps the view's background and stores a drawable to restore later.
 * showWithHighlight adds a colored span over the text or sets a background color. onStop undoes
 * the mark using whichever state the entry point stored. Both entry points also set the long-press
 * flag on the shared LinkTouchMovementMethod.
 */
package com.meldavel.drarero.live.view.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseDialog;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.LinkTouchMovementMethod;

public class WordsCopyDialog extends BaseDialog {

    /**
     * The view whose look onStop restores; when null, onStop restores nothing.
     */
    private TextView targetView;
    private CharSequence content;
    /**
     * When non-null, onStop restores this drawable and skips both the span and color branches.
     */
    private Drawable backgroundDrawable = null;
    private boolean highlightSelected = false;
    /**
     * -1 restores a transparent background. Any other value is used as a color resource id,
     * because onStop passes it to getColor.
     */
    private int backgroundColor = -1;

    public void setHighlightSelected(boolean flag) {
        highlightSelected = flag;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * A private subclass lets onStop remove only the spans this class added and leave any other
     * BackgroundColorSpan in place.
     */
    private static class CopyBackgroundColorSpan extends BackgroundColorSpan {

        public CopyBackgroundColorSpan(int background_color) {
            super(background_color);
        }

    }

    public static WordsCopyDialog newInstance(CharSequence content) {
        WordsCopyDialog copyDialog = new WordsCopyDialog();
        Bundle args = new Bundle();
        args.putCharSequence("content", content);
        copyDialog.setArguments(args);
        return copyDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty string if the "content" argument is missing.
        content = getArguments().getCharSequence("content", "");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_words_copy, container, false);
        view.findViewById(R.id.tv_operate_01).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Copies the text captured when the dialog was created, before showWithHighlight
                // added its span, as plain text with a null label.
                ClipboardManager cmb = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, content));
                dismiss();
                ToastUtils.showShort(context, context.getString(R.string.str_copy_success));
            }
        });
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restore order: a stored drawable wins; otherwise highlight mode removes the spans;
        // otherwise the background color is reset.
        if (targetView != null) {
            if (backgroundDrawable == null) {
                if (highlightSelected) {
                    // The text is Spannable here only if it was set as SPANNABLE, as
                    // showWithHighlight does.
                    if (targetView.getText() instanceof Spannable) {
                        Spannable sp = (Spannable) targetView.getText();
                        if (sp != null) {
                            // Restricting getSpans to CopyBackgroundColorSpan returns only the
                            // spans added by showWithHighlight.
                            CopyBackgroundColorSpan[] colorSpans = sp.getSpans(0, sp.length(), CopyBackgroundColorSpan.class);
                            if (colorSpans != null && colorSpans.length > 0) {
                                for (int i = colorSpans.length - 1; i >= 0; i--) {
                                    sp.removeSpan(colorSpans[i]);
                                }
                            }
                        }
                    }
                } else {
                    if (backgroundColor == -1) {
                        targetView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    } else {
                        targetView.setBackgroundColor(getResources().getColor(backgroundColor));
                    }
                }
            } else {
                targetView.setBackgroundDrawable(backgroundDrawable);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Point size = ScreenUtils.getScreenSize((Context) getActivity());
        // Width is screen width minus 40dp on each side; on a 1080px screen at density 3 that is
        // 1080 - 240 = 840px.
        setSize(size.x - 2 * ScreenUtils.dpToPx(context, 40.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void initViews(View layout) {
    }

    public void setTargetView(TextView ivTargetView) {
        this.targetView = ivTargetView;
    }

    public static void showWithDrawable(TextView messageView, FragmentManager fragmentManager, @NonNull Drawable drawable, @NonNull Drawable currentBackgroundDrawable) {
        WordsCopyDialog copyDialog = newInstance(messageView.getText());
        // show commits a fragment transaction that runs later, so the fields assigned after it are
        // in place before the dialog's lifecycle reads them.
        copyDialog.show(fragmentManager, "wordsCopyDialog");
        copyDialog.setTargetView(messageView);
        // This first drawable is what onStop puts back, while currentBackgroundDrawable is shown
        // during the dialog.
        copyDialog.backgroundDrawable = drawable;
        ((LinkTouchMovementMethod) LinkTouchMovementMethod.getInstance()).setLongPressed(true);
        messageView.setBackgroundDrawable(currentBackgroundDrawable);
    }

    public static void showWithHighlight(TextView messageView, FragmentManager fragmentManager, Resources resources, boolean highlightSelected, int backgroundColor) {
        WordsCopyDialog copyDialog = newInstance(messageView.getText());
        copyDialog.show(fragmentManager, "wordsCopyDialog");
        copyDialog.setTargetView(messageView);
        ((LinkTouchMovementMethod) LinkTouchMovementMethod.getInstance()).setLongPressed(true);
        copyDialog.setHighlightSelected(highlightSelected);
        copyDialog.setBackgroundColor(backgroundColor);
        if (highlightSelected) {
            // The span covers the whole text, and setText with SPANNABLE keeps the text Spannable
            // so onStop can find and remove it.
            CopyBackgroundColorSpan colorSpan = new CopyBackgroundColorSpan(resources.getColor(R.color.word_copy_selected));
            Spannable ss = new SpannableString(messageView.getText());
            ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageView.setText(ss, TextView.BufferType.SPANNABLE);
        } else {
            // Without highlighting, a background color marks the view, and onStop replaces it
            // using backgroundColor.
            messageView.setBackgroundColor(resources.getColor(R.color.word_copy_selected));
        }
    }


}
