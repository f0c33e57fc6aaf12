/*
 * A placeholder overlay that switches between a loading animation and a clickable empty image,
 * according to an integer state. The constructor inflates the layout into the view itself and
 * wires the empty image's clicks to the retry listener. setState chooses which child shows and
 * whether the whole container is visible. Detaching from the window drops the child and listener
 * references, so after that setState does nothing.
 */
package tv.miroro.record.shortvideo.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tv.miroro.record.R;
import tv.miroro.zues.widget.animation.AnimationImageView;

/**
 * 空容器
 */
public class RecordEmptyLoadingView extends RelativeLayout implements View.OnClickListener {

    public static final int STATE_LOADING = 1;
    public static final int STATE_HIDDEN = 2;
    /**
     * No setState case matches this value, so passing it goes to the default branch.
     */
    public static final int STATE_ERROR = 5;
    public static final int STATE_EMPTY = 6;

    //variables
    private int state = -1;
    //objects
    private Context context;
    private AnimationImageView loadingImage;
    private ImageView emptyImage;
    /**
     * Called when the empty image is tapped, with that image as the view argument.
     */
    private OnClickListener retryListener;
    private OnClickListener emptyListener;

    public RecordEmptyLoadingView(Context context) {
        this(context, null);
    }

    public RecordEmptyLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordEmptyLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Inflates with the application context and attaches the children straight to this layout;
        // the ids below must exist in that layout.
        LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.csrec_empty_loading_view, this, true);
        emptyImage = (ImageView) findViewById(R.id.iv_empty);
        loadingImage = (AnimationImageView) findViewById(R.id.iv_loading);

        emptyImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // After detach, emptyImage is null, so no later click matches.
        if (v == emptyImage) {
            if (null != retryListener) {
                retryListener.onClick(v);
            }
        }
    }

    public void setRetryListener(OnClickListener listener) {
        this.retryListener = listener;
    }

    public void setEmptyListener(OnClickListener listener) {
        this.emptyListener = listener;
    }

    public void showEmptyIcon() {
        // setState(STATE_EMPTY) sets a different drawable, so this icon lasts only until the next
        // empty state.
        emptyImage.setImageResource(R.drawable.csrec_no_video_icon_black);
    }

    public void setState(int state) {
        // loadingImage is null only after onDetachedFromWindow, so a detached view ignores every
        // state change.
        if (null == loadingImage) {
            return;
        }
        switch (state) {
        case STATE_LOADING:
            this.state = STATE_LOADING;
            setVisibility(VISIBLE);
            loadingImage.setVisibility(VISIBLE);
            emptyImage.setVisibility(GONE);
            break;
        case STATE_HIDDEN:
            this.state = STATE_HIDDEN;
            // Only the container is hidden; the children keep the visibility they had, and
            // STATE_LOADING or STATE_EMPTY set it again.
            setVisibility(GONE);
            break;
        case STATE_EMPTY:
            this.state = STATE_EMPTY;
            setVisibility(View.VISIBLE);
            loadingImage.setVisibility(GONE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.csrec_no_video_icon);
            emptyImage.setClickable(true);
            break;
        default:
            // Any value without a case, for example 3, resets state to -1 and hides the whole
            // view.
            this.state = -1;
            setVisibility(GONE);
            break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears references so the view holds no context or listener after detach; reattaching
        // does not restore them.
        context = null;
        if (emptyImage != null) {
            emptyImage.setOnClickListener(null);
            emptyImage = null;
        }
        loadingImage = null;
        retryListener = null;
    }
}
