/* Stand-in for the Umeng social SDK's UMImage (not served): the picture of a share, from a drawable resource
 * (kept as its android.resource:// address), an address or a bitmap, with its title, link and thumbnail. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final String imageUrl;
    private final Bitmap bitmap;
    private String title;
    private String targetUrl;
    private String thumb;

    public UMImage(Context context, int resId) {
        this.imageUrl = "android.resource://" + context.getPackageName() + "/" + resId;
        this.bitmap = null;
    }

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.imageUrl = null;
        this.bitmap = bitmap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
