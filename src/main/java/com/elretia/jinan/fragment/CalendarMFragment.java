/*
 * Shows a swipeable month calendar with journey markers and, below it, the journeys of the
 * selected day with that day's lunar date. The selected date lives in the static currentDay. Every
 * selection path ends in setNongli, which rewrites the lunar text and rebuilds the day list:
 * tapping a date, changing month, the today button and onResume. Month changes and onResume also
 * call getEveryMonthJourney, which loads that month's journeys from JourneyBeanDao into the
 * calendar's extra data. The root view is inflated once and reused on later onCreateView calls.
 */
package com.elretia.jinan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretia.commonlibrary.ActionbarParentActivity;
import com.elretia.jinan.R;
import com.elretia.jinan._interface.IGetCurrentDay;
import com.elretia.jinan.activity.AddJourneyActivity;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.bean.MonthJourneyMode;
import com.elretia.jinan.calendar.CaldroidSampleCustomFragment;
import com.elretia.jinan.calendar.CalendarXingChengList;
import com.elretia.jinan.calendar.LunarCalendar;
import com.elretia.jinan.dao.JourneyBeanDao;
import com.elretia.jinan.util.L_TimeUtil;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarMFragment extends ParentFragment implements IGetCurrentDay {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private CaldroidFragment caldroidFragment;
    private LinearLayout list_item;
    private TextView scheduleLunarDay;
    private View footer_view;
    private ImageView img_today;
    private boolean undo = false;
    private LunarCalendar lunarCalendar = null;
    /**
     * Static, so the selected day survives recreation of this fragment and is shared by every
     * instance; it stays null until onResume or a selection sets it.
     */
    private static Date currentDay = null;

    public CalendarMFragment() {
    }

    /**
     * Stores both strings in the arguments Bundle so that onCreate can read them back, including
     * after the system recreates the fragment.
     */
    public static CalendarMFragment newInstance(String param1, String param2) {
        CalendarMFragment fragment = new CalendarMFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    // Highlight the dates one week before and one week after today
    private void setCustomResourceForDates() {
        Calendar cal = Calendar.getInstance();

        // Calendar.add rolls over month and year, so on the 3rd of a month this lands on a day of
        // the previous month.
        cal.add(Calendar.DATE, -7);
        Date blueDate = cal.getTime();
        // A fresh instance makes the +7 count from today rather than from the already shifted
        // date.
        cal = Calendar.getInstance();

        cal.add(Calendar.DATE, 7);
        Date greenDate = cal.getTime();

        if (caldroidFragment != null) {
            caldroidFragment.setBackgroundResourceForDate(R.color.caldroid_sky_blue, blueDate);
            caldroidFragment.setBackgroundResourceForDate(R.color.green, greenDate);
            caldroidFragment.setTextColorForDate(R.color.white, blueDate);
            caldroidFragment.setTextColorForDate(R.color.white, greenDate);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is detached before being returned
        // again. Listeners, children and caldroidFragment are set up only on the first inflation.
        if (parentView != null) {
            ViewGroup parent = (ViewGroup) parentView.getParent();
            if (parent != null) {
                parent.removeView(parentView);
            }
        } else {
            parentView = inflater.inflate(R.layout.fragment_days_manager, container, false);
            list_item = (LinearLayout) parentView.findViewById(R.id.lin_journey_list);
            scheduleLunarDay = (TextView) parentView.findViewById(R.id.scheduleLunarDay);
            img_today= (ImageView) parentView.findViewById(R.id.img_today);
            // Inflated with no parent, so it is not in the layout until showCurrentDayJourney adds
            // it to list_item for a day with no journeys.
            footer_view = LayoutInflater.from(getActivity()).inflate(R.layout.calendar_footer, null);
            footer_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, AddJourneyActivity.class);
                    if (currentDay != null) {
                        // The extra carries the selected day as epoch milliseconds (a long), not
                        // as a Date.
                        intent.putExtra("currentDay", getCurrentSelected().getTime());
                    }
                    ((ActionbarParentActivity) getActivity()).startActivityAnim(intent);
                }
            });
            img_today.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(caldroidFragment!=null){
                        Date date = new Date();
                        // Clearing first leaves exactly one highlighted date, today, while
                        // moveToDate brings its month into view.
                        caldroidFragment.clearSelectedDates();
                        caldroidFragment.setSelectedDate(date);
                        caldroidFragment.moveToDate(date);
                        caldroidFragment.refreshView();
                        currentDay = date;
                        setNongli(date);
                    }
                }
            });
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based but this argument is one-based, e.g. May gives 4 + 1 =
            // 5.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);

            // allow dates in previous/next months
            args.putBoolean("enableClickOnDisabledDates", true);

            caldroidFragment = new CaldroidSampleCustomFragment();
            caldroidFragment.setArguments(args);
            // Selects today before the calendar is attached, so it is highlighted on first
            // display.
            caldroidFragment.setSelectedDate(new Date());
            setCustomResourceForDates();

            // Attach to the activity
            FragmentTransaction t = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            t.replace(R.id.calendar, caldroidFragment);
            // Unlike commit, this does not throw if the activity has already saved its state, but
            // the transaction may then be lost on restore.
            t.commitAllowingStateLoss();
            final CaldroidListener listener = new CaldroidListener() {
                @Override
                public void onSelectDate(Date date, View view) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int selectMonth = calendar.get(Calendar.MONTH) + 1;
                    // With enableClickOnDisabledDates, a tap can land on a greyed day of the
                    // neighbouring month; the one-based month numbers then differ and the calendar
                    // switches to that month.
                    if (caldroidFragment.getMonth() != selectMonth) {
                        caldroidFragment.moveToDate(date);
                    }
                    // Set after moveToDate: its onChangeMonth selects and stores the 1st (or today).
                    currentDay = date;
                    // Clearing before selecting keeps a single highlighted date.
                    caldroidFragment.clearSelectedDates();
                    caldroidFragment.setSelectedDate(date);
                    caldroidFragment.refreshView();
                    setNongli(date);
                }

                @Override
                public void onChangeMonth(int month, int year) {
                    // if user change month get every month data
                    Calendar calendar = Calendar.getInstance();
                    Date date = new Date();
                    calendar.setTime(date);
                    caldroidFragment.clearSelectedDates();
                    // month is one-based here. If the shown month is the real current month, today
                    // is selected; otherwise the 1st is. For example, with today on 15 May 2024,
                    // swiping to June gives month 6, and 6 - 1 = 5 is not May's 4, so 1 June is
                    // selected.
                    if (calendar.get(Calendar.MONTH) == month - 1 && calendar.get(Calendar.YEAR) == year) {
                        caldroidFragment.setSelectedDate(date);
                    } else {
                                // 如果切换月份 默认全部选中第一天
                        calendar.set(Calendar.YEAR, year);
                        // Calendar resolves fields lazily on getTime, so setting the month while
                        // the day is still, say, 31 does not roll over before DATE is set to 1.
                        // The result keeps the current time of day.
                        calendar.set(Calendar.MONTH, month - 1);
                        calendar.set(Calendar.DATE, 1);
                        date = calendar.getTime();
                        caldroidFragment.setSelectedDate(date);
                    }
                    caldroidFragment.refreshView();
                    currentDay = date;
                    setNongli(date);
                    // Markers are reloaded only on month changes and onResume. A date tap in the
                    // same month reuses them.
                    getEveryMonthJourney(date);
                }
                @Override
                public void onLongClickDate(Date date, View view) {
                }
                @Override
                public void onCaldroidViewCreated() {
                    if (caldroidFragment.getLeftArrowButton() != null) {}
                }
            };
            // Setup Caldroid
            if (caldroidFragment != null) {
                caldroidFragment.setCaldroidListener(listener);
            }
        }
        return parentView;
    }
    private void setNongli(Date date) {
        if (lunarCalendar == null) {
            lunarCalendar = new LunarCalendar();
        }
        // Date.getYear counts from 1900 and getMonth is zero-based, hence +1900 and +1. The lunar
        // month is prepended to the lunar day before being formatted into the string resource.
        String lunarday = lunarCalendar.getLunarDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate(), true);
        scheduleLunarDay.setText(String.format(getActivity()
                .getString(R.string.scheduleLunarDay), lunarCalendar.getLunarMonth()+lunarday));
        // Each caller of setNongli therefore also refreshes the journey list for that day.
        showCurrentDayJourney(date);
    }
    /**
     * 获取这个月的行程所有数据
     */
    private void getEveryMonthJourney(Date date){
        JourneyBeanDao dao=JourneyBeanDao.getInstance(mContext);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Spans the whole month of date: getMinimum gives day 1 at 00:00:00, and getActualMaximum
        // gives the month's real last day at 23:59:59, e.g. 29 for February 2024.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.getMinimum(Calendar.DAY_OF_MONTH),
                0,0,0);
        Date startTime = calendar.getTime();
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.getActualMaximum(Calendar.DAY_OF_MONTH),23,59,59);
        Date endTime = calendar.getTime();
        List<JourneyBean> dateTagList= dao.queryMonthJourneyByConditons(startTime, endTime);
        HashMap<String, Object> extraMap = caldroidFragment.getExtraData();
        // The map is cleared in place so that markers from the previously shown month disappear.
        extraMap.clear();
        if(dateTagList!=null){
            for (JourneyBean bean:dateTagList){
                MonthJourneyMode mode=new MonthJourneyMode();
                mode.isSchedu=true;
                mode.city=bean.getCity();
                if(bean.getCat()!=null){
                    // cat is parsed as an integer colour. A non-numeric value throws
                    // NumberFormatException, and a null cat leaves the default colour.
                    mode.color= Integer.parseInt(bean.getCat());
                }
                DateTime dt =L_TimeUtil.getStrintToDateTime(bean.getStart_time());
                // Keyed by the string form of the converted start time, so journeys that give the
                // same key keep only the last one put.
                extraMap.put(String.valueOf(dt), mode);
            }
        }
        caldroidFragment.setExtraData(extraMap);
        caldroidFragment.refreshView();
    }

/**
 * 当前选中这一天的行程
 */
    private void showCurrentDayJourney(Date date) {
        // Clearing first stops repeated calls from stacking rows. It also detaches footer_view so
        // that it can be added again.
        list_item.removeAllViews();
        List<JourneyBean> journeyModes = JourneyBeanDao.getInstance(mContext).getPointDayJourney(date);
        if (journeyModes != null) {
            int size = journeyModes.size();
            if (size > 0) {
                // Used only to build row views by index; each row is followed by a 3-pixel
                // full-width divider.
                CalendarXingChengList list = new CalendarXingChengList(mContext, journeyModes);
                for (int i = 0; i < size; i++) {
                    list_item.addView(list.getView(i));
                    View view = new View(mContext);
                    view.setBackgroundColor(Color.parseColor("#ebebeb"));
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
                    list_item.addView(view);
                }

            } else {
                // A null or empty result shows the footer, whose click opens AddJourneyActivity
                // for the selected day.
                list_item.addView(footer_view);
            }
        } else {
            list_item.addView(footer_view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume the day defaults to today. Later resumes move the calendar back to
        // the stored day, printing but not rethrowing any exception from moveToDate.
        if(currentDay == null) {
            currentDay = new Date();
        } else {

            try {
                caldroidFragment.moveToDate(currentDay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reloading both the month markers and the day list on each resume picks up journeys
        // changed while the fragment was paused.
        getEveryMonthJourney(currentDay);
        setNongli(currentDay);
    }

    @Override
    public Date getCurrentSelected() {
        // Never returns null; it falls back to the current moment when nothing has been selected
        // yet.
        if (currentDay == null) {
            return new Date();
        }
        return currentDay;
    }
}
