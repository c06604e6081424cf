/*
 * Shows a calendar grid, built by MyViewFlipper, as the header of a ListView whose rows are the
 * selected day's journeys from CalendarXingChengAdapter. A footer that opens AddJourneyActivity is
 * shown only when the list is empty. Grid clicks arrive through gridViewCalanderClick, which
 * refreshes the list and stores the clicked day both as a string and as a DateMode in static
 * fields. onResume reloads the list from that stored state, and getCurrentSelected parses the
 * string back into a Date.
 */
package com.elretia.jinan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elretia.commonlibrary.ActionbarParentActivity;
import com.elretia.jinan.R;
import com.elretia.jinan._interface.IGetCurrentDay;
import com.elretia.jinan.activity.AddJourneyActivity;
import com.elretia.jinan.adapter.CalendarXingChengAdapter;
import com.elretia.jinan.bean.DateMode;
import com.elretia.jinan.view.MyViewFlipper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarMFragment_old extends ParentFragment implements IGetCurrentDay {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private MyViewFlipper myViewFlipper;
    private ListView list_item;
    /**
     * Static and empty until a date is clicked; it then holds DateMode.toString(), which
     * getCurrentSelected parses with the pattern yyyy-MM-d.
     */
    private static String currentDay = "";
    private View list_header;

    /**
     * Last clicked day, kept so that onResume can reload that day's journeys.
     */
    private static DateMode currentDateMode = null;
    private TextView scheduleLunarDayView;
    private View list_footer;

    public CalendarMFragment_old() {
    }

    public static CalendarMFragment_old newInstance(String param1, String param2) {
        CalendarMFragment_old fragment = new CalendarMFragment_old();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the cached view, detaching it from its old parent because a View can have only
        // one parent.
        if (parentView != null) {
            ViewGroup parent = (ViewGroup) parentView.getParent();
            if (parent != null) {
                parent.removeView(parentView);
            }
        } else {
            parentView = inflater.inflate(R.layout.fragment_days_manager_old, container, false);
            list_item = (ListView) parentView.findViewById(R.id.list_item);
            list_header = LayoutInflater.from(getActivity()).inflate(R.layout.calendar_header, null);
            list_footer = parentView.findViewById(R.id.footer);
            list_footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(mContext, AddJourneyActivity.class);
                    if(currentDay!=null){
                        // Here the extra is the Date object itself rather than milliseconds.
                        intent.putExtra("currentDay",getCurrentSelected());
                    }
                    ((ActionbarParentActivity)getActivity()).startActivityAnim(intent);
                }
            });
            myViewFlipper = (MyViewFlipper) list_header.findViewById(R.id.flipper);
            scheduleLunarDayView = (TextView) list_header.findViewById(R.id.scheduleLunarDay);
            myViewFlipper.setHeadview(list_header);
            myViewFlipper.setGridViewCalanderClick(gridViewCalanderClick);
            myViewFlipper.notifyRefresh();
            // Adding a header makes the ListView wrap any later adapter in a
            // HeaderViewListAdapter, which is why both the click handler and onResume cast
            // getAdapter to that type. Passing false makes the header unselectable.
            list_item.addHeaderView(list_header, null, false);
            myViewFlipper.setChildTouchListener(list_item);
        }
        return parentView;
    }

    private MyViewFlipper.GridViewCalanderClick gridViewCalanderClick = new MyViewFlipper.GridViewCalanderClick() {
        @Override
        @SuppressLint("StringFormatMatches")
        public void onItemClick(DateMode dateMode) {
            ListAdapter adapter = list_item.getAdapter();
            // On the first click with no adapter, the list is built from currentDay as it stood
            // before this click, because currentDay is updated only further down. Later clicks
            // push the clicked DateMode into the wrapped adapter.
            if (adapter == null) {
                adapter = new CalendarXingChengAdapter(mContext,currentDay);
                list_item.setAdapter(adapter);
                // Zero rows show the add footer and any other count hides it; getCount cannot be
                // negative, so the else-if covers every remaining case.
                if(adapter.getCount()==0){
                    list_footer.setVisibility(View.VISIBLE);
                }else if(adapter.getCount()>0){
                    list_footer.setVisibility(View.GONE);
                }
            } else {
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) list_item.getAdapter();
                CalendarXingChengAdapter xingChengAdapter = (CalendarXingChengAdapter) headerViewListAdapter.getWrappedAdapter();
                xingChengAdapter.updateData(dateMode);
                if(xingChengAdapter.getCount()==0){
                    list_footer.setVisibility(View.VISIBLE);
                }else if(xingChengAdapter.getCount()>0){
                    list_footer.setVisibility(View.GONE);
                }
            }
            if (dateMode != null) {
                currentDay = dateMode.toString();
                currentDateMode=dateMode;
                // Formats the lunar year and lunar day of the clicked date into the header text.
                scheduleLunarDayView.setText(String.format(getActivity().getString(R.string.scheduleLunarDay), dateMode.nongliYear,
                        dateMode.scheduleLunarDay));
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // list_item is null before the first onCreateView. With no date clicked yet the adapter
        // refreshes to today; otherwise it reloads the stored DateMode.
        if(list_item!=null){
            if(list_item.getAdapter()!=null){
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)list_item.getAdapter();
                CalendarXingChengAdapter xingChengAdapter = (CalendarXingChengAdapter) headerViewListAdapter.getWrappedAdapter();
                if(currentDateMode==null){
                    xingChengAdapter.setRefreshToday();
                }else{
                    xingChengAdapter.updateData(currentDateMode);
                }
                if(xingChengAdapter.getCount()==0){
                    list_footer.setVisibility(View.VISIBLE);
                }else if(xingChengAdapter.getCount()>0){
                    list_footer.setVisibility(View.GONE);
                }

            }else{
                // With no adapter yet, one is built from currentDay, which is empty before any
                // click, and the footer is set from its count before it is attached.
                CalendarXingChengAdapter xingChengAdapter=new CalendarXingChengAdapter(mContext,currentDay);
                if(xingChengAdapter.getCount()==0){
                    list_footer.setVisibility(View.VISIBLE);
                }else if(xingChengAdapter.getCount()>0){
                    list_footer.setVisibility(View.GONE);
                }
                list_item.setAdapter(xingChengAdapter);
            }
            // Redraws only the grid, so markers follow any data changed while paused.
            myViewFlipper.notifyOnlyGridViewRefresh();

        }
    }

    @Override
    public Date getCurrentSelected() {

        Date date;
        if (currentDay == null || currentDay.length() == 0) {
            date = new Date();
        } else {
            try {
                // The single d accepts one- or two-digit days, e.g. 2024-05-7 and 2024-05-17. Text
                // that does not parse falls back to the current moment.
                date = new SimpleDateFormat("yyyy-MM-d").parse(currentDay);
            } catch (ParseException e) {
                date = new Date();
                e.printStackTrace();
            }
        }

        return date;
    }
}
