/*
 * Builds the date and time picker views once per instance and reuses them. Each init call loads a
 * starting time, wraps the views in a new PopupWindow, wires the buttons and shows the popup.
 * Confirm reads both pickers to the minute, formats the result with the pattern and writes it into
 * the target field. It then calls the optional listener and dismisses. The listener is read only
 * when confirm is pressed, so setOnDateTimeChanged works before or after init.
 */
package com.inspur.commmonlibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.elretia.jinan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期和时间，确定后按 pattern 格式写入 EditText 并回调 DateTimeChange
 */
public class DateTimeDialog {

    private PopupWindow popupWindow;// 日期时间popwindow
    private View layoutView;// 日期时间选择的控件
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Context context;
    /**
     * A SimpleDateFormat pattern applied to the confirmed time.
     */
    private String pattern;
    /**
     * Replaced on each init, so confirm writes into the field from the latest call.
     */
    private EditText target;
    private DateTimeChange dateTimeChange;

    public DateTimeDialog(Context context, String pattern) {
        this.context = context;
        this.pattern = pattern;
        layoutView = LayoutInflater.from(context).inflate(R.layout.date_time_dialog, null);
        datePicker = (DatePicker) layoutView.findViewById(R.id.date_time_dialog_date);
        timePicker = (TimePicker) layoutView.findViewById(R.id.date_time_dialog_time);
        // 24-hour mode, so the hour read back is 0 to 23 with no AM/PM step.
        timePicker.setIs24HourView(true);
    }

    /**
     * 设置初始时间并显示面板
     * @param initial 初始时间，为 null 时取当前时间
     * @param target  确定后写入格式化时间的输入框
     * @param anchor  面板显示在它所在窗口的底部
     */
    @SuppressWarnings("deprecation")
    public void init(Date initial, EditText target, View anchor) {
        this.target = target;
        // Starts from now, so a null initial shows the current date and time.
        Calendar calendar = Calendar.getInstance();
        if (initial != null) {
            calendar.setTime(initial);
        }
        // Calendar months are 0-based, as DatePicker expects; March, for example, is 2.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        // A new PopupWindow is built on each call, around the same picker views.
        popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        Drawable drawableBg = context.getResources().getDrawable(R.drawable.popupbg);
        popupWindow.setBackgroundDrawable(drawableBg);// 点击空白处时，隐藏掉pop窗口
        Button btn_sure = (Button) layoutView.findViewById(R.id.date_time_dialog_sure);
        Button btn_cancel = (Button) layoutView.findViewById(R.id.date_time_dialog_cancel);
        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 让正在输入的数字生效
                datePicker.clearFocus();
                timePicker.clearFocus();
                Calendar calendar = Calendar.getInstance();
                // The time is set to the minute, and seconds and milliseconds are zeroed. For
                // example, picking 14:30 gives 14:30:00.000.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date date = calendar.getTime();
                // A new formatter is made each time, with the constructor's pattern and the
                // default locale.
                String resultString = new SimpleDateFormat(pattern).format(date);
                DateTimeDialog.this.target.setText(resultString);
                // The listener is optional; the text field is updated either way.
                if (dateTimeChange != null) {
                    dateTimeChange.onDateTimeChange(resultString, date);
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
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * May be null to remove the callback.
     */
    public void setOnDateTimeChanged(DateTimeChange dateTimeChange) {
        this.dateTimeChange = dateTimeChange;
    }

    /**
     * 确定时回调：格式化后的文字和对应的时间
     */
    public interface DateTimeChange {
        void onDateTimeChange(String formatted, Date date);
    }
}
