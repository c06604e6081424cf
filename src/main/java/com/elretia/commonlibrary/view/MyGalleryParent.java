/*
 * Stacks a MyGallery and the ScrollPageAdvertment page indicator in one RelativeLayout. Every
 * constructor calls init, which builds the indicator first because MyGallery receives it in its
 * constructor, then adds both as children.
 */
package com.elretia.commonlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.elretia.commonlibrary.R;

/**
 * component with two parts: gallery and page indicator
 */
public class MyGalleryParent extends RelativeLayout {
    private ScrollPageAdvertment ads;

    public ScrollPageAdvertment getAds() {
        return ads;
    }

    public void setAds(ScrollPageAdvertment ads) {
        this.ads = ads;
    }

    public MyGallery getGallery() {
        return gallery;
    }

    public void setGallery(MyGallery gallery) {
        this.gallery = gallery;
    }

    private MyGallery gallery;

    public MyGalleryParent(Context context) {
        super(context);
        init(context);
    }

    public MyGalleryParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyGalleryParent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context){
        ads = new ScrollPageAdvertment(context);
        gallery = new MyGallery(context,ads);
        this.addView(gallery);
        // Added after the gallery, so the indicator draws on top of it.
        this.addView(ads);
    }

    /**
     * Constructors do not call this; call it to pin the indicator to the bottom edge at full
     * width, with its height taken from the dimension resource and its dots aligned right and
     * centred vertically.
     */
    public void setAdsParams(Context context){
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.abc_dialog_padding_material));
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ads.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ads.setLayoutParams(p);
    }
}
