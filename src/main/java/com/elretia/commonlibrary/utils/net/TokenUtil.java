/*
 * Fetches a token with NativeSet.getSecretKey() through HttpClientUtils, trims it and returns it
 * Des3Encrypt-encoded, or an empty string on a null response.
 */
package com.elretia.commonlibrary.utils.net;

import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;

public class TokenUtil {
    public static String getToken(){
        String token = HttpClientUtils.setAndroidHttpGet(NativeSet.getSecretKey(),null);
        if(token == null){
            return "";
        }
        return Des3Encrypt.encode(token.trim());
    }
}
