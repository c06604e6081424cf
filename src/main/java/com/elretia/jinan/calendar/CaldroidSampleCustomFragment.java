/*
 * Caldroid fragment that builds each month grid with CaldroidSampleCustomAdapter and, after every
 * refresh or month step, gives the header a background drawable chosen by the month on screen.
 */
package com.elretia.jinan.calendar;

import com.elretia.jinan.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

public class CaldroidSampleCustomFragment extends CaldroidFragment {

	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		// The fragment's extraData goes to every new adapter, which uses it to draw journey
		// markers per day.
		return new CaldroidSampleCustomAdapter(getActivity(), month, year, getCaldroidData(), extraData);
	}

	@Override
	public void refreshView() {
		super.refreshView();
		setMonthBackground();
	}
	@Override
	public void nextMonth() {
		// super runs first so getMonth() already reports the new month when the header background
		// is chosen; refreshView and prevMonth keep the same order.
		super.nextMonth();
		setMonthBackground();
	}

	@Override
	public void prevMonth() {
		super.prevMonth();
		setMonthBackground();

	}

	/**
	 * Months 1 to 12 map to month_1 through month_12; any other value leaves the header background
	 * as it was.
	 */
	private void setMonthBackground(){
		int month =this.getMonth();
		switch (month) {
			case 1:
				calendarheader.setBackgroundResource(R.drawable.month_1);
				break;
			case 2:
				calendarheader.setBackgroundResource(R.drawable.month_2);
				break;
			case 3:
				calendarheader.setBackgroundResource(R.drawable.month_3);
				break;
			case 4:
				calendarheader.setBackgroundResource(R.drawable.month_4);
				break;
			case 5:
				calendarheader.setBackgroundResource(R.drawable.month_5);
				break;
			case 6:
				calendarheader.setBackgroundResource(R.drawable.month_6);
				break;
			case 7:
				calendarheader.setBackgroundResource(R.drawable.month_7);
				break;
			case 8:
				calendarheader.setBackgroundResource(R.drawable.month_8);
				break;
			case 9:
				calendarheader.setBackgroundResource(R.drawable.month_9);
				break;
			case 10:
				calendarheader.setBackgroundResource(R.drawable.month_10);
				break;
			case 11:
				calendarheader.setBackgroundResource(R.drawable.month_11);
				break;
			case 12:
				calendarheader.setBackgroundResource(R.drawable.month_12);
				break;
		}
	}
}
