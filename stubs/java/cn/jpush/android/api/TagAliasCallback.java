/* Stand-in for the JPush Android SDK's TagAliasCallback (the Android client is not served): the answer to
 * JPushInterface.setAliasAndTags. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** code 0 = 成功 */
    void gotResult(int code, String alias, Set<String> tags);
}
