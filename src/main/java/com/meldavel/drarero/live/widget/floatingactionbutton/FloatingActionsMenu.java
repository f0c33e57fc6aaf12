package com.meldavel.drarero.live.widget.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;

/**
 * 悬浮菜单: 底部的 "+" 按钮展开/收起其余子按钮
 */
public class FloatingActionsMenu extends LinearLayout {

    private boolean expanded;
    private ExpandListener expandListener;
    private TextView addButton;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addButton = new TextView(getContext());
        addButton.setText("+");
        addButton.setTextSize(24);
        addButton.setTextColor(0xFFFFFFFF);
        addButton.setGravity(Gravity.CENTER);
        addButton.setBackgroundResource(R.drawable.bg_fab_add_button);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(addButton, new LayoutParams(size, size));
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        updateChildren();
    }

    public void setExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (expanded) return;
        expanded = true;
        updateChildren();
        if (expandListener != null) {
            expandListener.onExpanded();
        }
    }

    public void collapse() {
        if (!expanded) return;
        expanded = false;
        updateChildren();
        if (expandListener != null) {
            expandListener.onCollapsed();
        }
    }

    private void updateChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != addButton) {
                child.setVisibility(expanded ? VISIBLE : GONE);
            }
        }
    }

    public interface ExpandListener {
        void onExpanded();

        void onCollapsed();
    }
}
