/* Stand-in for the Caldroid calendar library's CaldroidGridAdapter (roomorama; the modified copy with HashMap
 * data the app was written against is not served): the dates of one month's grid, six weeks from the Sunday on
 * or before the 1st, with the selection (from CaldroidFragment.getCaldroidData()), today and the extra data a
 * subclass draws its cells with; getView is the subclass's (the app's CaldroidSampleCustomAdapter). */
package com.roomorama.caldroid;

import android.content.Context;
import android.widget.BaseAdapter;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public abstract class CaldroidGridAdapter extends BaseAdapter {

    protected Context context;
    protected ArrayList<DateTime> datetimeList;
    /** 1-12 */
    protected int month;
    /** 可选日期范围和禁用日期：没有调用方设置它们，保持 null（不限制） */
    protected DateTime minDateTime;
    protected DateTime maxDateTime;
    protected ArrayList<DateTime> disableDates;
    protected ArrayList<DateTime> selectedDates;
    protected HashMap<String, Object> extraData;
    private final DateTime today;

    @SuppressWarnings("unchecked")
    public CaldroidGridAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData,
                               HashMap<String, Object> extraData) {
        this.context = context;
        this.month = month;
        this.extraData = extraData;
        this.today = DateTime.today(TimeZone.getDefault());
        selectedDates = (ArrayList<DateTime>) caldroidData.get(CaldroidFragment.SELECTED_DATES);

        // 从 1 号所在周的星期日开始，共六周 42 天
        DateTime first = DateTime.forDateOnly(year, month, 1);
        DateTime start = first.minusDays(first.getWeekDay() - 1);
        datetimeList = new ArrayList<DateTime>();
        for (int i = 0; i < 42; i++) {
            datetimeList.add(start.plusDays(i));
        }
    }

    public DateTime getToday() {
        return today;
    }

    @Override
    public int getCount() {
        return datetimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return datetimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
