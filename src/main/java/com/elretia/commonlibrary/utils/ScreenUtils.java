package com.elretia.commonlibrary.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕参数, 在 Application 启动时用 getInstance 取一次并保存.
 */
public class ScreenUtils {

    private static ScreenUtils instance;

    private final int screenWidth;
    private final int screenHeight;
    private final float density;

    private ScreenUtils(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    public static synchronized ScreenUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtils(context.getApplicationContext());
        }
        return instance;
    }
}
