/*
 * Thin wrapper over android.util.Log that drops every call unless the static isDebug flag is true.
 * Static methods all log under one fixed tag and write an optional caller tag into the message as
 * "tag:msg". Instances from getLogUtils log under the class name instead.
 */
package com.elretia.commonlibrary.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Shared by the static and instance methods; it starts false and nothing in this class changes
     * it.
     */
    private static boolean isDebug = false;
    private String className;
    private static final String TAG = "RentBook";

    private LogUtils(String className) {
        this.className = className;
    }

    /**
     * 获取LogUtils
     * @param className
     * @return
     */
    public static LogUtils getLogUtils(Class className){
        // getName gives the fully qualified name, e.g. com.elretia.jinan.GlobalApplication, which
        // becomes the log tag.
        return new LogUtils(className.getName());

    }

    public static void v(String msg){
        if(isDebug){
            Log.v(TAG,msg);
        }
    }
    public static void v(String tag,String msg){
        if(isDebug){
            Log.v(TAG,tag + ":" + msg);
        }
    }
    public static void e(String msg){
        if(isDebug){
            Log.e(TAG,msg);
        }
    }

    public static void e(String tag,String msg){
        if(isDebug){
            Log.e(TAG,tag+":"+msg);
        }
    }

    public static void d(String msg){
        if(isDebug){
            Log.d(TAG,msg);
        }
    }

    public static void d(String tag,String msg){
        if(isDebug){
            Log.d(TAG,tag+":"+msg);
        }
    }

    public void verbose(String msg){
        if(isDebug){
            Log.v(className,msg);
        }
    }

    public void error(String msg){
        if(isDebug){
            Log.e(className,msg);
        }
    }

    public void debug(String msg){
        if(isDebug){
            Log.d(className,msg);
        }
    }
}
