package com.elretia.jinan.activity;

import android.app.ProgressDialog;

import com.elretia.commonlibrary.ActionbarParentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 本应用带 actionbar 的 Activity 父类：友盟统计和进度框
 */
public class ActionBarParent_My extends ActionbarParentActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * @param msg        提示文字，null 时只显示进度圈
     * @param cancelable 能否按返回键取消
     */
    public void showProgressDialog(String msg, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
