/*
 * Reads the text, text size, color, icon, orientation, icon margins, paddings, icon size and text
 * appearance of one tab from XML attributes, with R.style.tabItemDefaultStyle as the fallback
 * style. All values are resolved once in the constructor into protected fields and are kept for
 * subclasses or callers to read. Margins and paddings follow a cascade in which a shared value
 * fills all four sides and per-side attributes then override it.
 */
package tv.miroro.record.customview.tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import tv.miroro.record.R;

/**
 * The class represents an TabLayout's tab, and is a helper for creating a Tab
 * tabs for TabLayouts.
 */
public class ITabItem extends View {

    /**
     * Default text size in sp, converted to pixels in the constructor.
     */
    private static final float DEFAULT_TEXT_SIZE = 12f;
    /**
     * Default icon size in dp.
     */
    private static final float DEFAULT_ICON_SIZE = 14f;
    /**
     * Default padding in dp.
     */
    private static final float DEFAULT_PADDING = 6f;


    /**
     * This is the text to display on the tab.
     */
    protected CharSequence text;

    /**
     * This is the icon to display on the tab.
     */
    protected Drawable icon;

    /**
     * The layout that the icon and text should appear in.
     */
    protected int orientation;

    protected int iconMarginTop;
    protected int iconMarginRight;
    protected int iconMarginBottom;
    protected int iconMarginLeft;

    protected int textAppearance;
    protected ColorStateList textColor;
    protected int textSize;

    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;
    protected int paddingLeft;

    protected int iconSize;

    /**
     * Static and shared by every instance. It is filled from the resources of the first instance
     * constructed and is then reused for unit conversion by all later instances.
     */
    private static DisplayMetrics displayMetrics;

    protected static int defaultStyle = R.style.tabItemDefaultStyle;

    public ITabItem(Context context) {
        this(context, null);
    }

    public ITabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ITabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (displayMetrics == null) {
            // initilize class static variable
            displayMetrics = getResources().getDisplayMetrics();
        }

        // Attribute values resolve from the XML first, then the style referenced by defStyleAttr,
        // then defaultStyle.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ITabItem, defStyleAttr, defaultStyle);
        text = a.getText(R.styleable.ITabItem_android_text);
        // 12sp is converted to pixels for the current display and rounded. It is used only when no
        // text size is set.
        int defaultSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE, displayMetrics));
        textSize = a.getDimensionPixelSize(R.styleable.ITabItem_android_textSize, defaultSize);
        ColorStateList colorStateList = a.getColorStateList(R.styleable.ITabItem_android_textColor);
        // When no color is given, textColor keeps its previous value, which is null for a new
        // instance.
        if (colorStateList != null) {
            textColor = colorStateList;
        }
        icon = a.getDrawable(R.styleable.ITabItem_android_icon);
        orientation = a.getInt(R.styleable.ITabItem_android_orientation, LinearLayout.HORIZONTAL);

        int iconMargin = a.getDimensionPixelSize(R.styleable.ITabItem_tabIconMargin, 0);
        // Example: with a tabIconMargin of 4px and a tabIconMarginLeft of 8px, the left margin
        // becomes 8 and the other three become 4.
        iconMarginLeft = iconMarginTop = iconMarginRight = iconMarginBottom = iconMargin;;
        iconMarginLeft = a.getDimensionPixelSize(R.styleable.ITabItem_tabIconMarginLeft, iconMarginLeft);
        iconMarginTop = a.getDimensionPixelSize(R.styleable.ITabItem_tabIconMarginTop, iconMarginTop);
        iconMarginRight = a.getDimensionPixelSize(R.styleable.ITabItem_tabIconMarginRight, iconMarginRight);
        iconMarginBottom = a.getDimensionPixelSize(R.styleable.ITabItem_tabIconMarginBottom, iconMarginBottom);

        // At a density of 2, the 6dp default becomes 12 pixels.
        defaultSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PADDING, displayMetrics));
        int iTabPadding = a.getDimensionPixelSize(R.styleable.ITabItem_iTabPadding, defaultSize);
        paddingLeft = paddingTop = paddingRight = paddingBottom = iTabPadding;
        paddingLeft = a.getDimensionPixelSize(R.styleable.ITabItem_iTabPaddingLeft, paddingLeft);
        paddingTop = a.getDimensionPixelSize(R.styleable.ITabItem_iTabPaddingTop, paddingTop);
        paddingRight = a.getDimensionPixelSize(R.styleable.ITabItem_iTabPaddingRight, paddingRight);
        paddingBottom = a.getDimensionPixelSize(R.styleable.ITabItem_iTabPaddingBottom, paddingBottom);

        defaultSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ICON_SIZE, displayMetrics));
        iconSize = a.getDimensionPixelSize(R.styleable.ITabItem_iconSize, defaultSize);


        // Falls back to the platform's device-default text appearance when none is given.
        textAppearance = a.getResourceId(R.styleable.ITabItem_android_textAppearance, android.R.style.TextAppearance_DeviceDefault);

        // The TypedArray must be recycled once reading is finished, and no attribute can be read
        // from it afterwards.
        a.recycle();
    }
}
