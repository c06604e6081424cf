/*
 * Binds a QQ or WeChat login, given by mark_type, openid and access_token, to an existing account
 * the user enters. onCreate reads those three values from the arguments written by newInstance and
 * gets the DAO. onCreateView uses the DAO to prefill the fields from the first stored account and
 * picks the tip text by mark_type. A tap on OK checks the fields, Des3Encrypt-encodes every
 * request value and passes a BindAccountTask to a new ServiceTask. doTask posts to the "bindq"
 * endpoint, and updateUI reads the result as a ResultMessage; status "1" saves the user, opens
 * MainActivity and closes this screen.
 */
package com.elretia.jinan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.R;
import com.elretia.jinan.activity.MainActivity;
import com.elretia.jinan.bean.LoginUserPsd;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.bean.UserInfo;
import com.elretia.jinan.dao.LoginUserPsdDao;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.jinan.task.GetInformationTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;
import com.elretia.jinan.util.UserSharePrefencesUtils;
import com.elretia.jinan.view.LoginEditViewPopup;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定第三方。
 */
public class OnekeyBundleAccount extends ParentFragment implements View.OnClickListener{
    /**
     * Argument keys that newInstance writes into the Bundle and onCreate reads back.
     */
    private static final String MARK_TYPE = "mark_type";
    private static final String OPENID = "openid";
    private static final String ACCESS_TOKEN = "access_token";


    /**
     * Filled from the arguments in onCreate and sent, encoded, with the bind request.
     */
    private String access_token;
    private String openid;
    private String mark_type;

    private OnFragmentInteractionListener mListener;
    private EditText accountV ,passwordV;
    private Button okBtn ,cancelBtn;
    private ImageView arrow_down_img;
    private LoginEditViewPopup popup;
    private TextView tipInfo;

    /**
     * Stays null until onCreate sets it; onCreateView checks for null before it prefills the
     * fields.
     */
    private LoginUserPsdDao loginUserPsdDao;
    public OnekeyBundleAccount() {
        // Required empty public constructor
        loginUserPsdDao = null;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mark_type mark_type.
     * @param openid openid.
     * @param access_token access token.
     * @return A new instance of fragment OnekeyBundleAccount.
     */
    public static OnekeyBundleAccount newInstance(String mark_type, String openid,String access_token) {
        // The values travel in the arguments Bundle, so they are still there when Android rebuilds
        // the fragment through the empty constructor.
        OnekeyBundleAccount fragment = new OnekeyBundleAccount();
        Bundle args = new Bundle();
        args.putString(MARK_TYPE, mark_type);
        args.putString(OPENID, openid);
        args.putString(ACCESS_TOKEN, access_token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            access_token = getArguments().getString(ACCESS_TOKEN);
            openid = getArguments().getString(OPENID);
            mark_type = getArguments().getString(MARK_TYPE);
        }
        loginUserPsdDao = LoginUserPsdDao.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView=inflater.inflate(R.layout.fragment_onekey_bundle_account, container, false);
        tipInfo = (TextView)parentView.findViewById(R.id.onekey_account_tip);
        accountV = (EditText)parentView.findViewById(R.id.mine_account);
        passwordV = (EditText)parentView.findViewById(R.id.mine_password);
        okBtn = (Button)parentView.findViewById(R.id.ok);
        cancelBtn = (Button)parentView.findViewById(R.id.cancel);
        arrow_down_img = (ImageView)parentView.findViewById(R.id.arrow_down_img);
        // Only the first stored account is used; its name and password are stored encoded and are
        // decoded before they are shown.
        if(loginUserPsdDao != null){
            LoginUserPsd loginUserPsd = loginUserPsdDao.queryFirstAccount();
            if(loginUserPsd != null){
                accountV.setText(Des3Encrypt.decode(loginUserPsd.getUsername()));
                passwordV.setText(Des3Encrypt.decode(loginUserPsd.getPassword()));
            }
        }
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // "weixin".toUpperCase() is "WEIXIN", so only "QQ" or "WEIXIN" changes the tip; any other
        // value leaves the layout's default text.
        if(mark_type.equals("QQ")){
            tipInfo.setText(mContext.getString(R.string.tip_qq));
        }else if(mark_type.equals("weixin".toUpperCase())){
            tipInfo.setText(mContext.getString(R.string.tip_wechat));
        }

        arrow_down_img.setOnClickListener(this);
        return parentView;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.ok:
                // Input is trimmed, so "  " becomes "" and counts as empty: the field shows an
                // error and no request is sent.
                String account = accountV.getText().toString().trim();
                if(account.length() == 0){
                    accountV.setError(mContext.getString(R.string.is_notNull));
                    return;
                }
                String password = passwordV.getText().toString().trim();
                if(password.length() == 0){
                    passwordV.setError(mContext.getString(R.string.is_notNull));
                    return;
                }
                // The server gets a lowercase mark, "qq" or "wechat", rather than mark_type
                // itself; for any other mark_type the map has no "mark" key.
                Map<String, String> params = new HashMap<>();
                params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
                params.put("umail",Des3Encrypt.encode(account));
                params.put("pword",Des3Encrypt.encode(password));
                if(mark_type.equals("QQ")) {
                    params.put("mark", Des3Encrypt.encode("qq"));
                }else if(mark_type.equals("weixin".toUpperCase())) {
                    params.put("mark", Des3Encrypt.encode("wechat"));
                }
                params.put("openid",Des3Encrypt.encode(openid));
                params.put("accesstoken",Des3Encrypt.encode(access_token));
                // No reference to the ServiceTask is kept; the result comes back only through
                // BindAccountTask.updateUI.
                new ServiceTask(new BindAccountTask(params));
                break;
            case R.id.arrow_down_img:
                // The popup is built on the first tap and reused; picking an entry fills both the
                // account and the password.
                if(popup == null){
                    popup = new LoginEditViewPopup(accountV, new LoginEditViewPopup.AddJourneyTypeChoose() {
                        @Override
                        public void chooseItemType(String password, String userName) {
                            passwordV.setText(password);
                            accountV.setText(userName);
                        }
                    },mContext);
                }
                popup.showPopupWindow();
                break;
            case R.id.cancel:
                // Cancel finishes the whole host activity, not just this fragment.
                getActivity().finish();
                break;

        }
    }

    /**
     * Keeps the request map so that, on success, updateUI can hand the same encoded values to
     * saveUserInfo.
     */
    class BindAccountTask implements IServiceTask{
        Map<String, String> params;
        public BindAccountTask(Map<String, String> params){
            this.params = params;

        }

        @Override
        public void updateUI(ServiceTask object) {
            ResultMessage resultMessage = (ResultMessage)object.getResult();
            if(resultMessage != null) {
                // Status is compared as a string: "1" is success, while "6" and "-1" only show the
                // decoded info. Any other status, or a null result, does nothing.
                if (resultMessage.status.equals(String.valueOf(1))) {
                    ToastTools.showToast(mContext, Des3Encrypt.decode(resultMessage.info));
                    // data is turned into a string, decoded, then parsed into a UserInfo, which
                    // goes to MainActivity as "userInfo" along with its uname.
                    UserInfo userInfo = GsonTools.getPerson(Des3Encrypt.decode(resultMessage.data.toString()), UserInfo.class);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    UserSharePrefencesUtils.saveUserInfo(params,mContext);
                    intent.putExtra("userInfo", userInfo);
                    intent.putExtra("uname", userInfo.getUname());
                    startActivity(intent);
                    // GetInformationTask starts after MainActivity is launched, and the host
                    // activity then finishes, so this screen leaves the back stack.
                    new ServiceTask(new GetInformationTask(mContext,null));
                    getActivity().finish();
                }else if (resultMessage.status.equals(String.valueOf(6))) {
                    ToastTools.showToast(mContext, Des3Encrypt.decode(resultMessage.info));
                }else if(resultMessage.status.equals(String.valueOf(-1))) {
                    ToastTools.showToast(mContext, Des3Encrypt.decode(resultMessage.info));
                }
            }
        }

        @Override
        public Object doTask() {
            // If the post returns null, doTask returns null and updateUI skips all handling.
            String url = NativeSet.getHost() + "bindq";
            String result = HttpClientUtils.setAndroidHttpPost(url, params);
            return result == null ? null : GsonTools.getPerson(result, ResultMessage.class);
        }
    }
}
