package com.meldavel.drarero.live.view.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.base.BaseDialog;

import java.io.Serializable;
import java.util.ArrayList;

import tv.miroro.zues.utils.ScreenUtils;

/**
 * A titled list of options, the selected one marked. Tapping an option hands it and its position
 * to the listener, which dismisses the dialog itself.
 */
public class ItemSelectDialog extends BaseDialog {

    public static class SelectBean implements Serializable {
        public String title;
        public boolean selected;
    }

    public interface OnDismissListener {
        void onDismiss(DialogFragment dialog, SelectBean bean, int position);
    }

    private ArrayList<? extends SelectBean> items;
    private String title;
    private OnDismissListener selectListener;

    public static ItemSelectDialog newInstance(ArrayList<SelectBean> items, String title) {
        return fill(new ItemSelectDialog(), items, title, null);
    }

    protected static <D extends ItemSelectDialog> D fill(D dialog, ArrayList<? extends SelectBean> items, String title, String content) {
        Bundle args = new Bundle();
        args.putSerializable("items", items);
        args.putString("title", title);
        args.putString("content", content);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = (ArrayList<? extends SelectBean>) getArguments().getSerializable("items");
        title = getArguments().getString("title");
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_item_select, container, false);
    }

    @Override
    public void initViews(View contentView) {
        ((TextView) contentView.findViewById(R.id.tv_title)).setText(title);
        TextView contentText = (TextView) contentView.findViewById(R.id.tv_content);
        String content = getArguments().getString("content");
        contentText.setText(content);
        contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        LinearLayout itemsLayout = (LinearLayout) contentView.findViewById(R.id.ll_items);
        int padding = ScreenUtils.dpToPx(context, 14);
        for (int i = 0; i < items.size(); i++) {
            final SelectBean bean = items.get(i);
            final int position = i;
            TextView row = new TextView(context);
            row.setText(itemText(bean));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(bean.selected ? Color.parseColor("#E53935") : Color.parseColor("#333333"));
            row.setPadding(padding, padding, padding, padding);
            row.setSelected(bean.selected);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onDismiss(ItemSelectDialog.this, bean, position);
                    } else {
                        dismiss();
                    }
                }
            });
            itemsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    protected CharSequence itemText(SelectBean bean) {
        return bean.selected ? bean.title + "  \u2713" : bean.title;
    }

    @Override
    public void onStart() {
        super.onStart();
        setSize(ScreenUtils.getScreenSize(context).x - ScreenUtils.dpToPx(context, 40) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.selectListener = listener;
    }
}
