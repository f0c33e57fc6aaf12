package tv.miroro.zues.widget.adapterview.abslistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度随内容全部展开的 GridView（放在可滚动的容器里用）
 */
public class KasGridView extends GridView {

    public KasGridView(Context context) {
        super(context);
    }

    public KasGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KasGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
