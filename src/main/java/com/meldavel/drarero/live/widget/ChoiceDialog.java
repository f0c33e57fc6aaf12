package com.meldavel.drarero.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选项对话框: 每行 {id, 文字资源}, 点击回调行号
 */
public class ChoiceDialog extends Dialog {

    private ItemClickListener itemClickListener;
    private final LinearLayout container;

    public ChoiceDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0xFFFFFFFF);
        setContentView(container);
        setCanceledOnTouchOutside(true);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * @param items    每行 [0] 为 id, [1] 为文字资源
     * @param selected 高亮的行
     */
    public void showItems(Integer[][] items, int selected) {
        container.removeAllViews();
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        for (int row = 0; row < items.length; row++) {
            if (items[row] == null || items[row][1] == null) {
                continue;
            }
            TextView item = new TextView(getContext());
            item.setText(items[row][1]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setPadding(pad, pad, pad, pad);
            item.setTextColor(row == selected ? 0xFFE8473C : 0xFF333333);
            final int r = row;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(r, 0);
                    }
                }
            });
            container.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        show();
    }

    public interface ItemClickListener {
        void onItemClick(int row, int column);
    }
}
