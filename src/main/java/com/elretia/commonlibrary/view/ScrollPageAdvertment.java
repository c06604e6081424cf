/*
 * Horizontal row of dot images marking which of count pages is current; generatePageControl clears
 * the row and rebuilds it each time it is called.
 */
package com.elretia.commonlibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elretia.commonlibrary.utils.HelperPicture;

/**
 * page indicator
 */
public class ScrollPageAdvertment extends LinearLayout{

    private int count;
    private Context context;

    public void setCount(int count) {
        // Takes effect only on the next generatePageControl call.
        this.count = count;
    }

    public ScrollPageAdvertment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Only this constructor centres children vertically; instances built in code keep the
        // default gravity unless it is set from outside.
        setGravity(Gravity.CENTER_VERTICAL);
    }
    public ScrollPageAdvertment(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        this.context = context;
    }

    /**
     * 动态创建当前页面的滚动条的图片
     * @param currentIndex
     */
    public void generatePageControl(int currentIndex){
        // With count 3 and currentIndex 1 the row becomes off, on, off; an index outside
        // 0..count-1 leaves all dots off, and count 0 leaves the row empty.
        this.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            Bitmap bitmap;
            if(currentIndex == i){
                bitmap = HelperPicture.getAssertImage(context, "res/changzhi_ads_on.png");
            }else{
                bitmap = HelperPicture.getAssertImage(context, "res/changzhi_ads_off.png");
            }
            imageView.setImageBitmap(bitmap);
            this.addView(imageView,
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
