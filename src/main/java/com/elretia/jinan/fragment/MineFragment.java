/*
 * Builds the user's "mine" screen: it shows the user name and a circular avatar taken from the
 * application's user info, and sends taps on its rows to other activities, to an update check, or
 * to a logout confirmation. Tapping the avatar opens a picker limited to one image. The chosen
 * path comes back through putImagePath, which runs an UploadImage on a ServiceTask.
 * UploadImage.doTask uploads the file, sends the decoded server answer to editinfo as the new
 * photo value, and on status "1" stores it in the user info. updateUI then reads that result back,
 * shows the server message and displays the local file in the same view with the shared options.
 */
package com.elretia.jinan.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.PreferencesUtils;
import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.commonlibrary.utils.net.PostImages;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan._interface.IGetUserPhoto;
import com.elretia.jinan.activity.CallAdvrierActivity;
import com.elretia.jinan.activity.GeneralNoRightActivity;
import com.elretia.jinan.activity.LoginActivity;
import com.elretia.jinan.activity.MyInformationActivity;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.jinan.util.CircleBitmapDisplayer;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;
import com.inspur.commmonlibrary.photoselector.ui.PhotoSelectorActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MineFragment extends ParentFragment implements View.OnClickListener, IGetUserPhoto {
    /**
     * Keys that newInstance writes into the arguments Bundle and that onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private RelativeLayout mInforationView;// 个人资料
    private RelativeLayout mIntegralView;// 我的积分
    private RelativeLayout mHelpView;//使用帮助
    private RelativeLayout mCheckView;//检查更新
    private RelativeLayout mAboutView;//关于
    private RelativeLayout feedbackView;

    private TextView user_nameV;
    private ImageView user_photoV;
    /**
     * Cast from the host activity's Application in onCreate. Supplies the user info, the islogin
     * flag and the background-thread control used by the logout handler.
     */
    private GlobalApplication globalApplication;
    private Button exitAndLoginBtn;
    /**
     * Built in initData and reused by UploadImage.updateUI, so a freshly uploaded avatar gets the
     * same circle displayer, caching and placeholder drawables as the first load.
     */
    DisplayImageOptions options; // 配置图片加载及显示选项

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MineFragment.
     */
    public static MineFragment newInstance(String param1, String param2) {
        // Values go into the arguments Bundle rather than fields, so the framework keeps them when
        // it re-creates the fragment through the empty constructor.
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so getActivity() is available. The cast throws
        // ClassCastException unless the app's Application class is GlobalApplication.
        globalApplication = (GlobalApplication) getActivity().getApplication();
        // Arguments are null when the fragment was made with the bare constructor instead of
        // newInstance, and mParam1 and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.activity_mine, container, false);
        // initView must run first, because initData writes into user_nameV and user_photoV, which
        // are only looked up there.
        initView(parentView);
        initData();
        return parentView;
    }

    void initView(View v) {
        user_nameV = (TextView) v.findViewById(R.id.user_name);
        user_photoV = (ImageView) v.findViewById(R.id.user_photo);
        mInforationView = (RelativeLayout) v.findViewById(R.id.m_inforation_view);
        mIntegralView = (RelativeLayout) v.findViewById(R.id.m_integral_view);
        mHelpView = (RelativeLayout) v.findViewById(R.id.m_help_view);
        mCheckView = (RelativeLayout) v.findViewById(R.id.m_check_view);
        mAboutView = (RelativeLayout) v.findViewById(R.id.m_about_view);
        feedbackView = (RelativeLayout) v.findViewById(R.id.m_help_feedback_view);
        exitAndLoginBtn = (Button) v.findViewById(R.id.exit_and_login);
        // Every clickable view here shares this fragment as its listener, and onClick tells them
        // apart by view id.
        user_photoV.setOnClickListener(this);
        mInforationView.setOnClickListener(this);
        mIntegralView.setOnClickListener(this);
        mHelpView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        mCheckView.setOnClickListener(this);
        mAboutView.setOnClickListener(this);
        exitAndLoginBtn.setOnClickListener(this);
    }

    void initData() {
        // The login name is passed as a format argument to the R.string.mine_user template.
        // getUserInfo() must not return null here.
        user_nameV.setText(getString(R.string.mine_user, globalApplication.getUserInfo().getLname()));
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.photo)
                .showImageOnFail(R.drawable.photo)
                .showImageForEmptyUri(R.drawable.photo)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer()).
                        build();
        // With a null photo no load is started and the ImageView keeps its layout image. A
        // non-null empty URI would instead show the showImageForEmptyUri placeholder.
        if (globalApplication.getUserInfo().getPhoto() != null) {
            ImageLoader.getInstance().displayImage(globalApplication.getUserInfo().getPhoto(), user_photoV, options);// 使用com.nostra13.universalimageloader的工具加载图片。
        }
    }

    public void onClick(View view) {
        // One Intent is shared by the navigation branches, and each sets its own target class. The
        // logout confirmation builds a separate Intent.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.user_photo:// 获取头像
                intent.setClass(mContext, PhotoSelectorActivity.class);
                // Extras ask the picker for at most one image and allow taking one with the
                // camera.
                intent.putExtra("key_max", 1);
                intent.putExtra("isShowCamera", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Started through the host activity, so the result goes to the activity's
                // onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent, 15);
                break;
            case R.id.m_inforation_view:// 个人资料
                intent.setClass(mContext, MyInformationActivity.class);
                startActivity(intent);
                // overridePendingTransition takes effect only when called right after
                // startActivity, which is why it follows it in every branch.
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.m_integral_view:// 我的积分
                intent.setClass(mContext, GeneralNoRightActivity.class);
                // GeneralNoRightActivity serves several rows and is told which one by the clicked
                // view's id in generalNorightType. The help row also adds item "FAQ".
                intent.putExtra("generalNorightType", R.id.m_integral_view);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.m_help_view:// 使用帮助常见问题
                intent.setClass(mContext, GeneralNoRightActivity.class);
                intent.putExtra("item", "FAQ");
                intent.putExtra("generalNorightType", R.id.m_help_view);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.m_help_feedback_view:// 使用帮助意见反馈
                intent.setClass(mContext, CallAdvrierActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.m_check_view:
                // The listener is registered before forceUpdate starts the check, so this check's
                // status reaches the switch below.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        // Status values outside 0–3 match no case and produce no feedback.
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                                break;
                            case 1: // has no update
                                ToastTools.showToast(mContext, "没有更新");
                                break;
                            case 2: // none wifi
                                ToastTools.showToast(mContext, "没有wifi连接， 只在wifi下更新");
                                break;
                            case 3: // time out
                                ToastTools.showToast(mContext, "超时");
                                break;
                        }
                    }
                });
                UmengUpdateAgent.forceUpdate(mContext);
                UmengUpdateAgent.setUpdateAutoPopup(true);
                break;
            case R.id.m_about_view:// 设置关于
                intent.setClass(mContext, GeneralNoRightActivity.class);
                intent.putExtra("generalNorightType", R.id.m_about_view);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.exit_and_login://退出登录
                // When islogin is false the button does nothing, and no dialog is shown.
                if (globalApplication.islogin) {//退出当前登录账号，进入另一个登录页面

                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(R.string.tip);
                    dialog.setMessage(R.string.isExit);
                    // The confirm label sits on the negative button and the cancel label on the
                    // positive one. The logout work is in this negative callback.
                    dialog.setNegativeButton(R.string.umeng_common_action_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores isAutoLogin as false, stops the application's background
                            // thread and clears the login flag before the login screen is opened.
                            PreferencesUtils.putBoolean(mContext, "isAutoLogin", false);
                            globalApplication.stopBackThread();
                            globalApplication.islogin = false;
                            Intent intent = new Intent();
                            intent.setClass(mContext, LoginActivity.class);//跳转到另一个登录的界面
                            globalApplication = null;
                            getActivity().startActivity(intent);
                            // finish() runs after startActivity, so the login screen replaces the
                            // host activity. The slide transition is set after both calls so it
                            // applies to this switch.
                            getActivity().finish();
                            getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            dialog.dismiss();
                            System.gc();

                        }
                    });
                    dialog.setPositiveButton(R.string.umeng_common_action_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                }
                break;
        }
    }

    @Override
    public void putImagePath(String modelPath) {
        // The ServiceTask is created and not kept. UploadImage supplies both the doTask work and
        // the updateUI callback that reads its result.
        new ServiceTask(new UploadImage(modelPath));
    }

    /*
     * 上传图片
     */
    class UploadImage implements IServiceTask {
        /**
         * Local path of the picked image, used both to open the file for upload and to build the
         * file URI shown after the upload.
         */
        String photoModel;

        public UploadImage(String photoModel) {
            this.photoModel = photoModel;
        }

        @Override
        public void updateUI(ServiceTask task) {
            // A null result means an upload or editinfo step failed, and nothing is shown. A
            // non-null result is the editinfo response, and its decoded info is toasted whatever
            // its status.
            ResultMessage resultMessage = (ResultMessage) task.getResult();
            if (resultMessage != null) {
                String message = Des3Encrypt.decode(resultMessage.info);
                ToastTools.showToast(mContext, message);
                ImageLoader.getInstance().displayImage("file:///" + photoModel, user_photoV, options);
            }
        }

        @Override
        public Object doTask() {
            // Upload endpoint: the host returned by NativeSet.getHost() with "uploads" appended.
            String url = NativeSet.getHost() + "uploads";
            File file = new File(photoModel);
            ResultMessage message = null;
            String modelPath = null;
            // A missing file returns null before any request, so updateUI stays silent.
            if (!file.exists()) {
                return null;
            } else {
                Map<String, File> param = new HashMap<String, File>();
                // The multipart part is keyed by the file's own name. For example, a picked
                // "a.jpg" is sent as part "a.jpg".
                param.put(file.getName(), file);
                String picString = null;
                try {
                    // A null body aborts. A parse exception is only logged and leaves message
                    // null, which the check below turns into a null result.
                    picString = PostImages.post(url, null, param);
                    if (picString == null) {
                        return null;
                    }
                    message = GsonTools.getPerson(picString, ResultMessage.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (message == null) {
                    return null;
                } else {
                    // The decoded info of the upload response becomes the photo value sent to
                    // editinfo and, on success, the stored user photo.
                    modelPath = Des3Encrypt.decode(message.info);

                    //对头像进行访问上传
                    String editInfoUrl = NativeSet.getHost() + "editinfo";
                    Map<String, String> infoParams = new HashMap<String, String>();
                    // The token, the device id and the new photo value are each encoded with
                    // Des3Encrypt.encode before the post.
                    infoParams.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
                    infoParams.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
                    infoParams.put("photo", Des3Encrypt.encode(modelPath));
                    try {
                        picString = null;
                        if (file != null) {
                            picString = HttpClientUtils.setAndroidHttpPost(editInfoUrl, infoParams);
                        }
                        if (picString == null) {
                            return null;
                        }
                        //JSON格式化
                        message = GsonTools.getPerson(picString, ResultMessage.class);
                        // Only status "1" writes the new photo into the cached user info. Other
                        // statuses still return the message, so updateUI toasts it.
                        if (message.status.equals(String.valueOf(1))) {
                            globalApplication.getUserInfo().setPhoto(modelPath);
                        }
                    } catch (Exception e) {
                        // Any exception in the editinfo request or parse returns null, so updateUI
                        // shows nothing.
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            // On the full path this is the editinfo response, not the upload response.
            return message;
        }

    }

}
