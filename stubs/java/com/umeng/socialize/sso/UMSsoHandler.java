/* Stand-in for the Umeng social SDK's platform handlers (not served): addToSocialSDK() logs the platform and
 * its app id (sign-in and sharing in UMSocialService answer without a platform connection). */
package com.umeng.socialize.sso;

import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class UMSsoHandler {

    protected final String appId;

    protected UMSsoHandler(String appId) {
        this.appId = appId;
    }

    protected abstract SHARE_MEDIA getTargetPlatform();

    public void addToSocialSDK() {
        Log.d("UMSsoHandler", getTargetPlatform() + " added, app id " + appId);
    }
}
