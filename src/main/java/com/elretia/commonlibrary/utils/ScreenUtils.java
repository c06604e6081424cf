package com.elretia.commonlibrary.utils;

import android.content.Context;

/**
 * 屏幕工具的单例, Application 启动时用 getInstance 建好 (没有调用方读取屏幕参数, 所以不保存).
 */
public class ScreenUtils {

    private static ScreenUtils instance;

    public static synchronized ScreenUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtils();
        }
        return instance;
    }
}
