/* Stand-in for the Umeng analytics SDK (MobclickAgent; the form the app calls is not served): accepts the
 * session, page and error calls and writes them to the log instead of sending them to Umeng. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
        if (debugMode) {
            Log.d(TAG, "onResume " + context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        if (debugMode) {
            Log.d(TAG, "onPause " + context.getClass().getName());
        }
    }

    public static void onPageStart(String page) {
        if (debugMode) {
            Log.d(TAG, "onPageStart " + page);
        }
    }

    public static void onPageEnd(String page) {
        if (debugMode) {
            Log.d(TAG, "onPageEnd " + page);
        }
    }

    public static void reportError(Context context, Throwable error) {
        Log.e(TAG, "reportError from " + context.getPackageName(), error);
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess " + context.getPackageName() + ": session closed");
    }
}
