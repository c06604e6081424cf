/*
 * Lookup tables for journey categories: an asset image name indexed by cat, and a dot color for
 * cats 1 to 7.
 */
package com.elretia.jinan.util;

import android.graphics.Color;

/**
 * 行程类别 (JourneyBean.cat) 的图标和颜色
 */
public class LocalConstant {

    /**
     * 类别图标, assets/types/<name>.png; 下标就是 cat, 0 表示没有类别图标.
     */
    public static String[] images = {"type_0", "type_1", "type_2", "type_3", "type_4", "type_5", "type_6", "type_7"};

    /**
     * 类别 1..7 在日历上的圆点颜色
     */
    private static final int[] typeColors = {
            Color.parseColor("#FFE53935"),
            Color.parseColor("#FFFB8C00"),
            Color.parseColor("#FFFDD835"),
            Color.parseColor("#FF43A047"),
            Color.parseColor("#FF00ACC1"),
            Color.parseColor("#FF1E88E5"),
            Color.parseColor("#FF8E24AA")
    };

    public static int getTypeColor(int cat) {
        // The index is cat - 1, so cat 1 gives the first color and cat 7 the last; cat 0, or any
        // value above 7, falls outside the array.
        return typeColors[cat - 1];
    }
}
