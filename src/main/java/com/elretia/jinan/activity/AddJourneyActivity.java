package com.elretia.jinan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.eltetor.list.main.CityList;
import com.eltetor.list.main.CityModel;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.fragment.ModifyDetailFragment;
import com.elretia.jinan.fragment.OnActivityInteractionListener;
import com.elretia.jinan.fragment.OnFragmentInteractionListener;
import com.elretia.jinan.util.L_TimeUtil;

import java.util.Date;
import java.util.UUID;

/**
 * 添加行程：用 ModifyDetailFragment 的表单编辑一个新行程，日期取自 "currentDay"。
 */
public class AddJourneyActivity extends ActionBarParent_My implements OnFragmentInteractionListener {

    private OnActivityInteractionListener onActivityInteractionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_containerfragment);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headbg));
        // "currentDay" 是所选日期的毫秒数(long)；没有时用今天
        Date currentDay = new Date(getIntent().getLongExtra("currentDay", System.currentTimeMillis()));
        JourneyBean journeyBean = new JourneyBean();
        journeyBean.setId(UUID.randomUUID().toString());
        journeyBean.setCat(String.valueOf(0));
        journeyBean.setStart_time(L_TimeUtil.getSecond_string(currentDay));
        journeyBean.setEnd_time(L_TimeUtil.getSecond_string(currentDay));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.parent_modify, ModifyDetailFragment.newInstance(journeyBean, true));
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onFragmentInteraction(Object... integers) {
        int resid = (int) integers[0];
        setActionBarChild(getString(resid));
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        onActivityInteractionListener = (OnActivityInteractionListener) fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CityList 以 1001 返回所选城市
        if (resultCode == CityList.RESULT_CITY) {
            CityModel cityModel = data.getParcelableExtra("cityBean");
            onActivityInteractionListener.dealInFragment(cityModel);
        }
    }
}
