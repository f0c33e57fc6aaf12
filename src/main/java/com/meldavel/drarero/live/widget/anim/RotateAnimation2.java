package com.meldavel.drarero.live.widget.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕中心点的旋转动画, 可在旋转时沿 Z 轴推远/拉近 (fromDepth/toDepth 为 0 时即普通平面旋转)
 */
public class RotateAnimation2 extends Animation {

    private final float fromDegrees;
    private final float toDegrees;
    private final float fromDepth;
    private final float toDepth;
    private final float centerX;
    private final float centerY;
    private Camera camera;

    public RotateAnimation2(float fromDegrees, float toDegrees, float fromDepth, float toDepth, float centerX, float centerY) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.fromDepth = fromDepth;
        this.toDepth = toDepth;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        float depth = fromDepth + (toDepth - fromDepth) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0f, 0f, depth);
        camera.rotateZ(-degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
