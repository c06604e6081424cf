/*
 * Shows a drop-down list of saved login user names under an anchor view. On a pick it looks up
 * that user's stored password through LoginUserPsdDao and hands both to the callback. The list and
 * window are built on the first showPopupWindow call. The adapter queries all user names once in
 * its constructor, so names saved later do not appear in this instance. Every selection closes the
 * window, whether or not a password was found.
 */
package com.elretia.jinan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretia.jinan.R;
import com.elretia.jinan.dao.LoginUserPsdDao;

import java.util.ArrayList;

/**
 * 显示登录账户
 */
public class LoginEditViewPopup {

    private PopupWindow popupWindow;
    private View archParentView;
    private  AddJourneyTypeChoose addJourneyTypeChoose;
    private Context context;
    /**
     * Fetched once in the constructor and shared by the click handler and the adapter.
     */
    private LoginUserPsdDao loginUserPsdDao;


    public LoginEditViewPopup(View archParentView,AddJourneyTypeChoose addJourneyTypeChoose,Context context) {
        this.archParentView = archParentView;
        this.addJourneyTypeChoose = addJourneyTypeChoose;
        this.context = context;
        loginUserPsdDao =  LoginUserPsdDao.getInstance(context);
    }

    /**
     * 显示相关个捧在控件下方
     */
    public void showPopupWindow() {

        if (popupWindow == null) {
            ListView listView = new ListView(context);
            listView.setAdapter(new GridViewAdapter(context));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GridViewAdapter gridViewAdapter = (GridViewAdapter) parent.getAdapter();
                    String username = (String) gridViewAdapter.getItem(position);
                    // The callback fires only when a receiver exists and the DAO returns a
                    // non-null password for the name.
                    if(addJourneyTypeChoose!=null && loginUserPsdDao!= null){
                        String psd = loginUserPsdDao.queryPasswordByUserName(username);
                        if(psd!=null){
                            addJourneyTypeChoose.chooseItemType(psd,username);
                        }

                    }
                    popupWindow.dismiss();
                }
            });
            // The width is the anchor's width at the first show; it is 0 if the anchor has not
            // been laid out yet, and later shows do not update it.
            popupWindow = new PopupWindow(listView, archParentView.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
        }
        // An opaque white background, applied again before each show.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.showAsDropDown(archParentView);
    }

    /**
     * 显示登录账户
     */
    class GridViewAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> userNames;
        public  GridViewAdapter(Context contexT){
            context = contexT;
            // The cast requires the DAO's list to be an ArrayList; a null result is allowed and
            // shows as an empty list.
            userNames = (ArrayList<String>) loginUserPsdDao.queryAllUserName();
        }
        @Override
        public int getCount() {
            // A null list counts as zero rows, so getItem and getView are never called with a
            // position.
            return  userNames==null?0: userNames.size();
        }

        @Override
        public Object getItem(int position) {
            return userNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the platform's one-line drop-down item layout with each row's height fixed to
            // the forty dimension; convertView is not used.
            View dropView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line,null);
            TextView textView = (TextView) dropView.findViewById(android.R.id.text1);
            textView.setText(userNames.get(position));
            dropView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)context.getResources().getDimension(R.dimen.forty)));
            return dropView;
        }
    }

    /**
     * 选中item以后回调处理
     */
    public interface AddJourneyTypeChoose{
        /**
         * Receives the stored password first and the user name second.
         */
        public void chooseItemType(String psd,String username);
    }
}
