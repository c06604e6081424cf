/*
 * Lets the user pick a new city and builds the request that saves it. The current city comes in as
 * an argument and is shown in one field. Tapping the row opens the CityList picker. A CityModel
 * passed to dealInFragment fills the second field and sets model. The host activity then calls
 * onActivityInteraction with the token to get encoded request parameters, and later passes the
 * ResultMessage back to dealInFragment. Calls must come in that order: without a picked model the
 * parameters are null, and cityName is only set by onActivityInteraction.
 */
package com.elretia.jinan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.eltetor.list.main.CityList;
import com.eltetor.list.main.CityModel;
import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.StringUtils;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.commonlibrary.safety.Des3Encrypt;

import java.util.HashMap;
import java.util.Map;

public class MineInformation_City extends ParentFragment implements OnActivityInteractionListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private TableRow tableRowCity; //行控件
    private TextView cityed; //active city
    private TextView cityNew; //new select city
    /**
     * Stays null until dealInFragment receives a CityModel; onActivityInteraction treats null as
     * no city chosen.
     */
    private CityModel model;

    /**
     * Written by onActivityInteraction and read when the result arrives, so the stored name is the
     * one present at submit time.
     */
    private String cityName;  //selected city name

    public MineInformation_City() {
    }
    //工厂方法 返回本对象实例 传递参数：行政
    public static MineInformation_City newInstance(String param1) {
        // Only ARG_PARAM1 is set, holding the current city text that onCreateView puts in cityed.
        MineInformation_City fragment = new MineInformation_City();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor has no arguments, so mParam1 stays null and
        // cityed shows nothing.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }
    //生成view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_mine_information__city, container, false);
        //取得对应行控件和text值
        tableRowCity = (TableRow) parentView.findViewById(R.id.city_tablerow);
        cityed = (TextView) parentView.findViewById(R.id.mine_city);
        cityed.setText(mParam1);
        cityNew = (TextView) parentView.findViewById(R.id.mine_city_selected);
        cityNew.setInputType(InputType.TYPE_NULL);//设置输入类型，0为不接受键盘
        //添加监听点击时转入到CityList
        tableRowCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CityList.class);
                // The picker is started from the fragment rather than the activity, with request
                // code 1001 marking its result.
                startActivityForResult(intent, 1001);
                // Called after starting the picker so the slide animation applies to that
                // transition.
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here at attach time, with the class
        // named in the message.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does nothing once the activity is gone.
        mListener = null;
    }

    @Override
    public Map<String, Object> onActivityInteraction(Object... o) {// token
        //0为token
        Map<String, Object> params=new HashMap<>();
        // Trimmed, so a field holding only spaces counts as empty.
        cityName=cityNew.getText().toString().trim();
        // The text alone is not enough, because pid and cid come from model.
        if (StringUtils.isEmpty(cityName)||model==null) {
            cityNew.setError(getString(R.string.is_notNull));
            // Returning null tells the caller not to submit; setError marks the field with the
            // message.
            params=null;
        }else {
            // o[0] must be present; String.valueOf turns a null token into the text "null" before
            // encoding.
            params.put("token", Des3Encrypt.encode(String.valueOf(o[0])));
            params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
            params.put("pid",  Des3Encrypt.encode(model.pid));
            params.put("cid",  Des3Encrypt.encode(model.cid));
        }
        return params;
    }
    //传入CityModel时展示所选城市，传入ResultMessage且成功时更新用户城市
    @Override
    public void dealInFragment(Object obj) {
        if (obj instanceof CityModel){
            model= (CityModel) obj;
            cityNew.setText(String.valueOf(model.city));
            cityNew.setTag(model.cid);
        }else if (obj instanceof ResultMessage){
            ResultMessage msg= (ResultMessage) obj;
            // Status "1" means success; any other status leaves the stored user info unchanged.
            if (msg.status.equals(String.valueOf(1))){
                // Stores the city name, not its id, in the global user info.
                globalApplication.getUserInfo().setCity(cityName);
            }
        }
    }
}
