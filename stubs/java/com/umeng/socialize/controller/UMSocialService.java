/* Stand-in for the Umeng social SDK's UMSocialService (not served). Sign-in (doOauthVerify) answers like the
 * platform's authorisation page would, with the openid and access token of stubs/settings.properties
 * (oauth.openid, oauth.access_token; an empty openid = the user cancels). Sharing keeps the content set for
 * each platform and, on postShare, records it as the last content shared to that platform
 * (getSharedContent) and reports eCode 200. Answers come afterwards on the main thread; nothing is sent
 * anywhere. */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UMSocialService {

    public static final int STATUS_OK = 200;
    public static final int STATUS_FAILED = -1;

    private final SocializeConfig config = new SocializeConfig();
    /** 各平台待分享的内容 */
    private final Map<SHARE_MEDIA, BaseShareContent> shareContents = new HashMap<SHARE_MEDIA, BaseShareContent>();
    /** 各平台最近一次分享出去的内容 */
    private final Map<SHARE_MEDIA, BaseShareContent> sharedContents = new HashMap<SHARE_MEDIA, BaseShareContent>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * The context is unused here, whereas the SDK needs it to open the platform's sign-in page.
     */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
                              final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        final Properties settings = loadSettings();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String openid = settings.getProperty("oauth.openid", "");
                if (openid.isEmpty()) {
                    listener.onCancel(platform);
                } else {
                    Bundle value = new Bundle();
                    value.putString("uid", openid);
                    value.putString("openid", openid);
                    value.putString("access_token", settings.getProperty("oauth.access_token", ""));
                    listener.onComplete(value, platform);
                }
            }
        });
    }

    /** 设置中有 openid 时返回 200 和用户信息（uid、openid），否则返回 STATUS_FAILED */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        // Only uid and openid come back, whereas the SDK's user info also carries profile fields
        // such as screen_name and profile_image_url.
        listener.onStart();
        final String openid = loadSettings().getProperty("oauth.openid", "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (openid.isEmpty()) {
                    listener.onComplete(STATUS_FAILED, null);
                } else {
                    Map<String, Object> info = new HashMap<String, Object>();
                    info.put("uid", openid);
                    info.put("openid", openid);
                    listener.onComplete(STATUS_OK, info);
                }
            }
        });
    }

    public void setShareMedia(BaseShareContent content) {
        shareContents.put(content.getTargetPlatform(), content);
    }

    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sharedContents.put(platform, shareContents.get(platform));
                listener.onComplete(platform, STATUS_OK);
            }
        });
    }

    /** 最近一次分享到该平台的内容，没有分享过时为 null */
    public BaseShareContent getSharedContent(SHARE_MEDIA platform) {
        return sharedContents.get(platform);
    }

    private static Properties loadSettings() {
        Properties settings = new Properties();
        InputStream in = UMSocialService.class.getResourceAsStream("/settings.properties");
        try {
            settings.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /settings.properties", e);
        }
        return settings;
    }
}
