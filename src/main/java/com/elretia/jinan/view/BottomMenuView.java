/*
 * Draws a bottom-bar tab icon in two states: normal shows the source bitmap, while active shows
 * only its alpha shape filled with the menuactivite color. The untouched source is kept in
 * mBitmap. Each onDraw rebuilds the displayed bitmap from it through changeBitmap, so toggling the
 * state never compounds earlier tinting. When marked as the message tab, the source icon is picked
 * from the "isNewmessage" preference and switches to a notice variant when that flag is true.
 */
package com.elretia.jinan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elretia.commonlibrary.utils.PreferencesUtils;
import com.elretia.jinan.R;

/**
 * Describe: 底部bar标签
 *
 */
public class BottomMenuView extends ImageView {

    private Bitmap mBitmap;
    /**
     * Its color fills the alpha mask in the active state; it is also the paint given to the
     * software layer.
     */
    Paint p = new Paint();

    /**
     * Read by changeBitmap on the next draw; the setters post an invalidate so a change becomes
     * visible.
     */
    private boolean isActivie = false;//是否被选中标示
    private boolean isNoteBean = false;//是否是消息模块
    private int imageNomoral;//未选中的时候图片

    public BottomMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomMenuView(Context context) {
        super(context);
        init();
    }
    public BottomMenuView(Context context,int ImgId) {
        super(context);
        imageNomoral = ImgId;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The source is captured lazily when the drawable was set after construction; the cast
        // requires that drawable to be a BitmapDrawable.
        if(mBitmap == null){
            if(isNoteBean){
                setNoteNewBitmap();
            }else {
                mBitmap = (((BitmapDrawable) getDrawable()).getBitmap());
            }
        }
        // Replaces the shown drawable with a bitmap derived from mBitmap, never from the image
        // currently on screen.
        setImageBitmap(changeBitmap());
    }

    public void setActivie(boolean flag){
        this.isActivie = flag;
        postInvalidate();
    }

    public void init() {
        p.setColor(getContext().getResources().getColor(R.color.menuactivite));
        setLayerType(View.LAYER_TYPE_SOFTWARE, p);
        if(getDrawable() != null){
            if(isNoteBean){
                setNoteNewBitmap();
            }else {
                mBitmap = (((BitmapDrawable) getDrawable()).getBitmap());
            }
        }
    }

    public void setActivite(){
        setActivie(true);
        postInvalidate();
    }

    public void setNoActivite(){
        setActivie(false);
        postInvalidate();
    }

    /**
     * Returns null when no source is known, otherwise a new ARGB_4444 bitmap the size of the
     * source. When active it draws extractAlpha, a mask that takes p's color, so every opaque
     * pixel of the icon becomes the menu color. When inactive it draws the source unchanged.
     */
    public  Bitmap changeBitmap() {

        final Bitmap sourceBitmap = mBitmap;

        Bitmap newBitmap;
        if (sourceBitmap == null) {
            return null;
        } else {

            newBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(newBitmap);
            Matrix matrix = new Matrix();

            if (isActivie) {
                canvas.drawBitmap(sourceBitmap.extractAlpha(), matrix, p);
            } else {
                canvas.drawBitmap(sourceBitmap, matrix, p);
            }
        }
        return newBitmap;
    }

    public boolean isNoteBean() {
        return isNoteBean;
    }

    /**
     * Entering message mode reloads the icon from the preference at once, replacing any drawable
     * set earlier.
     */
    public void setIsNoteBean(boolean isNoteBean) {
        this.isNoteBean = isNoteBean;
        setNoteNewBitmap();
        postInvalidate();
    }

    private void setNoteNewBitmap(){
        // A missing preference reads as false and gives the plain icon.
        if(PreferencesUtils.getBoolean(getContext(), "isNewmessage", false)){
            setImageDrawable(getResources().getDrawable(R.drawable.menu_03_03_notice));
            mBitmap = (((BitmapDrawable) getDrawable()).getBitmap());
        }else {
            setImageDrawable(getResources().getDrawable(R.drawable.menu_03_03));
            mBitmap = (((BitmapDrawable) getDrawable()).getBitmap());
        }
    }
}
