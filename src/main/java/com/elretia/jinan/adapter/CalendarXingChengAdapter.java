/*
 * Adapter that lists the journey entries for one day, either today or a day given as a string. The
 * constructor, updateData and setRefreshToday each reload the list from JourneyBeanDao, and the
 * latter two notify the view. getView shows each entry's category icon from assets and a text of
 * city name plus title. Tapping a row opens JournerDetailActivity with that entry's id.
 */
package com.elretia.jinan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.list.db.CityDao;
import com.elretia.commonlibrary.utils.HelperPicture;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.activity.JournerDetailActivity;
import com.elretia.jinan.bean.DateMode;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.dao.JourneyBeanDao;
import com.elretia.jinan.util.LocalConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarXingChengAdapter extends BaseAdapter {

	private List<JourneyBean> journeyModes = new ArrayList<JourneyBean>();
	private Context context;
	private GlobalApplication globalApplication;

	public CalendarXingChengAdapter(Context context, String currentday) {
		this.context = context;
		globalApplication = (GlobalApplication) context.getApplicationContext();
		// A null day loads today directly; any other string goes through stringToDateMode, which
		// also falls back to today when the string is empty or can't be parsed.
		if (currentday == null) {
			journeyModes = JourneyBeanDao.getInstance(context).getTodayJourney();
		} else {
			journeyModes = JourneyBeanDao.getInstance(context).getPointDayJourney(stringToDateMode(currentday));
		}
	}

	/**
	 * Parses the pattern "yyyy-MM-d". A null, empty or unparseable string yields today's date
	 * rather than an error.
	 */
	public DateMode stringToDateMode(String currentday) {
		DateMode dayMode = null;
		if (currentday == null || currentday.length() == 0) {
			dayMode = dateToMode(new Date());
		} else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d");
				Date date = sdf.parse(currentday);
				dayMode = dateToMode(date);
			} catch (ParseException e) {
				e.printStackTrace();
				dayMode = dateToMode(new Date());
			}
		}
		return dayMode;
	}

	private DateMode dateToMode(Date date) {
		DateMode day = new DateMode();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		day.scheduleYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March comes back as 2 and is stored as 3.
		day.scheduleMonth = calendar.get(Calendar.MONTH) + 1;
		day.scheduleDay = calendar.get(Calendar.DAY_OF_MONTH);
		return day;
	}

	@Override
	public int getCount() {
		// Only the count guards a null list; getItem and getView index the list directly.
		return journeyModes == null ? 0 : journeyModes.size();
	}

	@Override
	public Object getItem(int position) {
		return journeyModes.get(position);
	}

	public void updateData(DateMode day) {
		this.journeyModes = JourneyBeanDao.getInstance(context).getPointDayJourney(day);
		notifyDataSetChanged();
	}

	public void setRefreshToday() {
		this.journeyModes = JourneyBeanDao.getInstance(context).getTodayJourney();
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated only when no recycled view is passed in; otherwise the cached
		// Holder is reused to skip findViewById.
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(context).inflate(
					R.layout.journer_list_item, null);
			holder.imageView = (ImageView) view.findViewById(R.id.image_style);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.detailButton = (TextView) view.findViewById(R.id.detail);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		final JourneyBean mode = journeyModes.get(position);
		// set the catgory picture
		int typeImagePosition = Integer.parseInt(mode.getCat());
		if (typeImagePosition == 0) {
			holder.imageView.setVisibility(View.GONE);
			holder.imageView.setImageBitmap(null);
		} else {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageBitmap(getTypeImage(LocalConstant.images[typeImagePosition]));
		}
		CityDao cityDao = CityDao.getInstance();
		// Row text is the city name looked up by the entry's city, a "+", then the title.
		String content = cityDao.getCityName(mode.getCity()).city + "+"+ mode.getTitle();
		holder.content.setText(content);
		// A fresh listener on each bind makes a recycled row open its current entry, not the one
		// it showed before.
		view.setOnClickListener(new MyDetail(mode));
		return view;
	}

	private Bitmap getTypeImage(String type) {
		return HelperPicture.getAssertImage(context, "types/" + type+ ".png");
	}

	private class MyDetail implements View.OnClickListener {
		JourneyBean mode;
		public MyDetail(JourneyBean mode) {
			this.mode=mode;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, JournerDetailActivity.class);
			// The detail screen receives the entry's id as a string under the "uuid" key.
			intent.putExtra("uuid", mode.getId().toString());
			context.startActivity(intent);
		}
	}

	class Holder {
		ImageView imageView;
		TextView content;
		TextView detailButton;
	}
}
