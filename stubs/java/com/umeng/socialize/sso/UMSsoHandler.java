/* Stand-in for the Umeng social SDK's platform handlers (not served): a handler added with addToSocialSDK()
 * makes its platform available to sign-in and sharing (UMSocialService checks for it). */
package com.umeng.socialize.sso;

import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public abstract class UMSsoHandler {

    private static final Map<SHARE_MEDIA, UMSsoHandler> added = new HashMap<SHARE_MEDIA, UMSsoHandler>();

    protected final String appId;

    protected UMSsoHandler(String appId) {
        this.appId = appId;
    }

    protected abstract SHARE_MEDIA getTargetPlatform();

    public void addToSocialSDK() {
        added.put(getTargetPlatform(), this);
        Log.d("UMSsoHandler", getTargetPlatform() + " added, app id " + appId);
    }

    public static UMSsoHandler getHandler(SHARE_MEDIA platform) {
        return added.get(platform);
    }
}
