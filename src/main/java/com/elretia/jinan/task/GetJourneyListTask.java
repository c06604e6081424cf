/*
 * Downloads one month of journeys, saves them locally as synced, then tells whichever caller set
 * up the task. The four constructors differ in which of the dealUi callback, the progress callback
 * or the list view they set, and updateUI calls each one that is set. doTask runs on a pool thread
 * and updateUI on the main thread.
 */
package com.elretia.jinan.task;

import android.content.Context;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.adapter.CalendarXingChengAdapter;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.dao.JourneyBeanDao;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetJourneyListTask implements IServiceTask {
	private Context mContext;
	private Date dateSelected;
	private GlobalApplication globalApplication;
	private IGetInformationDealUI iGetInformationDealUI;
	private IGetInformationProgress iGetInformationProgress;
	private ListView list_item;

	public GetJourneyListTask(Date dateSelected, Context mContext, GlobalApplication globalApplication, IGetInformationDealUI iGetInformationDealUI) {
		this.mContext = mContext;
		this.globalApplication = globalApplication;
		this.dateSelected = dateSelected;
		this.iGetInformationDealUI = iGetInformationDealUI;
	}
	public GetJourneyListTask(Date dateSelected, Context mContext, GlobalApplication globalApplication, IGetInformationProgress iGetInformationProgress) {
		this.mContext = mContext;
		this.globalApplication = globalApplication;
		this.dateSelected = dateSelected;
		this.iGetInformationProgress = iGetInformationProgress;
	}
	public GetJourneyListTask(Context mContext,ListView list_item,GlobalApplication globalApplication){
		this.mContext = mContext;
		this.list_item = list_item;
		this.globalApplication=globalApplication;
	}
	public GetJourneyListTask(Date dateSelected, Context mContext, GlobalApplication globalApplication) {
		this.mContext = mContext;
		this.dateSelected = dateSelected;
		this.globalApplication=globalApplication;
	}

	public void updateUI(ServiceTask object) {
		ResultMessage resultMessage = (ResultMessage) object.getResult();
		JourneyBeanDao journeyDao=JourneyBeanDao.getInstance(mContext);
		if (resultMessage != null) {
			// Only status "1" saves anything. Each journey from the server is marked issync 1, so
			// the unsynced-journey push in BackgroundService leaves it alone.
			if (resultMessage.status.equals(String.valueOf(1))) {
				String resultdata=Des3Encrypt.decode(resultMessage.data.toString());
				List<JourneyBean> journeyModes=GsonTools.getJsonArray(resultdata, JourneyBean.class);
				if(journeyModes!=null){
					for(JourneyBean journeyMode:journeyModes){
						journeyMode.setIssync(1);
						journeyDao.add(journeyMode);
					}
				}
			} 
		}
		// The callbacks run even when the request failed or returned nothing. The progress
		// callback gets the task id, which is 0 unless setTaskId was called.
		if (iGetInformationProgress != null)
			iGetInformationProgress.dealUi(object.getTaskId());
		if (iGetInformationDealUI != null)
			iGetInformationDealUI.dealUi();
		/**
		 * 刷新当天Item
		 */
		if(list_item!=null&&list_item.getAdapter()!=null){
			// Assumes the list's adapter is a HeaderViewListAdapter wrapping a
			// CalendarXingChengAdapter; any other adapter fails these casts.
			HeaderViewListAdapter headerViewListAdapter=(HeaderViewListAdapter)list_item.getAdapter();
			CalendarXingChengAdapter adapter=(CalendarXingChengAdapter)headerViewListAdapter.getWrappedAdapter();
			adapter.setRefreshToday();
		}
	}

	public Object doTask() {
		String url = NativeSet.getHost() + "agendalists";
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
		params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
		// With no date, the current time is used and kept in the field, so running this object
		// again asks for the same month.
		if (dateSelected == null)
			dateSelected = Calendar.getInstance().getTime();
		// The month has no zero padding, so month 3 is sent as "3", not "03", after the year and a
		// dash.
		SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-M");
		String month = monthFormat.format(dateSelected);
		params.put("month", Des3Encrypt.encode(month));
		String json = HttpClientUtils.setAndroidHttpPost(url, params);
		ResultMessage resultMessage = null;
		if (json != null)
			resultMessage = GsonTools.getPerson(json, ResultMessage.class);
		return resultMessage;
	}

}
