package com.photoselector.model;

import tv.galleryfinal.model.PhotoInfo;

/**
 * 选中的一张图片；选择器以 "photos" 返回这些对象的列表
 */
public class PhotoModel extends PhotoInfo {

    public PhotoModel(String path) {
        setPhotoPath(path);
    }
}
