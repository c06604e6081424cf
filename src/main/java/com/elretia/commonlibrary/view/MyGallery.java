package com.elretia.commonlibrary.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 广告栏 gallery: 一次滑动一页并自动轮播 (SlideOnePageGallery).
 */
public class MyGallery extends SlideOnePageGallery {

    /**
     * @param ads 与之配对的页码指示条; gallery 不直接操作它, 使用方在 onItemSelected 里调用
     *            ads.setCount / generatePageControl, 自动翻页经 setSelection 同样会触发 onItemSelected.
     */
    public MyGallery(Context context, ScrollPageAdvertment ads) {
        super(context);
        // 与 SlideOnePageGallery 的 XML 构造一样: 1 秒后开始, 每 6 秒翻一页
        timer.schedule(task, 1000, 6000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 用户触摸时暂停下一次自动翻页
        isTouch = true;
        return super.onTouchEvent(event);
    }
}
