/*
 * Shows one notification's title, content and time. When the "from" flag is false, the NoteItem
 * passed in is shown as it is. When it is true, only its id is used: NotifyDetailTask.doTask posts
 * to the "notedetail" endpoint and decodes the reply into a NoteItem. Its updateUI then turns the
 * seconds value in addtime into formatted text and shows the item. noteItem is shared between the
 * lifecycle code and the task and is replaced by the fetched detail.
 */
package com.elretia.jinan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.TimeUtil;
import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.NoteItem;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.jinan.util.L_TimeUtil;
import com.elretia.commonlibrary.safety.NativeSet;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NotifyDetailFragment extends ParentFragment  {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Read from the arguments; replaced by the server's copy when a fetch succeeds.
     */
    private NoteItem noteItem;
    private String mParam2;
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_time;
    /**
     * True means the content must be fetched from the server instead of shown from the argument.
     */
    private boolean isFromPage = false;
    public NotifyDetailFragment() {
    }
    /**
     * The note is stored as a Parcelable under ARG_PARAM1 and the flag under the key "from".
     */
    public static NotifyDetailFragment newInstance(NoteItem noteItem,  boolean isFromPage) {
        NotifyDetailFragment fragment = new NotifyDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, noteItem);
        args.putBoolean("from", isFromPage);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            noteItem = getArguments().getParcelable(ARG_PARAM1);
            isFromPage = getArguments().getBoolean("from");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_notify_detail, container, false);
        tv_title=(TextView)parentView.findViewById(R.id.tv_title);
        tv_content=(TextView)parentView.findViewById(R.id.tv_content);
        tv_time=(TextView)parentView.findViewById(R.id.tv_time);
        // Only noteItem.id is read on this path, so the argument must be non-null with an id set.
        if(isFromPage){//网络获取数据
            Map<String, String> params = new HashMap<>();
            params.put("id", Des3Encrypt.encode(noteItem.id));
            params.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
            params.put("deviceid",Des3Encrypt.encode(DeviceUtil.deviceId));
            // Only the task object is handed over; its doTask does the request and its updateUI
            // does the display.
            new ServiceTask(new NotifyDetailTask(params));
        }else {
            // addtime is shown exactly as given, so the caller must supply text that is already
            // formatted.
            initData(noteItem);
        }
        return parentView;
    }
    void initData(NoteItem noteItem){
        // A null or empty title hides the title view; the text is still set afterwards.
        if(noteItem.title==null||noteItem.title.length()==0)
            tv_title.setVisibility(View.GONE);
        tv_title.setText(noteItem.title);
        tv_content.setText(noteItem.content);
        tv_time.setText(noteItem.addtime);
    }

    class NotifyDetailTask implements IServiceTask {
        Map<String, String> params;
        public NotifyDetailTask(Map<String, String> params){
            this.params=params;
        }
        @Override
        public void updateUI(ServiceTask object) {
            ResultMessage result=(ResultMessage)object.getResult();
            // A null result means no usable reply came back, and the is_notNull string is shown as
            // a toast.
            if (result == null){
                //服务器异常
                ToastTools.showToast(mContext, R.string.is_notNull);
            }  else if(result.status.equals(Integer.toString(1))) {
                // On status "1", doTask has already replaced data with a parsed NoteItem, so this
                // cast holds.
                noteItem=(NoteItem) result.data;
                // The server sends addtime in seconds; it becomes a Date, then "yyyy-MM-dd
                // HH:mm:ss" text before display.
                Date dt=L_TimeUtil.getSecondToDate(noteItem.addtime);
                noteItem.addtime= TimeUtil.dateToString(dt,"yyyy-MM-dd HH:mm:ss");
                initData(noteItem);
            }else{
                // On failure the info text arrives encoded and is decoded before it is shown.
                Toast.makeText(mContext, Des3Encrypt.decode(result.info), Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public Object doTask() {
            String uri=NativeSet.getHost()+"notedetail";
            ResultMessage result=null;
            String jsonObj=HttpClientUtils.setAndroidHttpPost(uri, params);
            // No response body gives a null result, which updateUI reports with a toast.
            if (jsonObj == null)
                return null;
            result = GsonTools.getPerson(jsonObj, ResultMessage.class);
            // Only a successful reply carries data as an encoded JSON string, which is decoded,
            // parsed and put back into data.
            if(result.status.equals(Integer.toString(1))) {
                NoteItem detail=GsonTools.getPerson(Des3Encrypt.decode(result.data.toString()), NoteItem.class);
                result.data=detail;
            }
            return result;
        }

    }
}
