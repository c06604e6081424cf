package com.elretia.jinan._interface;

/**
 * 把选好的头像图片路径交给页面处理（上传）
 */
public interface IGetUserPhoto {
    void putImagePath(String imagePath);
}
