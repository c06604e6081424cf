/*
 * Requests a verification code for a phone number and runs the resend countdown on a button.
 * doTask posts the encrypted number to the getcode endpoint, and updateUI shows the server's
 * decoded text as a toast. The handler, exposed through getHandler, updates the button label once
 * a second.
 */
package com.elretia.jinan.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;

import java.util.HashMap;
import java.util.Map;

public class GetCodeTask implements IServiceTask {
	public static final int GET_CODE_WAITTING = 1;
	public static final int GET_CODE_SUCCESS = 2;
	public static final int GET_CODE_BY_SHORMESSAGE = 3;
	/**
	 * Static, so every instance shares one countdown value. It is reset to 30 when a countdown
	 * ends.
	 */
	public static int SECOND_WAIT = 30;
	private String phoneNumber;
	protected Context mContext;
	private Button getCodeView;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each tick shows the current count, then schedules the next tick in 1 s and
			// decrements. Starting from 30, the label shows 30 down to 0, then the button is
			// restored and the count reset.
			case GET_CODE_WAITTING:
				getCodeView.setClickable(false);
				getCodeView.setText(mContext.getString(R.string.register_label_code_sending, SECOND_WAIT));
				if (SECOND_WAIT > 0) {
					handler.removeMessages(GET_CODE_WAITTING);
					Message message = handler.obtainMessage();
					message.what = GET_CODE_WAITTING;
					handler.sendMessageDelayed(message, 1000);
					SECOND_WAIT--;
				} else {
					getCodeView.setText(mContext.getString(R.string.register_label_getcode));
					getCodeView.setClickable(true);
					SECOND_WAIT = 30;
				}

				break;
			case GET_CODE_SUCCESS:
				// Forces the count to 0 and ticks at once, so the button is restored immediately.
				SECOND_WAIT = 0;
				handler.removeMessages(GET_CODE_WAITTING);
				handler.sendEmptyMessage(GET_CODE_WAITTING);
				break;
			case GET_CODE_BY_SHORMESSAGE:
				String str = msg.obj.toString();
				int chs_index = str.indexOf("验证码:");
				break;
			}
		}
	};

	public Handler getHandler() {
		return handler;
	}

	public GetCodeTask(String phoneNumber, Context mContext, Button getCodeView) {
		this.phoneNumber = phoneNumber;
		this.mContext = mContext;
		this.getCodeView = getCodeView;
	}

	public void updateUI(ServiceTask object) {
		ResultMessage resultMessage = (ResultMessage) object.getResult();
		if (resultMessage != null) {
			// 出错时服务器只回 info, 不带 data
			String s = (resultMessage.data == null ? "" : Des3Encrypt.decode(resultMessage.data.toString())) + Des3Encrypt.decode(resultMessage.info);
			Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
		}
	}

	public Object doTask() {
		String url = NativeSet.getHost() + "getcode";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", Des3Encrypt.encode(phoneNumber));
		String result = HttpClientUtils.setAndroidHttpPost(url, params);
		ResultMessage resultMessage = GsonTools.getPerson(result, ResultMessage.class);
		return resultMessage;
	}
}
