/*
 * Fetches the user's profile and copies it into the application's shared UserInfo. doTask runs on
 * a pool thread: it posts the token and device id to linfo and caches the still-encrypted data. It
 * then decodes the profile, stores it through UserInfoIDao and swaps the parsed UserInfo into the
 * reply. updateUI, on the main thread, copies the fields and notifies the caller, or shows the
 * server's error text.
 */
package com.elretia.jinan.task;

import android.content.Context;

import com.eltetor.list.db.DBManager;
import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.LogUtils;
import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.bean.UserInfo;
import com.elretia.jinan.dao.UserInfoIDao;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;

import java.util.HashMap;
import java.util.Map;

public class GetInformationTask implements IServiceTask {
	private Context mContext;
	private GlobalApplication globalApplication;
	private IGetInformationDealUI iGetInformationDealUI;

	public GetInformationTask(Context mContext, IGetInformationDealUI iGetInformationDealUI) {
		this.mContext = mContext;
		this.globalApplication = (GlobalApplication) mContext.getApplicationContext();
		this.iGetInformationDealUI = iGetInformationDealUI;
	}

	public void updateUI(ServiceTask object) {
		ResultMessage resultMessage = (ResultMessage) object.getResult();

		// Also reached when doTask could not parse the profile and returned null.
		if (resultMessage == null) {
			ToastTools.showToast(mContext, R.string.get_isNull);
			return;
		}
		// Status "1" means doTask already replaced data with a UserInfo, and the cast relies on
		// that.
		if (resultMessage.status.equals(Integer.toString(1))) {
			UserInfo userInfo = (UserInfo) resultMessage.data;
			globalApplication.getUserInfo().setLname(userInfo.getLname());
			globalApplication.getUserInfo().setUname(userInfo.getUname());
			globalApplication.getUserInfo().setBirthday(userInfo.getBirthday());
			globalApplication.getUserInfo().setCity(userInfo.getCity());
			globalApplication.getUserInfo().setUid(userInfo.getUid());
			// The "" + prefix makes these values strings, so a null field is stored as the text
			// "null".
			globalApplication.getUserInfo().setPhoto("" + userInfo.getPhoto());
			globalApplication.getUserInfo().setPhone("" + userInfo.getPhone());
			globalApplication.getUserInfo().setZhuliname("" + userInfo.getZhuliname());
			globalApplication.getUserInfo().setZhuliphone("" + userInfo.getZhuliphone());
			globalApplication.getUserInfo().setProvince("" + userInfo.getProvince());
			globalApplication.getUserInfo().setVerstatus(userInfo.getVerstatus());
			if (iGetInformationDealUI != null)
				iGetInformationDealUI.dealUi();
		} else {
			String info = Des3Encrypt.decode(resultMessage.info);
			// The error toast appears only when a callback was supplied.
			if (iGetInformationDealUI != null)
				ToastTools.showToast(mContext, info);
		}
	}

	public Object doTask() {
		DBManager dbManager = new DBManager(mContext);
		dbManager.openDateBase();
		dbManager.closeDatabase();

		String url = NativeSet.getHost() + "linfo";
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
		params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
		String result = HttpClientUtils.setAndroidHttpPost(url, params);
		ResultMessage resultMessage = GsonTools.getPerson(result, ResultMessage.class);
		if (resultMessage != null && resultMessage.status.equals(Integer.toString(1))) {
			// The raw encrypted text is cached before it is decoded.
			globalApplication.writeUserInfoFile(resultMessage.data.toString());// 缓存
			String userData = Des3Encrypt.decode(resultMessage.data.toString());
			UserInfo userInfo = GsonTools.getPerson(userData, UserInfo.class);
			LogUtils.v("UserInfo:" + userData);
			// An unparseable profile becomes a null result, which updateUI reports with the
			// get_isNull toast.
			if (userInfo == null)
				return null;
			UserInfoIDao.getInstance(mContext).add(userInfo);
			// The parsed object replaces the encrypted string, so updateUI can use it without
			// decoding again.
			resultMessage.data = userInfo;
		}
		return resultMessage;
	}

}
