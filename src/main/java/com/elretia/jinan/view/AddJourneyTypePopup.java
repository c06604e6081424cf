/*
 * Shows a four-column grid of journey type icons in a popup below an anchor view and reports the
 * picked type back. Each cell's name comes from LocalConstant.images and is turned into an asset
 * image at "types/<name>.png". On click the same lookup runs again, so the callback gets the grid
 * position and that type's bitmap. The PopupWindow and grid are built on the first showPopupWindow
 * call and reused by every later call.
 */
package com.elretia.jinan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elretia.commonlibrary.utils.HelperPicture;
import com.elretia.jinan.R;
import com.elretia.jinan.util.LocalConstant;

/**
 * 新行程类型选择框
 */
public class AddJourneyTypePopup {

    private PopupWindow popupWindow;
    private View archParentView;
    /**
     * Receiver of the chosen type; when null, a click only closes the popup.
     */
    private  AddJourneyTypeChoose addJourneyTypeChoose;
    private Context context;


    public AddJourneyTypePopup(View archParentView,AddJourneyTypeChoose addJourneyTypeChoose,Context context) {
        this.archParentView = archParentView;
        this.addJourneyTypeChoose = addJourneyTypeChoose;
        this.context = context;
    }

    /**
     * 显示相关个捧在控件下方
     */
    public void showPopupWindow() {

        // Grid, adapter and window are built once; later calls only re-show the same instance.
        if (popupWindow == null) {
            GridView gridView = new GridView(context);
            gridView.setNumColumns(4);
            gridView.setHorizontalSpacing(20);
            gridView.setVerticalSpacing(20);
            gridView.setAdapter(new GridViewAdapter());
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GridViewAdapter gridViewAdapter = (GridViewAdapter) parent.getAdapter();
                    String type = (String) gridViewAdapter.getItem(position);
                    if(addJourneyTypeChoose!=null){
                        // The bitmap is reloaded from assets by type name rather than taken from
                        // the clicked cell's ImageView.
                        addJourneyTypeChoose.chooseItemType(position,getTypeImage(type));
                    }
                    popupWindow.dismiss();
                }
            });
            // Full width, with a fixed height read from the two_hundred dimension resource.
            popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT,(int)context.getResources().getDimension(R.dimen.two_hundred));
            // Focusable plus outside-touchable lets a tap outside the grid dismiss the window.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
        }
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popupwindow_bg));
        popupWindow.showAsDropDown(archParentView);
    }

    /**
     * For a type name T the asset path is "types/T.png".
     */
    private Bitmap getTypeImage(String type) {
       return HelperPicture.getAssertImage(context,"types/"+type+".png");
    }

    /**
     * 新行程类型选择框
     */
    class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return LocalConstant.images.length;
        }

        @Override
        public Object getItem(int position) {
            return LocalConstant.images[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not used, so each call creates a fresh ImageView and loads its bitmap
            // again; every cell is a square whose side is the seventy dimension.
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(getTypeImage(LocalConstant.images[position]));
            int wh =(int)context.getResources().getDimension(R.dimen.seventy);
            imageView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));
            return imageView;
        }
    }

    /**
     * 选中item以后回调处理
     */
    public interface AddJourneyTypeChoose{
        /**
         * Called with the grid position and the chosen type's bitmap, just before the popup is
         * dismissed.
         */
        public void chooseItemType(int position,Bitmap typeImage);
    }
}
