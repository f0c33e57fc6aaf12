package com.photoselector.controller;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 图片加载器
 */
public interface ImageLoader extends Serializable {
    /**
     * 加载图片
     *
     * @param path
     * @param view
     * @param placeholder
     * @param width
     * @param height
     */
    void loadImage(String path, GFImageView view, Drawable placeholder, int width, int height);

    /**
     * 加载圆角的图片
     *
     * @param path
     * @param view
     * @param placeholder
     * @param width
     * @param height
     */
    void loadImage(String path, GFImageView view, Drawable placeholder, int width, int height, float radius);

    /**
     * This is called when the loader is no longer needed. An implementation that holds nothing may
     * leave it empty.
     */
    void release();
}
