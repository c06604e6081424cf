/*
 * Shows a date picker popup at the bottom of the screen and returns the confirmed date as
 * "yyyy-MM-dd" text and as a Date through DateTimeDialog.DateTimeChange. The layout is inflated in
 * the constructor. The window, the button listeners and the picker's starting date are set up only
 * on the first showPopup call. So setCurrentDay must be called before the first showPopup to
 * affect the picker; later calls simply re-show the same window.
 */
package com.elretia.jinan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.elretia.jinan.R;
import com.inspur.commmonlibrary.widget.DateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择时间
 */
public class DatePopupWindow {

    private PopupWindow popupWindow;// 时间popwindow
    private View layoutView;// 时间选择的控件
    private View parentView;
    private DatePicker datePickerView;
    private Context context;
    private Date currentDay;
    private DateTimeDialog.DateTimeChange dateTimeChange;
    public DatePopupWindow(Context context,View parentView,DateTimeDialog.DateTimeChange dateTimeChange) {
        this.context = context;
        this.dateTimeChange = dateTimeChange;
        this.parentView = parentView;
        // Inflated without a parent, so the root's size comes from the PopupWindow dimensions
        // given below.
        layoutView = LayoutInflater.from(context).inflate(R.layout.date_layout, null);
    }

    /**
     *  设置初始化时间
     * @param currentDay 时间
     */
    public void setCurrentDay(Date currentDay){
        // Read only while the window is first built; if it is null the picker starts at its own
        // default date.
        this.currentDay = currentDay;
    }

    /**
     * 显示时间面板
     */
    public void showPopup(){
        if (popupWindow == null) {
            popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            Drawable drawableBg = context.getResources().getDrawable(R.drawable.popupbg);
            popupWindow.setBackgroundDrawable(drawableBg);// 点击空白处时，隐藏掉pop窗口
            Button btn_sure = (Button) layoutView.findViewById(R.id.btn_datetime_sure);
            Button btn_cancel = (Button) layoutView.findViewById(R.id.btn_datetime_cancel);
            datePickerView = (DatePicker) layoutView.findViewById(R.id.datepicker);
            if(currentDay!=null ){
                @SuppressWarnings("deprecation")
                int year = currentDay.getYear()+1900;
                @SuppressWarnings("deprecation")
                int moth = currentDay.getMonth();
                @SuppressWarnings("deprecation")
                int day = currentDay.getDate();
                // The listener does nothing; the value is read back from the picker when confirm
                // is pressed.
                datePickerView.init(year, moth, day, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    }
                });
            }


            btn_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int year = datePickerView.getYear();
                    int month = datePickerView.getMonth();
                    int day = datePickerView.getDayOfMonth();
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.set leaves the time of day from getInstance in place, so the Date
                    // passed on carries the current hours and minutes while the string holds only
                    // the date. Example: month index 0 and day 5 format as month "01" and day
                    // "05".
                    calendar.set(year, month, day);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    String resultString = df.format(calendar.getTime());
                    if(dateTimeChange!=null){
                        // A null listener skips the callback, but the window still closes.
                        dateTimeChange.onDateTimeChange(resultString,calendar.getTime());
                    }
                    popupWindow.dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

        // Anchored to the bottom of the parent's window with no offset.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }
}
