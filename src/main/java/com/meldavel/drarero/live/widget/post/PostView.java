/*
 * Banner carousel. setItems copies a list of ListItem, then inflateContent builds an AdvGallery
 * backed by PostGalleryAdapter, a row of indicator dots and an optional title. Every selection,
 * whether from a swipe or from the timer, goes through updateCurrentItem, which updates the title
 * and dots and restarts a six-second timer. When the timer fires, scrollToNext steps the gallery
 * one item, which selects again and keeps the loop going while the window is both focused and
 * visible. release stops the timer and drops views, data and context, after which setItems and
 * inflateContent do nothing.
 */
package com.meldavel.drarero.live.widget.post;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.ScreenUtils;

/**
 * 封装banner外部控件
 */
public class PostView extends RelativeLayout {
    /**
     * Width-to-height ratio of banner items, also used by PostGalleryAdapter for item and cover
     * sizes.
     */
    public static final float ASPECT_RATIO = 2.5f;
    private static final String TAG = "PostView";
    private static final int MSG_AUTO_SCROLL = 1;
    private static final int AUTO_SCROLL_DELAY = 6000;
    protected Context context;
    protected ArrayList<Object> items;
    private TextView titleView;

    protected boolean isWindowVisible = false;
    protected boolean hasWindowFocus = true;

    protected PostGalleryAdapter adapter = null;
    private View contentView = null;
    private View.OnTouchListener touchListener = null;
    private ItemClickListener itemClickListener = null;

    /**
     * Raw gallery position of the marked dot; -1 means no dot is marked yet.
     */
    private int currentIndex = -1;
    private boolean showTitle = false;

    public PostView(Context context) {
        this(context, null);
    }

    public PostView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        items = new ArrayList<>();
    }

    public void release() {
        // Removing pending messages and dropping the handler first keeps a queued scroll from
        // reaching the views cleared below.
        if (null != autoScrollHandler) {
            autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
            autoScrollHandler = null;
        }
        if (contentView != null) {
            PostHolder holder = (PostHolder) contentView.getTag();
            if (holder != null) {
                holder.gallery.setAdapter(null);
                holder.radioGroup.removeAllViews();
            }

            contentView = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        context = null;
    }

    public void setItems(List<ListItem> gallleryItems, View.OnTouchListener listener, ItemClickListener clickListener) {
        // Empty input is ignored, and so is any call after release, when items is null.
        if (gallleryItems == null || gallleryItems.size() == 0 || items == null) return;
        touchListener = listener;
        itemClickListener = clickListener;
        // Content is rebuilt from scratch. currentIndex goes back to -1 so the first selection
        // marks a dot without unmarking a stale one.
        items.clear();
        items.addAll(gallleryItems);
        removeAllViews();
        contentView = null;
        adapter = null;
        currentIndex = -1;
        inflateContent();
    }

    private void inflateContent() {
        if (context == null) return;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.post_contentshow, this, false);
            PostHolder holder = new PostHolder();
            holder.gallery = contentView.findViewById(R.id.ad_gallery);
            if (touchListener != null) {
                holder.gallery.setOnTouchListener(touchListener);
            }
            holder.radioGroup = contentView.findViewById(R.id.ad_radio);
            contentView.setTag(holder);
            titleView = contentView.findViewById(R.id.tv_ad_title);
        }
        if (contentView != null) {
            titleView = contentView.findViewById(R.id.tv_ad_title);
            // This only turns the title on; when showTitle is false the layout's visibility stays.
            // setShowTitle must be called before setItems to take effect.
            if (showTitle) {
                titleView.setVisibility(VISIBLE);
            }
            PostHolder holder = (PostHolder) contentView.getTag();
            if (holder.gallery != null) {
                if (adapter == null) {
                    // The adapter shares this view's items list, so later changes to items show in
                    // the gallery.
                    adapter = new PostGalleryAdapter(context, items, holder.gallery);
                }
                holder.gallery.setAdapter(adapter);
                // Starts near the middle so the user can swipe either way, aligned to item 0. With
                // 4 items, 1073741823 % 4 is 3, giving 1073741820, which maps to item 0.
                holder.gallery.setSelection(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % items.size());
                holder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (adapter == null) return;

                        if (itemClickListener != null) {
                            // The gallery passes a raw position; only the list index reaches the
                            // listener.
                            int pos = position % items.size();
                            Object item = adapter.getItem(pos);
                            itemClickListener.onItemClick(parent, pos, item);
                        }
                    }
                });

                holder.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Fires for swipes and the timer's key presses alike, and drives all
                        // title, dot and timer updates.
                        Object item = adapter.getItem(position);
                        updateCurrentItem(item, position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
                addView(contentView);
                contentView.setVisibility(View.VISIBLE);
            }
            if (holder.radioGroup != null) {
                // Adds one unmarked dot per item, with 5 units of margin on each side, in list
                // order so dot i matches item i.
                for (int i = 0; i < items.size(); i++) {
                    ImageView imageView = new ImageView(context);
                    imageView.setBackgroundResource(R.drawable.ad_radio_unmark);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins((int) ScreenUtils.applyDimension(1, 5f, context), 0, (int) ScreenUtils.applyDimension(1, 5f, context), 0);
                    imageView.setClickable(false);
                    holder.radioGroup.addView(imageView, i, params);
                }
            }
        }
    }

    private void scrollToNext() {
        if (contentView != null) {
            PostHolder holder = (PostHolder) contentView.getTag();
            // Same key press AdvGallery uses for a leftward fling, so it moves one item on; the
            // resulting selection reschedules the timer.
            holder.gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    }

    public void updateCurrentItem(Object item, int pos) {
        if (item == null) return;
        if (contentView == null) return;
        // Positions here are raw gallery positions, so every lookup takes the modulo.
        if (items.get(pos % items.size()) != null) {
            ListItem galleryItem = (ListItem) items.get(pos % items.size());
            if (galleryItem != null) {
                if (TextUtils.isEmpty(galleryItem.name)) {
                    titleView.setText("");
                } else {
                    titleView.setText(galleryItem.name);
                }
            } else {
                titleView.setText("");
            }
        }
        PostHolder holder = (PostHolder) contentView.getTag();
        if (holder != null) {
            if (holder.radioGroup != null) {
                // The first selection only marks a dot; later ones unmark the previous dot and
                // mark the new one. With 4 items, moving from 1073741820 to 1073741821 moves the
                // mark from dot 0 to dot 1.
                if (currentIndex == -1) {
                    ImageView imageView = (ImageView) holder.radioGroup.getChildAt(pos % items.size());
                    imageView.setBackgroundResource(R.drawable.ad_radio_mark);
                } else if (currentIndex != pos) {
                    ImageView imageView = (ImageView) holder.radioGroup.getChildAt(currentIndex % items.size());
                    imageView.setBackgroundResource(R.drawable.ad_radio_unmark);
                    imageView = (ImageView) holder.radioGroup.getChildAt(pos % items.size());
                    imageView.setBackgroundResource(R.drawable.ad_radio_mark);
                }
                currentIndex = pos;
            }
        }
        if (autoScrollHandler != null) {
            // Each selection restarts the full six-second wait, so a manual swipe delays the next
            // automatic step.
            autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
            autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.hasWindowFocus = hasWindowFocus;
        if (autoScrollHandler != null) {
            // Gaining focus while visible restarts the wait; losing either focus or visibility
            // cancels any pending step.
            if (this.hasWindowFocus && isWindowVisible) {
                autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
                autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY);
            } else {
                autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only records the flag; the timer restarts on the next focus gain or selection.
        this.isWindowVisible = visibility == View.VISIBLE;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /**
     * Field initializer, so the handler exists from construction until release sets it to null.
     */
    private WeakHandler autoScrollHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Conditions are checked again at delivery because focus, visibility or release may
            // have changed since the message was queued.
            if (msg.what == MSG_AUTO_SCROLL && hasWindowFocus && isWindowVisible && items != null) {
                scrollToNext();
            }
            return false;
        }
    });

    private static class PostHolder {
        AdvGallery gallery;
        LinearLayout radioGroup;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, Object item);
    }
}
