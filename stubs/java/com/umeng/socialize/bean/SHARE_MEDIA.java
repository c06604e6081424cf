/* Stand-in for the Umeng social SDK's SHARE_MEDIA (not served): the platforms the app signs in with and
 * shares to. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
