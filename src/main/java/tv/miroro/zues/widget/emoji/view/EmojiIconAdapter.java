/*
 * Renders each emoji grid cell. It pads the cell so a full row of icons spans the screen width,
 * sizes the icon to 32dp or 47dp, and shows the title text only for large icons. Only cells with a
 * positive staticResId get an image and a background. The paddings are static fields that every
 * constructor recomputes from the current screen width, so all adapters share the latest values.
 */
package tv.miroro.zues.widget.emoji.view;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tv.miroro.zues.R;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ViewUtils;
import tv.miroro.zues.widget.emoji.Emojicon;

class EmojiIconAdapter extends ArrayAdapter<Emojicon> {

    /**
     * These defaults hold only until the first constructor overwrites them.
     */
    private static int smallIconPadding = 20;
    private static int largeIconPadding = 20;
    /**
     * Computed at class load from StringUtils.appContext, which must already be set before the first
     * adapter is built.
     */
    private static final int maxPadding = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, StringUtils.appContext);
    private static final int smallIconSize = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, StringUtils.appContext);
    private static final int largeIconSize = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, StringUtils.appContext);
    private boolean isLarge;

    EmojiIconAdapter(Context context, List<Emojicon> data, boolean isLarge) {
        super(context, R.layout.zues_emoji_icon, data);
        this.isLarge = isLarge;
        Point point = ScreenUtils.getScreenSize(context);
        // Worked example on a 1080px-wide screen at density 3: maxPadding 30, smallIconSize 96, so
        // (1080 - 60 - 576) / 6 / 2 = 37px per side. For large icons (141px) it is (1080 - 60 -
        // 705) / 5 / 2 = 31px.
        smallIconPadding = (point.x - maxPadding * 2 - smallIconSize * ChatEmojiMenu.COLUMNS_SMALL) / ChatEmojiMenu.COLUMNS_SMALL / 2;
        largeIconPadding = (point.x - maxPadding * 2 - largeIconSize * ChatEmojiMenu.COLUMNS_LARGE) / ChatEmojiMenu.COLUMNS_LARGE / 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.zues_emoji_icon, null);
        }
        int padding;
        if (isLarge) {
            padding = largeIconPadding;
        } else {
            padding = smallIconPadding;
        }
        // Only the vertical padding is capped
        int verticalPadding;
        // With 37px of horizontal padding the vertical padding stays at 30px, the 10dp cap at
        // density 3.
        if (padding > maxPadding) {
            verticalPadding = maxPadding;
        } else {
            verticalPadding = padding;
        }
        convertView.setPadding(padding, verticalPadding, padding, verticalPadding);
        ImageView iconView = (ImageView) ViewUtils.findViewById(convertView, android.R.id.icon);
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        if (isLarge) {
            imageLayoutParams.width = largeIconSize;
            imageLayoutParams.height = imageLayoutParams.width;
        } else {
            imageLayoutParams.width = smallIconSize;
            imageLayoutParams.height = imageLayoutParams.width;
        }
        TextView textView = (TextView) ViewUtils.findViewById(convertView, R.id.tv_content);
        textView.setVisibility(isLarge ? View.VISIBLE : View.GONE);
        Emojicon emojicon = getItem(position);
        // Blank cells have staticResId 0, so they get no image call, no title and background
        // resource 0.
        if (emojicon != null && emojicon.staticResId > 0) {
            iconView.setImageResource(emojicon.staticResId);
            textView.setText(emojicon.title);
            convertView.setBackgroundResource(R.drawable.zues_emoji_icon_background);
        } else {
            convertView.setBackgroundResource(0);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }
}
