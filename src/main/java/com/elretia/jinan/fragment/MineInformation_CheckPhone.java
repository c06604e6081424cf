/*
 * Changes the user's phone number using an SMS code, with phone and code fields, a send-code
 * button and an OK button. Sending a code checks the phone field, starts a GetCodeTask on a
 * ServiceTask and posts what=1 to that task's handler. Requests are built in two ways, each with
 * the same four encoded fields: onActivityInteraction returns them to the host with a
 * caller-supplied token, and the OK button builds them with the stored token and posts them itself
 * through ModifyTask. In both cases dealInFragment saves phoneNumber into the user info on status
 * "1". ModifyTask.updateUI calls it after showing the server message, then closes the activity.
 */
package com.elretia.jinan.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elretia.commonlibrary.ActionbarParentActivity;
import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.StringUtils;
import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.jinan.task.GetCodeTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;

import java.util.HashMap;
import java.util.Map;

public class MineInformation_CheckPhone extends ParentFragment implements OnActivityInteractionListener,View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private EditText phoneV, codeV;
    /**
     * Last number checked by either submission path. dealInFragment stores it in the user info on
     * success.
     */
    private String phoneNumber;
    private Button sendbtn,okbtn;

    public MineInformation_CheckPhone() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MineInformation_CheckPhone.
     */
    public static MineInformation_CheckPhone newInstance(String param1, String param2) {
        MineInformation_CheckPhone fragment = new MineInformation_CheckPhone();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_check_phone, container, false);
        phoneV = (EditText) parentView.findViewById(R.id.mine_phone);
        codeV = (EditText) parentView.findViewById(R.id.mine_phonecode);
        sendbtn = (Button) parentView.findViewById(R.id.yanzheng_phone);
        okbtn = (Button) parentView.findViewById(R.id.ok);
        sendbtn.setOnClickListener(this);
        okbtn.setOnClickListener(this);
        // Pre-filled with the current number and the cursor placed at its end. getPhone() must not
        // be null, since its length is taken.
        phoneV.setText(globalApplication.getUserInfo().getPhone());
        phoneV.setSelection(globalApplication.getUserInfo().getPhone().length());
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
        mListener = null;
    }

    @Override
    public Map<String, Object> onActivityInteraction(Object... param) {
        Map<String, Object> params = new HashMap<String, Object>();
        phoneNumber = phoneV.getText().toString().trim();
        // The phone is checked before the code, so at most one field gets an error per call.
        if (StringUtils.isEmpty(phoneNumber)) {
            phoneV.setError(getString(R.string.is_notNull));
            return null;
        } else {
            String codeNumber = codeV.getText().toString().trim();
            if (StringUtils.isEmpty(codeNumber)) {
                codeV.setError(getString(R.string.is_notNull));
                return null;
            } else {
                // param[0] supplies the token. All four values are encoded with Des3Encrypt.encode
                // before being handed to the caller.
                params.put("token", Des3Encrypt.encode(String.valueOf(param[0])));
                params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
                params.put("phone", Des3Encrypt.encode(phoneNumber));
                params.put("lcode", Des3Encrypt.encode(codeNumber));
            }
        }
        return params;
    }

    @Override
    public void dealInFragment(Object param) {
        if (param instanceof ResultMessage) {
            ResultMessage resultMessage = (ResultMessage) param;
            if (resultMessage.status.equals(String.valueOf(1))) {
                globalApplication.getUserInfo().setPhone(phoneNumber);
            }
        }
    }

    public void onClick(View view) {

        switch (view.getId()) {
            // Same checks as onActivityInteraction, but the token comes from the cached user info
            // and the request is sent from here.
            case  R.id.ok://调用网络接口进行设置
                Map<String, Object> params = new HashMap<String, Object>();
                this.phoneNumber = phoneV.getText().toString().trim();
                if (StringUtils.isEmpty(this.phoneNumber)) {
                    phoneV.setError(getString(R.string.is_notNull));
                    return;
                } else {
                    String codeNumber = codeV.getText().toString().trim();
                    if (StringUtils.isEmpty(codeNumber)) {
                        codeV.setError(getString(R.string.is_notNull));
                        return;
                    } else {
                        params.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
                        params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
                        params.put("phone", Des3Encrypt.encode(this.phoneNumber));
                        params.put("lcode", Des3Encrypt.encode(codeNumber));
                        // phoneNumber is already set above, and ModifyTask.updateUI passes the
                        // result to dealInFragment, which saves that number.
                        new ServiceTask(new ModifyTask(params));
                    }
                }
                break;
            case R.id.yanzheng_phone://处理短信请求
                // This local variable hides the phoneNumber field, so asking for a code never
                // changes the number that dealInFragment saves.
                String phoneNumber = phoneV.getText().toString().trim();
                if(StringUtils.isBlank(phoneNumber)){
                    phoneV.setError(getResources().getString(R.string.is_notNull));
                    return;
                }
                // The task receives the phone, the context and the send button. It is started, and
                // its handler then gets an empty message with what=1.
                GetCodeTask getCodeTask = new GetCodeTask(phoneNumber,mContext,sendbtn);
                new ServiceTask(getCodeTask);
                Message m = getCodeTask.getHandler().obtainMessage();
                m.what = 1;
                getCodeTask.getHandler().sendEmptyMessage(1);
                break;
        }
    }
    /**
     * Posts the prepared fields to editinfo and reports the outcome. doTask produces the
     * ResultMessage that updateUI reads through task.getResult().
     */
    class ModifyTask implements IServiceTask {

        private Map<String, Object> params;

        public ModifyTask(Map<String, Object> params) {
            this.params = params;
        }

        @Override
        public void updateUI(ServiceTask task) {
            ResultMessage resultMessage = (ResultMessage) task.getResult();
            // No response or a null body shows the get_isNull toast, and the page stays open.
            if (resultMessage == null) {
                ToastTools.showToast(mContext, R.string.get_isNull);
                return;
            }
            // The toast text is the decoded data and the decoded info joined by ":". For example,
            // data "A" and info "B" give "A:B". Both status branches show it.
            String message = Des3Encrypt.decode(resultMessage.data.toString()) + ":" +  Des3Encrypt.decode(resultMessage.info);
            if (resultMessage.status.equals(Integer.toString(1))) {
                ToastTools.showToast(mContext, message);
            } else {
                ToastTools.showToast(mContext, message);
            }
            // Saves the number on status "1", then closes the page through finishAnim. The host
            // must be an ActionbarParentActivity for this cast.
            dealInFragment(resultMessage);
            ((ActionbarParentActivity) mContext).finishAnim();
        }

        @Override
        public Object doTask() {
            String url = NativeSet.getHost() + "editinfo";
            // params already holds encoded values. A null body yields a null result, so updateUI
            // shows the get_isNull toast.
            String strResult = HttpClientUtils.setAndroidHttpPost(url, params);
            ResultMessage message = null;
            if (strResult == null) {
                return null;
            } else {
                message = GsonTools.getPerson(strResult, ResultMessage.class);
            }
            return message;
        }

    }
}
