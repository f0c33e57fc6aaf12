package com.photoselector.model;

/**
 * item的类型
 */
public enum ItemType {
    /**
     * 相机
     */
    CAMERA,
    /**
     * 照片
     */
    PHOTO
}
