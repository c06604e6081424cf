/* Stand-in for the Umeng social SDK's QQ handler (not served): adds QQ to sign-in and sharing. */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(appId);
    }

    @Override
    protected SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.QQ;
    }
}
