/*
 * Emulates view properties such as alpha, pivot, rotation, scale and translation by attaching a
 * zero-length, fill-after Animation to a view and rebuilding its transformation from stored fields
 * each time it is applied. wrap hands out one helper per view, cached in a weak map. Each
 * transforming setter records the view's old bounds in the parent, changes its field, and then
 * asks the parent to redraw the union of the old and new bounds. computeMatrix is the one place
 * that turns the fields into a Matrix, and both drawing and bounds use it.
 */
package tv.miroro.zues.toolkit.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewHelper extends Animation {

  /**
   * True below API level 11, parsed from the SDK version string when the class loads.
   */
  public static final boolean PRE_HONEYCOMB =
      Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;


  /**
   * Keyed weakly by view, so a cached helper does not keep its view alive.
   */
  private static final WeakHashMap<View, ViewHelper> instances =
      new WeakHashMap<View, ViewHelper>();


  public static ViewHelper wrap(View view) {
    ViewHelper helper = instances.get(view);
    // A new helper is made when none is cached, and also when the view's current animation is
    // something else, because the cached helper then no longer drives the view; the constructor
    // reattaches the new one.
    if ((helper == null) || (helper != view.getAnimation())) {
      helper = new ViewHelper(view);
      instances.put(view, helper);
    }
    return helper;
  }


  private final Camera camera = new Camera();

  /**
   * Set by either pivot setter. From then on computeMatrix uses both pivotX and pivotY as stored,
   * so pivotY stays 0 if only pivotX was set; before that it uses the view centre.
   */
  private boolean hasPivot;

  private float alpha = 1.0F;

  private float pivotX;

  private float pivotY;

  private float rotation;

  private float rotationX;

  private float rotationY;

  private float scaleX = 1.0F;

  private float scaleY = 1.0F;

  private float translationX;

  private float translationY;

  /**
   * Bounds from before the latest change, filled by updateBounds and merged into the redraw area
   * by invalidateBounds.
   */
  private final RectF boundsRect = new RectF();

  private final RectF tempRect = new RectF();

  private final Matrix matrix = new Matrix();

  /**
   * Every method that needs the view checks for null, and then either does nothing or returns 0.
   */
  private final WeakReference<View> viewRef;


  private ViewHelper(View view) {
    // A zero duration with fill-after ends the animation at once but keeps applying its
    // transformation, so the stored properties stay visible.
    setDuration(0L);
    setFillAfter(true);
    view.setAnimation(this);
    this.viewRef = new WeakReference<View>(view);
  }


  public float getAlpha() {
    return this.alpha;
  }


  public void setAlpha(float alpha) {
    // Alpha does not move the view, so only the view itself is invalidated, not its bounds in the
    // parent.
    if (this.alpha != alpha) {
      this.alpha = alpha;
      View view = this.viewRef.get();
      if (view != null) {
        view.invalidate();
      }
    }
  }


  public float getPivotX() {
    return this.pivotX;
  }


  public void setPivotX(float pivotX) {
    // The first call runs even when the value equals the current one, because it switches from the
    // centre pivot to the stored pivots.
    if (!this.hasPivot || (this.pivotX != pivotX)) {
      updateBounds();
      this.hasPivot = true;
      this.pivotX = pivotX;
      invalidateBounds();
    }
  }


  public float getPivotY() {
    return this.pivotY;
  }


  public void setPivotY(float pivotY) {
    if (!this.hasPivot || (this.pivotY != pivotY)) {
      updateBounds();
      this.hasPivot = true;
      this.pivotY = pivotY;
      invalidateBounds();
    }
  }


  public float getRotation() {
    return this.rotation;
  }


  public void setRotation(float rotation) {
    if (this.rotation != rotation) {
      // Old bounds must be captured before the field changes, so that the area the view leaves is
      // redrawn too; the other transforming setters follow the same order.
      updateBounds();
      this.rotation = rotation;
      invalidateBounds();
    }
  }


  public float getRotationX() {
    return this.rotationX;
  }


  public void setRotationX(float rotationX) {
    if (this.rotationX != rotationX) {
      updateBounds();
      this.rotationX = rotationX;
      invalidateBounds();
    }
  }


  public float getRotationY() {
    return this.rotationY;
  }


  public void setRotationY(float rotationY) {
    if (this.rotationY != rotationY) {
      updateBounds();
      this.rotationY = rotationY;
      invalidateBounds();
    }
  }


  public float getScaleX() {
    return this.scaleX;
  }


  public void setScaleX(float scaleX) {
    if (this.scaleX != scaleX) {
      updateBounds();
      this.scaleX = scaleX;
      invalidateBounds();
    }
  }


  public float getScaleY() {
    return this.scaleY;
  }


  public void setScaleY(float scaleY) {
    if (this.scaleY != scaleY) {
      updateBounds();
      this.scaleY = scaleY;
      invalidateBounds();
    }
  }


  /**
   * Scroll values go straight to the view's own scroll offset, not to the transformation.
   */
  public int getScrollX() {
    View view = this.viewRef.get();
    if (view == null) {
      return 0;
    }
    return view.getScrollX();
  }


  public void setScrollX(int value) {
    View view = this.viewRef.get();
    if (view != null) {
      view.scrollTo(value, view.getScrollY());
    }
  }


  public int getScrollY() {
    View view = this.viewRef.get();
    if (view == null) {
      return 0;
    }
    return view.getScrollY();
  }


  public void setScrollY(int value) {
    View view = this.viewRef.get();
    if (view != null) {
      view.scrollTo(view.getScrollX(), value);
    }
  }


  public float getTranslationX() {
    return this.translationX;
  }


  public void setTranslationX(float translationX) {
    if (this.translationX != translationX) {
      updateBounds();
      this.translationX = translationX;
      invalidateBounds();
    }
  }


  public float getTranslationY() {
    return this.translationY;
  }


  public void setTranslationY(float translationY) {
    if (this.translationY != translationY) {
      updateBounds();
      this.translationY = translationY;
      invalidateBounds();
    }
  }


  public float getX() {
    View view = this.viewRef.get();
    if (view == null) {
      return 0.0F;
    }
    // Example: left 100 and translationX 25 give 125; setX(150) on the same view sets translationX
    // to 50.
    return view.getLeft() + this.translationX;
  }


  public void setX(float x) {
    View view = this.viewRef.get();
    if (view != null) {
      setTranslationX(x - view.getLeft());
    }
  }


  public float getY() {
    View view = this.viewRef.get();
    if (view == null) {
      return 0.0F;
    }
    return view.getTop() + this.translationY;
  }


  public void setY(float y) {
    View view = this.viewRef.get();
    if (view != null) {
      setTranslationY(y - view.getTop());
    }
  }


  private void updateBounds() {
    View view = this.viewRef.get();
    if (view != null) {
      computeBounds(this.boundsRect, view);
    }
  }


  private void invalidateBounds() {
    View view = this.viewRef.get();
    // Without a parent there is no area to invalidate.
    if ((view == null) || (view.getParent() == null)) {
      return;
    }
    RectF rect = this.tempRect;
    computeBounds(rect, view);
    // The union covers both where the view was and where it is now, and the edges are rounded
    // outward so that no partly covered pixel is missed.
    rect.union(this.boundsRect);
    ((View) view.getParent()).invalidate((int) Math.floor(rect.left),
        (int) Math.floor(rect.top),
        (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom));
  }


  private void computeBounds(RectF bounds, View view) {
    // Starts from the untransformed rectangle in the view's own coordinates, maps it through the
    // property matrix, then shifts it into parent coordinates by left and top.
    bounds.set(0.0F, 0.0F, view.getWidth(), view.getHeight());
    Matrix matrix = this.matrix;
    // The shared scratch matrix is reset because computeMatrix only adds to whatever matrix it is
    // given.
    matrix.reset();
    computeMatrix(matrix, view);
    this.matrix.mapRect(bounds);
    bounds.offset(view.getLeft(), view.getTop());
    // Swaps the edges so that left <= right and top <= bottom.
    if (bounds.right < bounds.left) {
      float f = bounds.right;
      bounds.right = bounds.left;
      bounds.left = f;
    }
    if (bounds.bottom < bounds.top) {
      float f = bounds.top;
      bounds.top = bounds.bottom;
      bounds.bottom = f;
    }
  }


  private void computeMatrix(Matrix matrix, View view) {
    float w = view.getWidth();
    float h = view.getHeight();
    boolean hasPivot = this.hasPivot;
    float px;
    if (hasPivot) {
      px = this.pivotX;
    } else {
      px = w / 2.0F;
    }
    float py;
    if (hasPivot) {
      py = this.pivotY;
    } else {
      py = h / 2.0F;
    }
    float rotationX = this.rotationX;
    float rotationY = this.rotationY;
    float rotation = this.rotation;
    // Camera builds the 3D rotation about the origin; pre-translating by minus the pivot and
    // post-translating by the pivot makes it turn about the pivot instead.
    if ((rotationX != 0.0F) || (rotationY != 0.0F) || (rotation != 0.0F)) {
      Camera camera = this.camera;
      camera.save();
      camera.rotateX(rotationX);
      camera.rotateY(rotationY);
      camera.rotateZ(-rotation);
      camera.getMatrix(matrix);
      camera.restore();
      matrix.preTranslate(-px, -py);
      matrix.postTranslate(px, py);
    }
    float sx = this.scaleX;
    float sy = this.scaleY;
    if ((sx != 1.0F) || (sy != 1.0F)) {
      matrix.postScale(sx, sy);
      // Shifts the result back so the pivot stays fixed. With w 100, px 50 and sx 2, postScale
      // moves the pivot to 100, and -(50/100)*(200-100) = -50 brings it back to 50.
      matrix.postTranslate(-(px / w) * (w * sx - w), -(py / h) * (h * sy - h));
    }
    // Translation comes last, so it is neither scaled nor rotated.
    matrix.postTranslate(this.translationX, this.translationY);
  }


  /**
   * Called by the animation framework while the view draws; the time is ignored because the result
   * depends only on the stored fields.
   */
  @Override
  protected void applyTransformation(float interpolatedTime, Transformation transformation) {
    View view = this.viewRef.get();
    if (view != null) {
      transformation.setAlpha(this.alpha);
      computeMatrix(transformation.getMatrix(), view);
    }
  }
}
