package tv.miroro.zues.widget.emoji.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import tv.miroro.zues.R;

/**
 * Horizontal menu layout that inflates the emoji menu into itself. The column and row constants
 * here also size the grids and pages in EmojViewPager, EmojiFragment and EmojiIconAdapter.
 */
public class ChatEmojiMenu extends LinearLayout {

    public static final int COLUMNS_SMALL = 6;
    public static final int COLUMNS_LARGE = 5;
    public static final int TAB_COUNT = 3;
    public static final int ROW_COUNT = 2;
    /**
     * PageSetViewPager reads column 1 of each row as the normal tab icon and column 2 as the
     * selected one, both cast to int. It also uses the row count as its offscreen limit.
     */
    public static Object[][] EMOJI_TABLE = new Object[][]{};

    private Context context;

    public ChatEmojiMenu(Context context) {
        this(context, null);
    }

    public ChatEmojiMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.zues_emoji_menu, this, true);
        this.context = context;
    }

    public void bindEmojiSource(FragmentManager fm, String type, EmojiClickListener listener) {
    }
}
