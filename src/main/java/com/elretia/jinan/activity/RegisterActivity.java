/*
 * Collects a name, email, password, phone and verification code, sends them encrypted to the
 * server's "reg" endpoint, and on success stores the user and opens MainActivity. The get-code
 * button hands a GetCodeTask to ServiceTask. The register button validates the fields, fills the
 * shared userInfo and runs RegisterTask through ServiceTask: doTask posts the request and updateUI
 * handles the result. The isRunning flag is set before the task starts and cleared in updateUI, so
 * only one registration runs at a time. The handler runs a one-second countdown and the delayed
 * switch to MainActivity; an SMS receiver, registered in onResume and removed in onPause, forwards
 * matching messages to it.
 */
package com.elretia.jinan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.LogUtils;
import com.elretia.commonlibrary.utils.StringUtils;
import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.RegisterTemptBean;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.bean.UserInfo;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.jinan.task.GetCodeTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends ActionBarParent_My implements View.OnClickListener {

	// 填写资料
	private EditText nameView;// 姓名
	private EditText emailView;// 邮箱
	private EditText passwordView;// 密码
	private EditText telView;// 电话
	private EditText codeView;// 验证码
	private LinearLayout register_page;

	private GlobalApplication globalApplication;

	/**
	 * Message codes that select the branches of handler.
	 */
	private static final int GET_CODE_WAITTING = 1;
	private static final int GET_CODE_SUCCESS = 2;
	private static final int GET_CODE_BY_SHORMESSAGE = 3;
	private static final int GET_CODE_ENEERMAIN = 4;
	private Button getCodeView;
	private Button registerView;
	/**
	 * Static, so the countdown value is shared by every instance of this activity in the process;
	 * it counts down from 30 and is set back to 30 when it reaches 0.
	 */
	private static int SECOND_WAIT = 30;
	private RelativeLayout success_page;
	/**
	 * Filled with plain values in onClick and completed with token and photo in
	 * RegisterTask.updateUI before it is passed to MainActivity.
	 */
	private UserInfo userInfo=new UserInfo();

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each tick shows the remaining seconds and reposts itself after 1000 ms while
			// SECOND_WAIT is above 0. Starting at 30, the button shows 30, 29 … 1 over about 30
			// seconds; the tick that sees 0 restores the label, re-enables the button and resets
			// the count to 30.
			case GET_CODE_WAITTING:
				getCodeView.setClickable(false);
				getCodeView.setText(getString(
						R.string.register_label_code_sending, SECOND_WAIT));
				if (SECOND_WAIT > 0) {
					// Dropping queued ticks before posting keeps at most one tick pending, so
					// repeated triggers don't speed up the count.
					handler.removeMessages(GET_CODE_WAITTING);
					Message message = handler.obtainMessage();
					message.what = GET_CODE_WAITTING;
					handler.sendMessageDelayed(message, 1000);
					SECOND_WAIT--;
				}else{
					getCodeView.setText(getString(R.string.register_label_getcode));
					getCodeView.setClickable(true);
					SECOND_WAIT=30;
				}
				break;
			case GET_CODE_SUCCESS:
				// Forcing the count to 0 and ticking at once takes the else branch, ending the
				// countdown and re-enabling the button immediately.
				SECOND_WAIT = 0;
				handler.removeMessages(GET_CODE_WAITTING);
				handler.sendEmptyMessage(GET_CODE_WAITTING);
				break;
			case GET_CODE_BY_SHORMESSAGE:
				String str=msg.obj.toString();
				int codeIndex=str.indexOf("验证码:");
				break;
			
			// Posted with a 1000 ms delay from updateUI, so the success page stays visible for
			// about a second; finish removes this screen from the back stack.
			case GET_CODE_ENEERMAIN:
				Intent intent=new Intent(RegisterActivity.this,MainActivity.class);
				intent.putExtra("userInfo",userInfo);
				intent.putExtra("uname", userInfo.getUname());
				startActivity(intent);
				RegisterActivity.this.finish();
				break;

			}
		}
	};
private boolean isRunning=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		globalApplication = (GlobalApplication) getApplication();
		// 设置头部
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.headbg));
		setActionBarChild(getString(R.string.title_activity_register));
		initView();
		
	}

	void initView() {
		nameView = (EditText) findViewById(R.id.register_name);
		emailView = (EditText) findViewById(R.id.register_email);
		passwordView = (EditText) findViewById(R.id.register_psd);
		telView = (EditText) findViewById(R.id.register_tel);
		codeView = (EditText) findViewById(R.id.register_code);
		register_page = (LinearLayout) findViewById(R.id.register_page);
		success_page = (RelativeLayout) findViewById(R.id.success_page);
		getCodeView = (Button) findViewById(R.id.getCode);
		registerView = (Button) findViewById(R.id.register_btn);
		getCodeView.setOnClickListener(this);
		registerView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCode:
			String phoneNumber = telView.getText().toString().trim();
			// The phone number must be exactly 11 characters after trimming; otherwise the tap
			// does nothing.
			if (phoneNumber == null || phoneNumber.length() != 11) {
				return;
			}
			// The countdown messages go to getCodeTask's own handler, not to this activity's
			// handler.
			GetCodeTask getCodeTask = new GetCodeTask(phoneNumber, mContext,
					getCodeView);
			new ServiceTask(getCodeTask);
			Message message = getCodeTask.getHandler().obtainMessage();
			message.what = GET_CODE_WAITTING;
			getCodeTask.getHandler().sendEmptyMessage(GET_CODE_WAITTING);
			break;
		case R.id.register_btn:
			if (isRunning) {
				return;
			}
			// Fields are checked in the order name, email, password, phone, code. The first
			// failing field gets feedback and the tap ends, so one error shows per tap. Email only
			// needs an "@", and the password needs at least 8 characters after trimming.
			String name = nameView.getText().toString().trim();
			if (StringUtils.isBlank(name)) {
				notNulView(nameView);
				return;
			}
			String email = emailView.getText().toString().trim();
			if (StringUtils.isBlank(email)) {
				notNulView(emailView);
				return;
			} else if (!email.contains("@")) {
				emailView.setError(getString(R.string.isnavilated));
				return;
			}
			String passwd = passwordView.getText().toString().trim();
			if (StringUtils.isBlank(passwd)) {
				notNulView(passwordView);
				return;
			} else if (passwd.length() < 8) {
				passwordView.setError(getString(R.string.psd_length));
				return;
			}
			String phone = telView.getText().toString().trim();
			if (StringUtils.isBlank(phone)) {
				notNulView(telView);
				return;
			}
			String code = codeView.getText().toString().trim();
			if (StringUtils.isBlank(code)) {
				notNulView(codeView);
				return;
			}
			// userInfo keeps the plain values for local use, while every value sent is encoded
			// with Des3Encrypt. The email doubles as uname, and device is brand and display
			// concatenated.
			Map<String, String> params = new HashMap<String, String>();
			userInfo.setUname(email);
			userInfo.setLname(name);
			userInfo.setPhone(phone);
			params.put("lname", Des3Encrypt.encode(name));
			params.put("phone", Des3Encrypt.encode(phone));
			params.put("pword", Des3Encrypt.encode(passwd));
			params.put("uname", Des3Encrypt.encode(email));
			params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
			params.put("lcode", Des3Encrypt.encode(code));
			params.put("device", Des3Encrypt.encode(DeviceUtil.brand
					+ DeviceUtil.display));
			RegisterTask registerTask = new RegisterTask(params);
			isRunning = true; // set here, not only on the task's thread, so a second tap is ignored at once
			new ServiceTask(registerTask);
			break;
		}
	}
	/**
	 * Task pair run by ServiceTask. doTask posts params to the host plus "reg" and parses the JSON
	 * into a ResultMessage, or returns null when no response string comes back; updateUI receives
	 * that value through getResult.
	 */
	class RegisterTask implements IServiceTask {
		 Map<String, String> params;
		public RegisterTask(Map<String, String> params){
			this.params=params;
		}
		@Override
		public void updateUI(ServiceTask object) {
			ResultMessage result = (ResultMessage) object.getResult();
			if (result == null) {
				Toast.makeText(mContext, R.string.get_isNull,
						Toast.LENGTH_SHORT).show();
			} else {
				// The decoded info text is shown for every non-null result, success or not.
				ToastTools.showToast(mContext, Des3Encrypt.decode(result.info));
				// Status is compared as the string "1". On success the decoded data supplies token
				// and photo, the user is stored in globalApplication, and the form is swapped for
				// the success page.
				if (result.status.equals(Integer.toString(1))) {
					RegisterTemptBean temptBean = GsonTools
							.getPerson(Des3Encrypt.decode(result.data.toString()),
									RegisterTemptBean.class);
					userInfo.setToken(temptBean.token);
					userInfo.setPhoto(temptBean.photo);
					globalApplication.setUserInfo(userInfo);
					Message message = handler.obtainMessage();
					message.what = GET_CODE_ENEERMAIN;
					handler.sendMessageDelayed(message, 1000);

					register_page.setVisibility(View.GONE);
					success_page.setVisibility(View.VISIBLE);
				}
			}
			// Cleared on every outcome, including a null result, so the user can tap register
			// again.
			isRunning = false;
		}
		@Override
		public Object doTask() {
			isRunning = true;
			String url = NativeSet.getHost() + "reg";
			String phoneNumber = telView.getText().toString().trim();

			String jsonStr = HttpClientUtils.setHttpClientPost(url, params);
			if (jsonStr != null) {
				return GsonTools.getPerson(jsonStr,
						ResultMessage.class);
			}else{
				return null;
			}
		}

	}

	/**
	 * Marks an empty field by turning its hint into the required-field text in red; because the
	 * field is empty, the hint is what the user sees.
	 */
	void notNulView(EditText edit) {
		edit.setHint(R.string.is_notNull);
		edit.setHintTextColor(Color.RED);
	}

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * For each PDU in an SMS_RECEIVED broadcast this builds an SmsMessage and logs every sender. A
	 * body from the one fixed sender address is forwarded to handler as GET_CODE_BY_SHORMESSAGE.
	 */
	private BroadcastReceiver codeBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, "短信广播", Toast.LENGTH_SHORT).show();
			if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
				Object[] pdus = (Object[]) intent.getExtras().get("pdus");
				SmsMessage[] message = new SmsMessage[pdus.length];
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < pdus.length; i++) {
					message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					if (message[i].getDisplayOriginatingAddress().equals("10690000000000")) {
						Message msg=handler.obtainMessage();
						msg.what=GET_CODE_BY_SHORMESSAGE;
						msg.obj=message[i].getMessageBody();
						handler.sendMessage(msg);
					}
					sb.append("接收到短信来自:\n");
					sb.append(message[i].getDisplayOriginatingAddress() + "\n");
				}
				LogUtils.d("shorMessage,", sb.toString());
			}
		}
	};

	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SMS_RECEIVED_ACTION);
		// For ordered broadcasts, a higher priority puts this receiver ahead of lower-priority
		// ones.
		intentFilter.setPriority(1000);
		registerReceiver(codeBroadcast, intentFilter);
	}

	protected void onPause() {
		super.onPause();
		// Paired with registerReceiver in onResume, so SMS is watched only while the activity is
		// in the foreground and the receiver is not left registered.
		unregisterReceiver(codeBroadcast);
	}
}
