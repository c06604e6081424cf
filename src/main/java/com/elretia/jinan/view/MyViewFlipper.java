/*
 * Shows one month as a 42-cell grid of Gregorian day plus lunar text, in a ViewFlipper holding a
 * single GridView. fillGrid rebuilds the cells and journey marks from shownMonth each time it
 * runs. flip moves shownMonth, refills the grid and then selects a day; select records
 * selectedDay, redraws the highlight and tells the listener. A GestureDetector, fed from
 * dispatchTouchEvent and optionally from a host ListView, turns horizontal flings into month
 * changes.
 */
package com.elretia.jinan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elretia.jinan.R;
import com.elretia.jinan.bean.DateMode;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.calendar.LunarCalendar;
import com.elretia.jinan.dao.JourneyBeanDao;
import com.elretia.jinan.util.L_TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 旧版日历：一页一个月的格子（公历日 + 农历），左右滑动翻月，点击某天回调 GridViewCalanderClick。
 */
public class MyViewFlipper extends ViewFlipper {

    public interface GridViewCalanderClick {
        void onItemClick(DateMode dateMode);
    }

    /**
     * Minimum horizontal travel, in pixels, between the down and up events for a fling to change
     * the month.
     */
    private static final int FLING_MIN_DISTANCE = 80;

    private GridViewCalanderClick gridViewCalanderClick;
    /** 日历所在的列表头 */
    private View headview;
    private GestureDetector gestureDetector;
    /**
     * Shared by every cell in fillGrid; its lunar month field is read right after each
     * getLunarDate call.
     */
    private LunarCalendar lunarCalendar = new LunarCalendar();
    private GridView grid;
    /** 当前显示月份的 1 号 */
    private Calendar shownMonth = Calendar.getInstance();
    /** 选中那天的 DateMode.toString() */
    private String selectedDay;

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // dayOfShownMonth and fillGrid rely on this staying on day 1, because DAY_OF_WEEK then
        // gives the weekday of the month's first day.
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
        // bits store the mode.
        grid = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // 放在 ListView 头部时高度不受限，要按全部 6 行展开
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DateMode dateMode = (DateMode) parent.getItemAtPosition(position);
                // scheduleMonth is 1-based and Calendar.MONTH is 0-based, hence the + 1; a cell
                // from another month in the first row (positions 0 to 6) is from the previous
                // month, and any other is from the next.
                if (dateMode.scheduleMonth == shownMonth.get(Calendar.MONTH) + 1) {
                    select(dateMode);
                } else {
                    // 点了上/下个月的日子，翻过去再选中
                    flip(position < 7 ? -1 : 1, dateMode);
                }
            }
        });
        addView(grid);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Needs more than 80 px of sideways travel, and more sideways than vertical
                // travel, so vertical list scrolling is not taken as a month change.
                if (Math.abs(dx) > FLING_MIN_DISTANCE && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
                    // 向左滑看下个月，向右滑看上个月
                    flip(dx < 0 ? 1 : -1, null);
                    return true;
                }
                return false;
            }
        });
    }

    public void setHeadview(View headview) {
        this.headview = headview;
    }

    public void setGridViewCalanderClick(GridViewCalanderClick gridViewCalanderClick) {
        this.gridViewCalanderClick = gridViewCalanderClick;
    }

    /**
     * 回到本月并选中今天
     */
    public void notifyRefresh() {
        Calendar today = Calendar.getInstance();
        shownMonth = (Calendar) today.clone();
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        fillGrid();
        // The grid is refilled first because dayOfShownMonth reads the new adapter.
        select(dayOfShownMonth(today.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * 只刷新当前月的格子（行程标记），显示的月份和选中的那天不变
     */
    public void notifyOnlyGridViewRefresh() {
        // Rebuilds all 42 cells and queries the database again; selectedDay is kept as text, so
        // the same day stays highlighted.
        fillGrid();
    }

    /**
     * 日历放在列表头里时，列表本身处理的触摸也交给翻月手势；日历头滚出屏幕后不再翻月
     */
    public void setChildTouchListener(ListView listView) {
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (headview != null && headview.getParent() != null) {
                    gestureDetector.onTouchEvent(event);
                }
                // Returning false leaves the event to the ListView, so its scrolling and clicks
                // still work while flings are watched.
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first, and the event still goes on to the grid so cell
        // clicks keep working.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 翻 step 个月；select 为 null 时选中那个月的 1 号
     */
    private void flip(int step, DateMode select) {
        shownMonth.add(Calendar.MONTH, step);
        fillGrid();
        // A DateMode taken from the old grid is passed on as is; it is matched to the new cells
        // only by its toString text.
        select(select != null ? select : dayOfShownMonth(1));
    }

    private void select(DateMode dateMode) {
        // Stored as text so it survives fillGrid creating new DateMode objects; notifying the
        // adapter redraws the highlighted background.
        selectedDay = dateMode.toString();
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        if (gridViewCalanderClick != null) {
            gridViewCalanderClick.onItemClick(dateMode);
        }
    }

    /** 显示的月份里第 day 天的格子 */
    private DateMode dayOfShownMonth(int day) {
        // The cell index is the 1st's weekday offset from Sunday plus day - 1; if the 1st is a
        // Wednesday the offset is 3, so day 1 is cell 3 and day 10 is cell 12.
        return (DateMode) grid.getAdapter().getItem(shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1);
    }

    /**
     * 6 周 42 格，从 1 号所在那周的星期日开始
     */
    private void fillGrid() {
        Calendar day = (Calendar) shownMonth.clone();
        // Steps back to the Sunday on or before the 1st; a month that starts on a Sunday begins at
        // its own 1st.
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        Date from = day.getTime();
        List<DateMode> days = new ArrayList<DateMode>();
        for (int i = 0; i < 42; i++) {
            DateMode dateMode = new DateMode();
            dateMode.scheduleYear = day.get(Calendar.YEAR);
            dateMode.scheduleMonth = day.get(Calendar.MONTH) + 1;
            dateMode.scheduleDay = day.get(Calendar.DAY_OF_MONTH);
            // With isDay false, each lunar month's first day shows the month name; the next
            // statement reads getLunarMonth before its second call, so both parts describe this
            // same day.
            dateMode.scheduleLunarDay = lunarCalendar.getLunarDate(dateMode.scheduleYear, dateMode.scheduleMonth,
                    dateMode.scheduleDay, false);
            // 农历月日，如"正月初一"，旧日历页把它填进 scheduleLunarDay 字符串
            dateMode.nongliYear = lunarCalendar.getLunarMonth()
                    + lunarCalendar.getLunarDate(dateMode.scheduleYear, dateMode.scheduleMonth, dateMode.scheduleDay, true);
            days.add(dateMode);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // After 42 steps, day is the midnight after the last cell, so one second less ends the
        // query at 23:59:59 of the last cell's day.
        Date to = new Date(day.getTimeInMillis() - 1000);
        // 这 42 天里有行程的日子
        Set<String> journeyDays = new HashSet<String>();
        List<JourneyBean> journeys = JourneyBeanDao.getInstance(getContext()).queryMonthJourneyByConditons(from, to);
        if (journeys != null) {
            Calendar start = Calendar.getInstance();
            for (JourneyBean bean : journeys) {
                start.setTime(L_TimeUtil.getSecondToDate(bean.getStart_time()));
                // The key is year-month-day with no zero padding; a mark shows only where
                // DateMode.toString() gives the same text.
                journeyDays.add(start.get(Calendar.YEAR) + "-" + (start.get(Calendar.MONTH) + 1) + "-" + start.get(Calendar.DAY_OF_MONTH));
            }
        }
        // A new adapter on every fill, so the grid redraws every cell and dayOfShownMonth indexes
        // the new list.
        grid.setAdapter(new MonthAdapter(days, journeyDays));
    }

    private class MonthAdapter extends BaseAdapter {
        private List<DateMode> days;
        private Set<String> journeyDays;

        MonthAdapter(List<DateMode> days, Set<String> journeyDays) {
            this.days = days;
            this.journeyDays = journeyDays;
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setLines(2);
                cell.setPadding(0, 8, 0, 8);
            }
            DateMode dateMode = days.get(position);
            String key = dateMode.toString();
            cell.setText(dateMode.scheduleDay + "\n" + dateMode.scheduleLunarDay);
            // Days of the shown month are black; the leading and trailing days from neighbouring
            // months are grey.
            cell.setTextColor(dateMode.scheduleMonth == shownMonth.get(Calendar.MONTH) + 1 ? Color.BLACK : Color.GRAY);
            if (key.equals(selectedDay)) {
                cell.setBackgroundResource(R.drawable.cal_selected);
            } else {
                cell.setBackgroundColor(Color.TRANSPARENT);
            }
            // 有行程的日子下面画一个圆点，没有的放同样大小的透明点，保持格子高度一致
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.setIntrinsicWidth(10);
            dot.setIntrinsicHeight(10);
            dot.getPaint().setColor(journeyDays.contains(key) ? getResources().getColor(R.color.headbg) : Color.TRANSPARENT);
            // setCompoundDrawables needs explicit bounds, unlike its WithIntrinsicBounds variant,
            // so the 10 x 10 size is set here as well.
            dot.setBounds(0, 0, 10, 10);
            cell.setCompoundDrawables(null, null, null, dot);
            return cell;
        }
    }
}
