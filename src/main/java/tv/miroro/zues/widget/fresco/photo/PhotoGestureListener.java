/*
 * Turns confirmed single taps and double taps into actions on the attached photo view. A single
 * tap goes first to the photo-tap listener as a position relative to the displayed image, and
 * otherwise to the view-tap listener in view pixels. A double tap switches the zoom between the
 * attacher's max and mid scales. The attacher can be replaced or cleared through setAttacher, and
 * every callback returns false when it is null.
 */
package tv.miroro.zues.widget.fresco.photo;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener {

    protected PhotoAttacher attacher;

    public  PhotoGestureListener(PhotoAttacher attacher)
    {
        setAttacher(attacher);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if(null == attacher)
        {
            return false;
        }
        final DraweeView<GenericDraweeHierarchy> imageView = attacher.getDraweeView();
        if(null == imageView)
        {
            return false;
        }

        if (null != attacher.getPhotoTapListener()) {
            final RectF displayRect = attacher.getDisplayRect();
            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();
                if (displayRect.contains(x, y)) {
                    // Positions are fractions of the displayed image: with rect left 100 and width
                    // 400, a tap at x 300 gives (300 - 100) / 400 = 0.5.
                    final float xResult = (x - displayRect.left)/ displayRect.width();
                    final float yResult = (y - displayRect.top)/ displayRect.height();
                    attacher.getPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    return true;
                }
            }
        }
        // Reached when there is no photo listener, no display rect, or the tap fell outside the
        // image.
        if (null != attacher.getViewTapListener()) {
            attacher.getViewTapListener().onViewTap(imageView, e.getX(), e.getY());
            return true;
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if(null == attacher)
        {
            return false;
        }

        try {
            float scale = attacher.getScale();
            float x = e.getX();
            float y = e.getY();

            // Any scale below max zooms to max around the tap point; at max or above it drops back
            // to mid.
            if (scale < attacher.getMaxScale()) {
                attacher.setScale(attacher.getMaxScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMidScale(), x, y, true);
            }
        } catch (Exception e2) {
            // Ignored
        }

        // Returns true even if the scale change threw, so the double tap still counts as handled.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    public void setAttacher(PhotoAttacher attacher) {
        this.attacher = attacher;
    }

}
