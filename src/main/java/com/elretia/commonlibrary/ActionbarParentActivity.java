/*
 * Base activity for screens with a support action bar. It installs an inflated Button as a
 * centered custom title view, either with or without the up arrow. The up arrow goes through a
 * hook that subclasses override, and if the hook reports the press as unhandled, the activity
 * finishes with slide animations. startActivityAnim plays the same animations. mContext is set in
 * onCreate, so subclasses can use it only after calling super.onCreate.
 */
package com.elretia.commonlibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.widget.Button;

/**
 * 
 * @desp: 用于各个子actionbar的父类，主要用于取消左滑后，关闭包含actionbar的activity的动画显示
 *
 */
public class ActionbarParentActivity extends ActionBarActivity {

    protected Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
    /**
     * @desp 这里仅用于设置后的样式  
     * @param titleString 
     */
    public void setActionBarChild(String titleString){
        ActionBar bar = getSupportActionBar();
        // Inflated without a parent, so the layout root's own size attributes are ignored and the
        // WRAP_CONTENT params below decide the size. The cast assumes the layout's root is a
        // Button.
        final Button mCustomView = (Button)getLayoutInflater().inflate(R.layout.action_bar_display_options_custom, null);
        ActionBar.LayoutParams mCustomViewLayoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mCustomViewLayoutParams.gravity = Gravity.CENTER;
        bar.setDisplayUseLogoEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);
        // A null title keeps whatever text the layout declares.
        if(titleString!=null){
            mCustomView.setText(titleString);
        }
        // setDisplayOptions replaces every option at once, so this mask, not the setter calls
        // above, decides what the bar shows.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
        bar.setCustomView(mCustomView, mCustomViewLayoutParams);
    }
    /**
     * @desp 这里仅用于设置后的样式  
     * @param titleString 
     */
    public void setActionBarNoback(String titleString){
        ActionBar bar = getSupportActionBar();
        final Button mCustomView = (Button)getLayoutInflater().inflate(R.layout.action_bar_display_options_custom, null);
        ActionBar.LayoutParams mCustomViewLayoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mCustomViewLayoutParams.gravity = Gravity.CENTER;
        bar.setDisplayUseLogoEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);
        if(titleString!=null){
            mCustomView.setText(titleString);
        }
        // The only difference from setActionBarChild is that DISPLAY_HOME_AS_UP is left out of the
        // mask. That hides the up arrow even though setDisplayHomeAsUpEnabled(true) was called
        // above.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_USE_LOGO);
        bar.setCustomView(mCustomView, mCustomViewLayoutParams);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Returns true in every case, so the support library does no up navigation of its own and
        // closing happens only here.
        if(!MyCanBackClick()){
            finishAnim();
        }
        return true;
    }
    /**
     * @desp  如果子类已经处理了这个点击事件，需要返回true,否则父类会自动结束当前activity.
     * @return  是否已经处理过了这个返回键的事件.
     */
    public boolean MyCanBackClick() {
        
        return false;
    }
    
    public void setActionbarBackground(Drawable color) {
        getSupportActionBar().setBackgroundDrawable(color);
    }
    
    public void finishAnim(){
        finish();
        // Called after finish so the transition applies to this activity's exit.
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }
    public void startActivityAnim(Intent intent){
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }
}
