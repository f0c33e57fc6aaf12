/*
 * Shows one page of emojis in a GridView and forwards taps to the listener. The column count comes
 * from the first item's type. A long press opens a popup above the cell with the emoji's GIF and
 * title, and posts EmojiEvent(false) so both enclosing pagers block interception. As the finger
 * moves, the preview jumps to whichever GIF cell is under it. Lifting the finger clears the
 * selection, dismisses the popup and posts EmojiEvent(true). ensurePopup builds the popup lazily
 * and dismissPreview discards it, so each long press rebuilds it. Only the emoji list goes into
 * the arguments bundle; the listener is a field set by the creating pager.
 */
package tv.miroro.zues.widget.emoji.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

import tv.miroro.zues.R;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.emoji.Emojicon;
import tv.miroro.zues.widget.emoji.event.EmojiEvent;

public class EmojiFragment extends Fragment {
    private static final String TAG = "EmojiFragment";
    private static final String ARGS_KEY = "bundle_key";
    private EmojiClickListener listener;
    private ArrayList<Emojicon> emojis;
    private boolean isLarge;
    private PopupWindow popupWindow;
    private TextView previewText;
    private ImageView previewImage;
    private int popupWidth;
    private int popupHeight;
    private int screenWidth;
    /**
     * Reused across move events so each ACTION_MOVE does not allocate a new Rect.
     */
    private Rect hitRect;
    /**
     * -1 means no preview drag is active. showPreview sets it and ACTION_UP resets it; it gates
     * the move handling.
     */
    private int selectedPosition = -1;
    private Context context;

    public static EmojiFragment newInstance(ArrayList<Emojicon> emojis) {
        EmojiFragment emojiFragment = new EmojiFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_KEY, emojis);
        emojiFragment.setArguments(bundle);
        return emojiFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ensurePopup and showPreview depend on this context, so they can only work after the view
        // has been created.
        context = getActivity();
        return inflater.inflate(R.layout.zues_emoji_icon_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GridView gridView = (GridView) view.findViewById(R.id.emoji_gridView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The list was stored with putSerializable in newInstance; the cast assumes it comes
            // back as an ArrayList of Emojicon.
            emojis = (ArrayList<Emojicon>) bundle.getSerializable(ARGS_KEY);
        }
        // With a null or empty list the grid gets no adapter, but the listeners below are still
        // installed.
        if (emojis != null && emojis.size() > 0) {
            Emojicon emojicon = emojis.get(0);
            isLarge = false;
            if (!StringUtils.isEmpty(emojicon.type) && (emojicon.type.equals("1") || emojicon.type.equals("2"))) {
                isLarge = true;
            }
            if (isLarge) {
                gridView.setNumColumns(ChatEmojiMenu.COLUMNS_LARGE);
            } else {
                gridView.setNumColumns(ChatEmojiMenu.COLUMNS_SMALL);
            }
            gridView.setAdapter(new EmojiIconAdapter(getActivity(), emojis, isLarge));
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Emojicon item = (Emojicon) parent.getItemAtPosition(position);
                // code is compared without a null check, so each item must carry a non-null code.
                // Blank "space" cells are dropped here.
                if (item != null && !item.code.equals("space")) {
                    if (listener != null) {
                        listener.onEmojiSelected(item);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows when the finger
                // lifts.
                showPreview(view, position);
                EventBus.post(new EmojiEvent(false));
                return true;
            }
        });
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every finger lift ends the preview and re-enables pager interception, even if no
                // preview was showing.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    selectedPosition = -1;
                    dismissPreview();
                    EventBus.post(new EmojiEvent(true));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves matter only after a long press has set selectedPosition; returning
                    // false leaves the grid's own handling alone.
                    if (selectedPosition == -1) {
                        return false;
                    }
                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    final int pointToPosition = gridView.pointToPosition(x, y);
                    if (pointToPosition == -1) {
                        return false;
                    }
                    if (pointToPosition == selectedPosition) {
                        return false;
                    }
                    if (!(pointToPosition >= 0 && pointToPosition <= emojis.size())) {
                        return false;
                    }
                    // Moving over a cell without a GIF, such as a blank or the backspace, keeps
                    // the current preview in place.
                    if (emojis.get(pointToPosition).gifResId == 0) {
                        return false;
                    }
                    View childAtPoint = null;
                    if (hitRect == null) {
                        hitRect = new Rect();
                    }
                    // pointToPosition gives only the adapter position. The popup needs the cell's
                    // view for its screen location, so the visible child whose hit rect contains
                    // the point is searched.
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        View child = gridView.getChildAt(i);
                        if (child.getVisibility() == View.VISIBLE) {
                            child.getHitRect(hitRect);
                            if (hitRect.contains(x, y)) {
                                childAtPoint = child;
                                break;
                            }
                        }
                    }
                    if (childAtPoint != null) {
                        selectedPosition = pointToPosition;
                        showPreview(childAtPoint, pointToPosition);
                    }
                }
                // The listener never consumes the event, so the GridView still gets every touch.
                return false;
            }
        });
    }

    public void setEmojiClickListener(EmojiClickListener listener) {
        this.listener = listener;
    }

    private void ensurePopup() {
        if (popupWindow != null) {
            return;
        }

        // Popup sizes in dp: 86x93 for large icons and 73x80 for small ones, converted to pixels
        // below.
        int width = isLarge ? 86 : 73;
        int height = isLarge ? 93 : 80;
        popupWidth = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context);
        popupHeight = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context);
        screenWidth = ScreenUtils.getScreenSize(context).x;
        View contentView = LayoutInflater.from(context).inflate(R.layout.zues_emoji_icon_popwindow, null);
        previewImage = (ImageView) contentView.findViewById(R.id.iv_emoji);
        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
        // The preview image is a square of 60dp for large icons and 47dp for small ones.
        int imageSize = isLarge ? 60 : 47;
        imageLayoutParams.width = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageSize, context);
        imageLayoutParams.height = imageLayoutParams.width;
        previewText = (TextView) contentView.findViewById(R.id.tv_emoji_desc);
        popupWindow = new PopupWindow(contentView, popupWidth, popupHeight);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.zues_emoji_icon_popwindow_bg));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Centres the popup on the anchor cell and clamps it inside the screen with 8dp padding. It
     * puts the popup's bottom 15dp above the cell's top. For example, with popupWidth 146px and a
     * 120px cell at x 0, posX becomes -13, which is clamped to 16 (8dp at density 2). On a 1080px
     * screen, any posX of 934 or more becomes 1080 - 146 - 16 = 918.
     */
    private void showPreview(View anchorView, int position) {
        // Bad anchors and out-of-range positions are ignored, as are cells without a GIF.
        if (anchorView == null || position < 0 || position >= emojis.size()) {
            return;
        }
        Emojicon emojicon = emojis.get(position);
        if (emojicon.gifResId == 0) {
            return;
        }
        ensurePopup();
        selectedPosition = position;

        int[] locations = new int[2];
        anchorView.getLocationOnScreen(locations);
        int posX = locations[0];
        int posY = locations[1];

        int extraPadding = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context);
        int margin = popupWidth - anchorView.getWidth();
        // Both branches centre the popup; the else branch handles a popup narrower than the cell,
        // where margin is negative.
        if (popupWidth >= anchorView.getWidth()) {
            posX -= margin / 2;
        } else {
            posX += (anchorView.getWidth() - popupWidth) / 2;
        }
        if (posX <= 0) {
            posX = extraPadding;
        }
        if (posX >= screenWidth - popupWidth) {
            posX = screenWidth - popupWidth - extraPadding;
        }
        int paddingH = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context);
        posY = posY - popupHeight - paddingH;

        if (previewImage != null) {
            GifDrawable drawable = GifDrawable.createFromResource(context.getResources(), emojicon.gifResId);
            // A null result leaves the previous preview image in place.
            if (drawable != null) {
                previewImage.setImageDrawable(drawable);
            }
        }
        if (previewText != null) {
            if (StringUtils.isEmpty(emojicon.title)) {
                previewText.setVisibility(View.GONE);
            } else {
                previewText.setVisibility(View.VISIBLE);
                previewText.setText(emojicon.title);
            }
        }
        // The first call shows the window; later calls during a drag move it, with -1 keeping the
        // current width and height.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, posX, posY);
        } else {
            popupWindow.update(posX, posY, -1, -1);
        }
    }

    private void dismissPreview() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Clearing the popup and its views makes the next ensurePopup build a fresh window.
            popupWindow = null;
            previewImage = null;
            previewText = null;
        }
    }

}
