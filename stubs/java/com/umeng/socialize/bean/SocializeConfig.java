/* Stand-in for the Umeng social SDK's service configuration (not served): keeps the platforms a share panel
 * offers, in the order the app sets them. */
package com.umeng.socialize.bean;

public class SocializeConfig {

    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }
}
