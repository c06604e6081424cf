/* Stand-in for the Caldroid calendar library's CaldroidFragment (roomorama). The app was written against a
 * modified copy (HashMap data, a `calendarheader` header field) that no registry serves, so this is a small
 * working month calendar with the members the app calls: a header (month title, previous / next buttons),
 * a weekday row and a 7-column, six-week day grid from the subclass's getNewDatesGridAdapter(month, year),
 * the selection and per-date colours handed to that adapter, swipe to change month, and the CaldroidListener
 * calls. Arguments: "month" (1-12), "year"; six weeks and swipe are always on (the app's other arguments ask
 * for them), and no date is ever disabled. */
package com.roomorama.caldroid;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public abstract class CaldroidFragment extends Fragment {

    /** 禁用日期的文字颜色（颜色值） */
    public static int disabledTextColor = Color.GRAY;
    /** 禁用日期的背景资源；-1 表示用自带的 disable_cell */
    public static int disabledBackgroundDrawable = -1;

    // getCaldroidData() 的键（CaldroidGridAdapter 取选中的日期）
    static final String SELECTED_DATES = "selectedDates";
    static final String BACKGROUND_FOR_DATE = "backgroundForDateMap";
    static final String TEXT_COLOR_FOR_DATE = "textColorForDateMap";

    /** 月份标题栏：标题和前后翻页按钮 */
    protected View calendarheader;
    protected HashMap<String, Object> extraData = new HashMap<String, Object>();

    /** 1-12；视图建好（读取参数）之前为 -1 */
    private int month = -1;
    private int year = -1;
    private final ArrayList<DateTime> selectedDates = new ArrayList<DateTime>();
    private final HashMap<DateTime, Integer> backgroundForDateMap = new HashMap<DateTime, Integer>();
    private final HashMap<DateTime, Integer> textColorForDateMap = new HashMap<DateTime, Integer>();
    private CaldroidListener caldroidListener;

    private TextView monthTitleTextView;
    private Button leftArrowButton;
    private GridView dateGridView;

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    /** 日期格的适配器，由子类提供（画格子的是子类的适配器） */
    public abstract CaldroidGridAdapter getNewDatesGridAdapter(int month, int year);

    public HashMap<String, Object> getCaldroidData() {
        // Only three keys are handed to the adapter: the selection and the two per-date maps.
        // Caldroid's data also carries the disabled dates, the minimum and maximum dates, the
        // start day of the week and the six-weeks setting.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(SELECTED_DATES, selectedDates);
        data.put(BACKGROUND_FOR_DATE, backgroundForDateMap);
        data.put(TEXT_COLOR_FOR_DATE, textColorForDateMap);
        return data;
    }

    public HashMap<String, Object> getExtraData() {
        return extraData;
    }

    public void setExtraData(HashMap<String, Object> extraData) {
        this.extraData = extraData;
    }

    public int getMonth() {
        return month;
    }

    public Button getLeftArrowButton() {
        return leftArrowButton;
    }

    /** 加入选中的日期（已选中的保留，先 clearSelectedDates 可只选这一天） */
    public void setSelectedDate(Date date) {
        DateTime dateTime = toDateTime(date);
        if (!selectedDates.contains(dateTime)) {
            selectedDates.add(dateTime);
        }
    }

    public void clearSelectedDates() {
        selectedDates.clear();
    }

    public void setBackgroundResourceForDate(int backgroundRes, Date date) {
        backgroundForDateMap.put(toDateTime(date), backgroundRes);
    }

    public void setTextColorForDate(int textColorRes, Date date) {
        textColorForDateMap.put(toDateTime(date), textColorRes);
    }

    /** 翻到 date 所在的月份；视图建好（读取参数）之前不翻（那时 getMonth() 还是 -1） */
    public void moveToDate(Date date) {
        if (month == -1) {
            return;
        }
        DateTime dateTime = toDateTime(date);
        changeMonth(dateTime.getMonth(), dateTime.getYear());
    }

    public void nextMonth() {
        if (month == 12) {
            changeMonth(1, year + 1);
        } else {
            changeMonth(month + 1, year);
        }
    }

    public void prevMonth() {
        if (month == 1) {
            changeMonth(12, year - 1);
        } else {
            changeMonth(month - 1, year);
        }
    }

    private void changeMonth(int newMonth, int newYear) {
        if (newMonth == month && newYear == year) {
            return;
        }
        month = newMonth;
        year = newYear;
        refreshView();
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    /** 按当前月份、选中日期和 extraData 重画标题和日期格；视图建好之前什么也不做 */
    public void refreshView() {
        if (dateGridView == null) {
            return;
        }
        long firstDay = toDate(DateTime.forDateOnly(year, month, 1)).getTime();
        monthTitleTextView.setText(DateUtils.formatDateTime(dateGridView.getContext(), firstDay,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY));
        dateGridView.setAdapter(getNewDatesGridAdapter(month, year));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.caldroid_fragment, container, false);
        calendarheader = view.findViewById(R.id.caldroid_header);
        monthTitleTextView = (TextView) view.findViewById(R.id.caldroid_month_title);
        leftArrowButton = (Button) view.findViewById(R.id.caldroid_left_arrow);
        leftArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevMonth();
            }
        });
        view.findViewById(R.id.caldroid_right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
        addWeekdayNames((LinearLayout) view.findViewById(R.id.caldroid_weekdays));

        // A single GridView is rebuilt in place for each month. Caldroid pages months through its
        // own ViewPager instead, so swiping there slides between month pages, while here a fling
        // just swaps in the new month's adapter with no animation.
        dateGridView = new GridView(getActivity()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // 高度按所有六行算，不受可用高度限制（原库的日期页也是这样量的）
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        dateGridView.setNumColumns(7);
        dateGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                if (caldroidListener != null) {
                    caldroidListener.onSelectDate(toDate((DateTime) parent.getItemAtPosition(position)), cell);
                }
            }
        });
        final int minSwipe = ViewConfiguration.get(getActivity()).getScaledPagingTouchSlop();
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) < minSwipe || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // 向左滑看下个月，向右滑看上个月
                if (dx < 0) {
                    nextMonth();
                } else {
                    prevMonth();
                }
                return true;
            }
        });
        dateGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        view.addView(dateGridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        refreshView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
    }

    /** 月份只在第一次建视图时取自参数，之后保留翻到的月份 */
    private void readArguments() {
        if (month == -1) {
            // Only "month" and "year" are read. A missing key gives 0 here and a missing argument
            // bundle throws, whereas Caldroid also reads its other settings (start day, swipe, min
            // and max dates) and falls back to the current month.
            month = getArguments().getInt("month");
            year = getArguments().getInt("year");
        }
    }

    /** 星期日开头的星期名称行 */
    private void addWeekdayNames(LinearLayout weekdays) {
        SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        // The row always starts on Sunday, matching the adapter's grid; Caldroid instead honours a
        // start-day-of-week argument for both.
        day.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(getActivity());
            name.setText(format.format(day.getTime()));
            name.setGravity(Gravity.CENTER);
            name.setTextColor(getResources().getColor(R.color.caldroid_gray));
            weekdays.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private static DateTime toDateTime(Date date) {
        return DateTime.forInstant(date.getTime(), TimeZone.getDefault()).truncate(DateTime.Unit.DAY);
    }

    private static Date toDate(DateTime dateTime) {
        return new Date(dateTime.getMilliseconds(TimeZone.getDefault()));
    }
}
