/*
 * Wraps one selected image's file path. It is Serializable because PhotoSelectorActivity returns a
 * list of these in a Bundle.
 */
package com.inspur.commmonlibrary.photoselector.model;

import java.io.Serializable;

/**
 * 选中的一张图片（本地文件路径）
 */
public class PhotoModel implements Serializable {

    private String originalPath;

    public PhotoModel() {
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
