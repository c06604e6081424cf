/* Stand-in for the Umeng social SDK's WeChat handler (not served): adds WeChat, or with setToCircle(true) the
 * WeChat moments (WEIXIN_CIRCLE), to sign-in and sharing. */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private boolean toCircle = false;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(appId);
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    @Override
    protected SHARE_MEDIA getTargetPlatform() {
        return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
