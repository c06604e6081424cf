package com.elretia.commonlibrary.utils;

/**
 * 字符串判空
 */
public class StringUtils {

    /**
     * null, "" 或者只有空白字符时为 true
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * null 或 "" 时为 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
