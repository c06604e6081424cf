/* Stand-in for the Caldroid calendar library's CaldroidGridAdapter (roomorama; the modified copy with HashMap
 * data the app was written against is not served): the day cells of one month, 6 weeks from the Sunday on or
 * before the 1st (or only the weeks the month needs), drawn with the selection, disabled dates and per-date
 * colours that CaldroidFragment.getCaldroidData() hands over. */
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class CaldroidGridAdapter extends BaseAdapter {

    protected Context context;
    protected ArrayList<DateTime> datetimeList;
    /** 1-12 */
    protected int month;
    protected int year;
    /** 可选日期范围和禁用日期：没有调用方设置它们，保持 null（不限制） */
    protected DateTime minDateTime;
    protected DateTime maxDateTime;
    protected ArrayList<DateTime> disableDates;
    protected ArrayList<DateTime> selectedDates;
    protected HashMap<String, Object> caldroidData;
    protected HashMap<String, Object> extraData;
    protected HashMap<DateTime, Integer> backgroundForDateMap;
    protected HashMap<DateTime, Integer> textColorForDateMap;
    private final DateTime today;

    @SuppressWarnings("unchecked")
    public CaldroidGridAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData,
                               HashMap<String, Object> extraData) {
        this.context = context;
        this.month = month;
        this.year = year;
        this.caldroidData = caldroidData;
        this.extraData = extraData;
        this.today = DateTime.today(TimeZone.getDefault());

        selectedDates = (ArrayList<DateTime>) caldroidData.get(CaldroidFragment.SELECTED_DATES);
        backgroundForDateMap = (HashMap<DateTime, Integer>) caldroidData.get(CaldroidFragment.BACKGROUND_FOR_DATE);
        textColorForDateMap = (HashMap<DateTime, Integer>) caldroidData.get(CaldroidFragment.TEXT_COLOR_FOR_DATE);
        boolean sixWeeks = Boolean.TRUE.equals(caldroidData.get(CaldroidFragment.SIX_WEEKS_IN_CALENDAR));
        datetimeList = monthDates(month, year, sixWeeks);
    }

    /** 从 1 号所在周的星期日开始，到最后一周的星期六（sixWeeks 时总是 42 天） */
    private static ArrayList<DateTime> monthDates(int month, int year, boolean sixWeeks) {
        DateTime first = DateTime.forDateOnly(year, month, 1);
        DateTime start = first.minusDays(first.getWeekDay() - 1);
        int days = start.numDaysFrom(first) + first.getNumDaysInMonth();
        int weeks = sixWeeks ? 6 : (days + 6) / 7;
        ArrayList<DateTime> dates = new ArrayList<DateTime>();
        for (int i = 0; i < weeks * 7; i++) {
            dates.add(start.plusDays(i));
        }
        return dates;
    }

    public DateTime getToday() {
        return today;
    }

    /** 早于最小日期、晚于最大日期或在禁用列表中 */
    public boolean isDisabled(DateTime dateTime) {
        return (minDateTime != null && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.contains(dateTime));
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = (TextView) LayoutInflater.from(context).inflate(R.layout.caldroid_cell, parent, false);
        }
        DateTime dateTime = datetimeList.get(position);
        cell.setText(String.valueOf(dateTime.getDay()));
        cell.setTypeface(null, dateTime.equals(today) ? Typeface.BOLD : Typeface.NORMAL);

        int textColor = context.getResources().getColor(
                dateTime.getMonth() == month ? R.color.caldroid_black : R.color.caldroid_gray);
        cell.setBackgroundResource(R.color.caldroid_white);
        if (isDisabled(dateTime)) {
            textColor = CaldroidFragment.disabledTextColor;
            cell.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable == -1
                    ? R.drawable.disable_cell : CaldroidFragment.disabledBackgroundDrawable);
        } else if (selectedDates != null && selectedDates.contains(dateTime)) {
            cell.setBackgroundResource(R.color.caldroid_sky_blue);
        }
        if (backgroundForDateMap != null && backgroundForDateMap.containsKey(dateTime)) {
            cell.setBackgroundResource(backgroundForDateMap.get(dateTime));
        }
        if (textColorForDateMap != null && textColorForDateMap.containsKey(dateTime)) {
            textColor = context.getResources().getColor(textColorForDateMap.get(dateTime));
        }
        cell.setTextColor(textColor);
        return cell;
    }
}
