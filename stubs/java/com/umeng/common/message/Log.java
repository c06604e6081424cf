/* Stand-in for the Umeng push SDK's log helper com.umeng.common.message.Log (not served): a() writes a debug
 * line through android.util.Log. */
package com.umeng.common.message;

public class Log {

    public static void a(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
