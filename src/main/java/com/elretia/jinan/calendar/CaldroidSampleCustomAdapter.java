/*
 * Draws each cell of a Caldroid month grid. A recycled view is reused through a Holder stored as
 * its tag, and its text is reset before the cell is styled. Days outside the shown month turn
 * gray. Days before the minimum, after the maximum or listed in disableDates get the disabled
 * look. Today gets red text and selected days get a selected background. Only when neither the
 * disabled nor the selected branch applied is the background reset to white. For days of the shown
 * month, setMyCustomResources looks up a MonthJourneyMode in extraData by date. It shows a marker
 * row with the city name from CityDao and, for colors 1 to 7, a CircleView painted with
 * LocalConstant.getTypeColor.
 */
package com.elretia.jinan.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.list.db.CityDao;
import com.eltetor.list.main.CityModel;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.MonthJourneyMode;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.jinan.util.LocalConstant;
import com.elretia.jinan.view.CircleView;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.HashMap;

/**
 * Reads grid state kept by CaldroidGridAdapter: context, datetimeList, month, minDateTime,
 * maxDateTime, disableDates, selectedDates and extraData.
 */
public class CaldroidSampleCustomAdapter extends CaldroidGridAdapter {

	public CaldroidSampleCustomAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData, HashMap<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Holder viewHold;
		// A fresh view gets its four child lookups cached in a Holder set as its tag, so a
		// recycled view skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.calendar_item, null);
			viewHold = new Holder();
			viewHold.textView = (TextView) convertView.findViewById(R.id.tvtext);
			viewHold.dotParent = (LinearLayout) convertView.findViewById(R.id.dotParent);
			viewHold.city = (TextView) convertView.findViewById(R.id.city);
			viewHold.circleView = (CircleView) convertView.findViewById(R.id.CircleView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (Holder) convertView.getTag();
		}
		// Start from black and enabled because a recycled view may still hold gray, red or the
		// disabled color, or an adjacent month's disabled state (clickable stays the layout's false).
		viewHold.textView.setTextColor(Color.BLACK);
		viewHold.textView.setEnabled(true);

		// Get dateTime of this cell
		DateTime dateTime = this.datetimeList.get(position);
		Resources resources = context.getResources();

		// Set color of the dates in previous / next month
		if (dateTime.getMonth().intValue() != this.month) {
			viewHold.textView.setTextColor(Color.GRAY);
			viewHold.textView.setClickable(false);
			viewHold.textView.setEnabled(false);
		}

		// These flags stay false when the disabled or selected branch set a background, so the
		// white reset further down runs only when neither did.
		boolean shouldResetDiabledView = false;
		boolean shouldResetSelectedView = false;

		// Customize for disabled dates and date outside min/max dates
		if ((minDateTime != null && dateTime.lt(minDateTime)) || (maxDateTime != null && dateTime.gt(maxDateTime)) || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {

			viewHold.textView.setTextColor(CaldroidFragment.disabledTextColor);
			// A value of -1 means CaldroidFragment has no disabled drawable set, so the local
			// disable_cell drawable is used instead.
			if (CaldroidFragment.disabledBackgroundDrawable == -1) {
				convertView.setBackgroundResource(R.drawable.disable_cell);
			} else {
				convertView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
			}
			if (dateTime.equals(getToday())) {
			}

		} else {
			shouldResetDiabledView = true;
		}

		// Customize for selected dates
		if (dateTime.equals(getToday())) {
			viewHold.textView.setTextColor(Color.RED);
		}
		// getMonth() returns an Integer that is unboxed for this comparison; a selected date shown
		// from an adjacent month keeps its ordinary look.
		if (selectedDates != null && selectedDates.indexOf(dateTime) != -1 && dateTime.getMonth() == month) {
			convertView.setBackgroundResource(R.drawable.cal_selected);

			// Today normally gets red text; on the selected background it is switched back to
			// black.
			if (dateTime.equals(getToday())) {
				viewHold.textView.setTextColor(Color.BLACK);
			}
		} else {
			shouldResetSelectedView = true;
		}

		if (shouldResetDiabledView && shouldResetSelectedView) {
			// Reset cell
			if (dateTime.equals(getToday())) {

				convertView.setBackgroundColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}

		}

		viewHold.textView.setText("" + dateTime.getDay());
		// Set custom color if required
		 viewHold.dotParent.setVisibility(View.GONE);
		if (dateTime.getMonth().intValue() == month) {
			setMyCustomResources(dateTime, viewHold);
		}
		return convertView;
	}

	/**
	 * Fills the marker row from the day's MonthJourneyMode; getView calls it only for days of the
	 * displayed month.
	 */
	protected void setMyCustomResources(DateTime dateTime, Holder hold) {
		if (extraData == null || extraData.size() <= 0) {
			return;
		}
		// The key is a four-digit year, two-digit month and two-digit day joined by dashes, so
		// extraData must be keyed the same way.
		String key = dateTime.format("YYYY-MM-DD");
		MonthJourneyMode dayMode = (MonthJourneyMode) extraData.get(key);
		if (dayMode != null) {
			hold.dotParent.setVisibility(View.VISIBLE);
			// CityDao may return null here; both drawing branches then show an empty city text.
			CityModel cityModel = CityDao.getInstance().getCityName(dayMode.city);
			// Color 0 shows only the city name; colors 1 to 7 also show the circle painted with
			// that color; any other value makes the row visible without touching its children.
			switch (dayMode.color) {
			case 0:
				hold.circleView.setVisibility(View.GONE);
				if (cityModel != null) {
					String text = cityModel.getCity();
					hold.city.setText(text);
					hold.city.setTextColor(Color.BLACK);
					hold.city.setVisibility(View.VISIBLE);
				} else {
					hold.city.setText("");
				}
				break;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				hold.circleView.setVisibility(View.VISIBLE);
				hold.city.setVisibility(View.VISIBLE);
				hold.circleView.setPaintColor(LocalConstant.getTypeColor(dayMode.color));
				if (cityModel != null) {
					String text = cityModel.getCity();
					hold.city.setText(text);
					hold.city.setTextColor(Color.BLACK);
				} else {
					hold.city.setText("");
				}
				break;

			default:
				break;
			}
		} else {
			hold.dotParent.setVisibility(View.GONE);
		}

	}

	/**
	 * Child views of one calendar cell, cached as the view tag so recycled cells reuse them.
	 */
	private class Holder {

		TextView textView;
		LinearLayout dotParent;
		TextView city;
		CircleView circleView;
	}


	/**
	 * An IServiceTask whose updateUI draws the same marker as setMyCustomResources for a stored
	 * day, and also sets the city text size from R.dimen.three; doTask does no work and returns
	 * null.
	 */
	class DuView implements IServiceTask
	{
		Holder holder;
		MonthJourneyMode dayMode;
		DateTime dateTime;
		public DuView(DateTime dateTime,Holder holder,MonthJourneyMode dayMode){
			this.dateTime = dateTime;
			this.holder = holder;
			this.dayMode =dayMode;
		}

		@Override
		public void updateUI(ServiceTask object) {
			String text;
			switch (dayMode.color) {
				case 0:
					holder.circleView.setVisibility(View.GONE);
					// Here the city lookup must succeed, since getCity() is called on the result
					// without a null check.
					text = CityDao.getInstance().getCityName(dayMode.city).getCity();
					holder.city.setText(text);
					holder.city.setTextSize(context.getResources().getDimension(R.dimen.three));
					holder.city.setTextColor(Color.BLACK);
					holder.city.setVisibility(View.VISIBLE);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					holder.circleView.setVisibility(View.VISIBLE);
					holder.city.setVisibility(View.VISIBLE);
					holder.circleView.setPaintColor(LocalConstant.getTypeColor(dayMode.color));
					text = CityDao.getInstance().getCityName(dayMode.city).getCity();
					holder.city.setText(text);
					holder.city.setTextSize(context.getResources().getDimension(R.dimen.three));
					holder.city.setTextColor(Color.BLACK);
					break;
				default:
					break;
			}
		}

		@Override
		public Object doTask() {
			return null;
		}
	}
}
