/*
 * Replaces the contents of the third-party login preferences file with the given key/value pairs.
 */
package com.elretia.jinan.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 第三方 (QQ / 微信) 登录成功后, 保存登录时提交的参数 (openid, mark 等, 已 Des3 加密)
 */
public class UserSharePrefencesUtils {

    public static final String PREFERENCE_NAME = "third_login_user";

    public static void saveUserInfo(Map<String, String> params, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        // Clearing first removes keys from an earlier login that this call's map does not contain.
        editor.clear();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes the changes synchronously before returning.
        editor.commit();
    }
}
