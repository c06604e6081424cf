package com.elretia.jinan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.elretia.jinan.R;
import com.elretia.jinan.bean.InfoBean;
import com.elretia.jinan.bean.NoteItem;
import com.elretia.jinan.fragment.AboutAppFragment;
import com.elretia.jinan.fragment.Info_DetailFragment;
import com.elretia.jinan.fragment.Jifen_Fragment;
import com.elretia.jinan.fragment.NotifyDetailFragment;
import com.elretia.jinan.fragment.OnFragmentInteractionListener;
import com.elretia.jinan.fragment.OnFragmentOnBackPress;
import com.elretia.jinan.fragment.OnekeyBundleAccount;
import com.elretia.jinan.fragment.WebRefreshFragment;
import com.elretia.jinan.fragment.WebViewFragment;

/**
 * 通用的无右侧菜单页面：按 "generalNorightType" 选择要显示的 fragment。
 */
public class GeneralNoRightActivity extends ActionBarParent_My implements OnFragmentInteractionListener {

    private OnFragmentOnBackPress onFragmentOnBackPress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_containerfragment);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headbg));
        Intent intent = getIntent();
        Fragment fragment = null;
        String title = null;
        switch (intent.getIntExtra("generalNorightType", 0)) {
            case R.id.qq://第三方账号绑定
                fragment = OnekeyBundleAccount.newInstance(intent.getStringExtra("markType"), intent.getStringExtra("openid"), intent.getStringExtra("access_token"));
                title = getString(R.string.general_bind_account);
                break;
            case R.id.newschannel_list://信息详情
                fragment = Info_DetailFragment.newInstance(intent.getStringExtra("item"), (InfoBean) intent.getParcelableExtra("bean"));
                title = getString(R.string.general_info_detail);
                break;
            case R.id.webview://广告链接
                fragment = WebViewFragment.newInstance(intent.getStringExtra("weburl"));
                title = getString(R.string.app_name);
                break;
            case R.id.m_integral_view://我的积分
                fragment = Jifen_Fragment.newInstance(null, null);
                title = getString(R.string.m_integral);
                break;
            case R.id.m_help_view://使用帮助
                fragment = WebRefreshFragment.newInstance(intent.getStringExtra("item"));
                title = getString(R.string.m_help);
                break;
            case R.id.m_about_view://关于
                fragment = new AboutAppFragment();
                title = getString(R.string.m_about);
                break;
            case R.layout.fragment_notify_detail://通知详情
                fragment = NotifyDetailFragment.newInstance((NoteItem) intent.getParcelableExtra("item"), intent.getBooleanExtra("from", false));
                title = intent.getStringExtra("title");
                break;
        }
        setActionBarChild(title);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.parent_modify, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onFragmentInteraction(Object... integers) {
        int resid = (int) integers[0];
        setActionBarChild(getString(resid));
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof OnFragmentOnBackPress) {
            onFragmentOnBackPress = (OnFragmentOnBackPress) fragment;
        }
    }

    /**
     * 返回键先交给网页 fragment 处理(网页后退)；标题栏的返回按钮直接关闭页面。
     */
    @Override
    public void onBackPressed() {
        if (onFragmentOnBackPress == null || !onFragmentOnBackPress.onBackPressedFragment()) {
            super.onBackPressed();
        }
    }
}
