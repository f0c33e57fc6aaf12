package tv.miroro.zues.widget.fresco.photo;

/**
 * 手势换算后的缩放、拖动、惯性滑动
 */
public interface PhotoTransformListener {

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);
}
