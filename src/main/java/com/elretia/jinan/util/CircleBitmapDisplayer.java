package com.elretia.jinan.util;

/**
 * 圆形头像, 即 UIL 自带的 CircleBitmapDisplayer.
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
