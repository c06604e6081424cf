package com.elretia.jinan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.StringUtils;
import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.net.UrlAction;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.jinan.task.GetCodeTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码：手机号+验证码经 getpword 验证(返回账号)，再用 savepword 设置新密码。
 */
public class ForgetPassword extends ActionBarParent_My implements View.OnClickListener {

    private EditText phoneView;// 手机
    private EditText codeView;// 验证码
    private EditText passwordView;// 新密码
    private TextView accountView;// 验证通过后显示账号
    private Button getCodeView;
    private Button okView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headbg));
        setActionBarChild(getString(R.string.forget_title));
        phoneView = (EditText) findViewById(R.id.forget_phone);
        codeView = (EditText) findViewById(R.id.forget_code);
        passwordView = (EditText) findViewById(R.id.forget_password);
        accountView = (TextView) findViewById(R.id.forget_account);
        getCodeView = (Button) findViewById(R.id.forget_getcode);
        okView = (Button) findViewById(R.id.forget_btn);
        getCodeView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneView.getText().toString().trim();
        switch (v.getId()) {
            case R.id.forget_getcode:
                if (phone.length() != 11) {
                    phoneView.setError(getString(R.string.forget_phone_error));
                    return;
                }
                GetCodeTask getCodeTask = new GetCodeTask(phone, mContext, getCodeView);
                new ServiceTask(getCodeTask);
                getCodeTask.getHandler().sendEmptyMessage(GetCodeTask.GET_CODE_WAITTING);
                break;
            case R.id.forget_btn:
                if (StringUtils.isBlank(phone)) {
                    phoneView.setError(getString(R.string.is_notNull));
                    return;
                }
                String code = codeView.getText().toString().trim();
                if (StringUtils.isBlank(code)) {
                    codeView.setError(getString(R.string.is_notNull));
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", Des3Encrypt.encode(phone));
                params.put("lcode", Des3Encrypt.encode(code));
                if (accountView.getVisibility() != View.VISIBLE) {// 先验证
                    new ServiceTask(new PwordTask(UrlAction.getpword_url, params));
                    return;
                }
                String passwd = passwordView.getText().toString().trim();
                if (StringUtils.isBlank(passwd)) {
                    passwordView.setError(getString(R.string.is_notNull));
                    return;
                } else if (passwd.length() < 8) {
                    passwordView.setError(getString(R.string.psd_length));
                    return;
                }
                params.put("pword", Des3Encrypt.encode(passwd));
                new ServiceTask(new PwordTask(UrlAction.savepword_url, params));
                break;
        }
    }

    class PwordTask implements IServiceTask {
        String action;
        Map<String, String> params;

        public PwordTask(String action, Map<String, String> params) {
            this.action = action;
            this.params = params;
        }

        @Override
        public void updateUI(ServiceTask object) {
            ResultMessage result = (ResultMessage) object.getResult();
            if (result == null) {
                ToastTools.showToast(mContext, R.string.get_isNull);
                return;
            }
            ToastTools.showToast(mContext, Des3Encrypt.decode(result.info));
            if (!result.status.equals(String.valueOf(1))) {
                return;
            }
            if (action.equals(UrlAction.getpword_url)) {
                // 验证通过：显示账号，填写新密码
                accountView.setText(getString(R.string.forget_account, Des3Encrypt.decode(result.data.toString())));
                accountView.setVisibility(View.VISIBLE);
                passwordView.setVisibility(View.VISIBLE);
                okView.setText(R.string.umeng_common_action_ok);
            } else {
                finishAnim();
            }
        }

        @Override
        public Object doTask() {
            String result = HttpClientUtils.setAndroidHttpPost(NativeSet.getHost() + action, params);
            return GsonTools.getPerson(result, ResultMessage.class);
        }
    }
}
