/*
 * Static wrappers that pass blank-string and network checks on to the common library utilities.
 */
package com.elretia.jinan.util;

import android.content.Context;

import com.elretia.commonlibrary.utils.NetUtils;
import com.elretia.commonlibrary.utils.StringUtils;

/**
 * JPush 相关的判断
 */
public class ExampleUtil {

    /**
     * null, "" 或只有空白时为 true
     */
    public static boolean isEmpty(String s) {
        return StringUtils.isBlank(s);
    }

    /**
     * Returns whatever NetUtils.isWireState reports for this context.
     */
    public static boolean isConnected(Context context) {
        return NetUtils.isWireState(context);
    }
}
