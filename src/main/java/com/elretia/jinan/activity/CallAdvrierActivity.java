package com.elretia.jinan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;
import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.StringUtils;
import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.net.UrlAction;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用帮助-意见反馈
 */
public class CallAdvrierActivity extends ActionBarParent_My {

    private EditText contentView;
    private GlobalApplication globalApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_advrier);
        globalApplication = (GlobalApplication) getApplication();
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headbg));
        setActionBarChild(getString(R.string.m_feedback));
        contentView = (EditText) findViewById(R.id.advrier_content);
        findViewById(R.id.advrier_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentView.getText().toString().trim();
                if (StringUtils.isBlank(content)) {
                    contentView.setError(getString(R.string.is_notNull));
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
                params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
                params.put("content", Des3Encrypt.encode(content));
                new ServiceTask(new FeedbackTask(params));
            }
        });
    }

    class FeedbackTask implements IServiceTask {
        Map<String, String> params;

        public FeedbackTask(Map<String, String> params) {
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
            if (result.status.equals(String.valueOf(1))) {
                finishAnim();
            }
        }

        @Override
        public Object doTask() {
            String result = HttpClientUtils.setAndroidHttpPost(NativeSet.getHost() + UrlAction.feedback_url, params);
            return GsonTools.getPerson(result, ResultMessage.class);
        }
    }
}
