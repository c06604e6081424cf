/*
 * Lists the user's notifications and marks them read. Each view creation starts GetNotifyTask,
 * which posts the token, device id and current time in seconds to "/notes". It decodes the reply
 * into a NotifyBean, and its updateUI either builds or refreshes the adapter or shows the empty
 * panel; tapping that panel retries. Tapping a row whose rad is "0" runs NoteStatus, which posts
 * to "/notestatus" and keeps a local "note_<id>" preference only if the server reports success.
 * The adapter reads that same preference to decide bold titles. The tap also opens
 * GeneralNoRightActivity with a copy of the note whose time is already formatted.
 */
package com.elretia.jinan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretia.commonlibrary.ActionbarParentActivity;
import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.PreferencesUtils;
import com.elretia.commonlibrary.utils.TimeUtil;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.R;
import com.elretia.jinan.activity.GeneralNoRightActivity;
import com.elretia.jinan.bean.NoteItem;
import com.elretia.jinan.bean.NotifyBean;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.jinan.util.L_TimeUtil;
import com.elretia.commonlibrary.safety.NativeSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyFragment extends ParentFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Shown instead of the list only while the list has no adapter yet.
     */
    private RelativeLayout rel_dataNull;
    private ListView listView;

    public NotifyFragment() {
    }
    public static NotifyFragment newInstance(String param1, String param2) {
        NotifyFragment fragment = new NotifyFragment();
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
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_notify, container, false);
        rel_dataNull = (RelativeLayout) parentView.findViewById(R.id.rel_dataNull);
        listView = (ListView) parentView.findViewById(R.id.listView);
        // Tapping the empty panel reloads the whole list.
        rel_dataNull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ServiceTask(new GetNotifyTask());
            }
        });
        // The list loads again every time the view is created.
        new ServiceTask(new GetNotifyTask());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NotifyListAdapter adapter = (NotifyListAdapter) parent.getAdapter();
                NoteItem noteItem = (NoteItem) adapter.getItem(position);
                // Only a note the server reports as unread ("0") triggers a status request; read
                // notes just open.
                if (noteItem.rad.equals(String.valueOf(0)))
                    new ServiceTask(new NoteStatus(noteItem.id));
                // Redraws rows right away, but the local read mark is written only when NoteStatus
                // finishes, so a row may stay bold until that second redraw.
                adapter.notifyDataSetInvalidated();
                Intent i = new Intent(mContext, GeneralNoRightActivity.class);
                // A copy is sent so the detail screen gets formatted time text, while the
                // adapter's item keeps the raw seconds that getView formats.
                NoteItem item = new NoteItem();
                Date dt= L_TimeUtil.getSecondToDate(noteItem.addtime);
                item.addtime=TimeUtil.dateToString(dt, "yyyy-MM-dd HH:mm:ss");
                item.id = noteItem.id;
                item.content = noteItem.content;
                item.rad = noteItem.rad;
                item.title = noteItem.title;
                i.putExtra("generalNorightType", R.layout.fragment_notify_detail);
                i.putExtra("item", item);
                i.putExtra("title", mContext.getResources().getString(R.string.notify_system));
                i.putExtra("from", true);
                ((ActionbarParentActivity)getActivity()).startActivityAnim(i);
            }
        });
        return parentView;
    }

    /**
     * The item argument is not used; the whole list is fetched again.
     */
    public void updateListAdapter(NoteItem item) {
        new ServiceTask(new GetNotifyTask());
    }

    class GetNotifyTask implements IServiceTask {
        @Override
        public void updateUI(ServiceTask object) {
            ResultMessage result=(ResultMessage)object.getResult();
            // Only a NotifyBean in data counts as success; in every other case the empty panel
            // appears only when no adapter exists, so a list already shown stays after a failed
            // refresh.
            if(result != null ){
            	if(result.data!=null && result.data instanceof NotifyBean){
	                rel_dataNull.setVisibility(View.GONE);
                	listView.setVisibility(View.VISIBLE);
                	NotifyListAdapter notifyListAdapter=(NotifyListAdapter) listView.getAdapter();
                	// The first success creates the adapter; later ones copy the new notes into
                	// the existing adapter.
                	if(notifyListAdapter==null){
                		listView.setAdapter(new NotifyListAdapter(((NotifyBean) result.data).notes));
                	}else {
                		notifyListAdapter.refresh(((NotifyBean) result.data).notes);
                	}
	            }else {
	            	if(listView.getAdapter()==null){
                		listView.setVisibility(View.GONE);
	                    rel_dataNull.setVisibility(View.VISIBLE);
	                }
				}
            }else {
            	if(listView.getAdapter()==null){
            		listView.setVisibility(View.GONE);
                    rel_dataNull.setVisibility(View.VISIBLE);
                }
            }
        }
        @Override
        public Object doTask() {
            String uri=NativeSet.getHost()+"/notes";
            String jsonObj ="";
            ResultMessage result = null;
            Map<String, String> params = new HashMap<>();
            params.put("token",Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
            params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
            // datenow is the current time in seconds from L_TimeUtil, encoded like the other
            // fields.
            params.put("datenow",Des3Encrypt.encode(Long.toString( L_TimeUtil.getSecond(new Date()) )));
            jsonObj = HttpClientUtils.setHttpClientPost(uri, params);
            // A null reply returns a null result, which updateUI handles like a failure.
            if (jsonObj != null){
                result = GsonTools.getPerson(jsonObj, ResultMessage.class);
                // On success data arrives as an encoded JSON string (a failure may carry none);
                // replacing it with the parsed NotifyBean lets updateUI check its type.
                if (result != null && result.status.equals(String.valueOf(1))) {
                    jsonObj=Des3Encrypt.decode(result.data.toString());
                    Log.e("NofifyFragment", jsonObj);
                    NotifyBean noteBean=GsonTools.getPerson(jsonObj, NotifyBean.class);
                    result.data=noteBean;
                }
            }
            return result;
        }
    }

    //数据填充
    class NotifyListAdapter extends BaseAdapter{
        /**
         * rad values as sent by the server: "0" unread, "1" read.
         */
        static final String _NOT_READ = "0";
        static final String _READED = "1";
        private List<NoteItem> notes;
        public NotifyListAdapter(List<NoteItem> notes){
            this.notes=notes;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so an adapter built from a missing notes list shows
            // nothing.
            return (this.notes == null)?0:this.notes.size();
        }
        /**
         * Items are copied into the existing list, so the adapter keeps its own list object; one
         * built without a list gets one here, and a null new list leaves it empty.
         */
        public void refresh(List<NoteItem> newNotes){
            if(notes==null){
                notes=new ArrayList<NoteItem>();
            }
            notes.clear();
            if(newNotes!=null){
                notes.addAll(newNotes);
            }
        	notifyDataSetChanged();
        }
        @Override
        public Object getItem(int i) {
            // Not bounds-checked; positions come from the ListView, which stays within getCount.
            return notes.get(i);
        }
        @Override
        public long getItemId(int i) {
            // Row position is used as the id, so ids change when the list is refreshed.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated and its views found once; recycled rows reuse the Holder kept
            // in the tag.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.notify_list_item, null);
                holder = new Holder();
                holder.tv_content = (TextView) convertView.findViewById(R.id.notify_content);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            NoteItem noteItem = this.notes.get(position);
            // addtime holds seconds and is formatted on every bind.
            Date dt= L_TimeUtil.getSecondToDate(noteItem.addtime);
            holder.tv_time.setText(TimeUtil.dateToString(dt, "yyyy-MM-dd HH:mm:ss"));
            // Becomes true once NoteStatus has stored a local read mark for this note id.
            boolean readLocally=PreferencesUtils.getBoolean(mContext, "note_"+noteItem.id);
            //noteItem.rad不为已读 且readLocally为未读时 才显示加粗
            if(!noteItem.rad.equals(_READED)&&!readLocally){
                holder.tv_content.setText(
                        Html.fromHtml("<b>"+noteItem.title+"</b>"));
            }else{
                holder.tv_content.setText(noteItem.title);
            }
            //强制高度
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)mContext.getResources().getDimension(R.dimen.seventy));
            // The fixed height from R.dimen.seventy replaces the inflated layout's height, and it
            // is set again on recycled rows too.
            convertView.setLayoutParams(params);
            return convertView;
        }
        class Holder{
            TextView tv_content;
            TextView tv_time;
        }
    }

    //单的已读未读设置
    class NoteStatus implements IServiceTask {
        /**
         * Id of the note being marked read, also used in its "note_<id>" preference key.
         */
        private String noteId;
        public NoteStatus(String id){
            this.noteId=id;
        }
        @Override
        public void updateUI(ServiceTask object) {
            ResultMessage result=(ResultMessage)object.getResult();
            //本地保存已读状态
            PreferencesUtils.putBoolean(mContext, "note_"+noteId, true);
            if(result!=null){
                if(!result.status.equals(String.valueOf(1)))
                    //设置未成功时删除本地状态 下次重新请求
                    PreferencesUtils.delString(mContext, "note_"+noteId);
                // The redraw lets the row drop its bold title; when the server could not be
                // reached, the mark is removed and no redraw happens.
                NotifyListAdapter adapter = (NotifyListAdapter) listView.getAdapter();
                adapter.notifyDataSetInvalidated();
            }else{
                //未连上服务器, 同样删除本地状态
                PreferencesUtils.delString(mContext, "note_"+noteId);
            }
        }
        @Override
        public Object doTask() {
            // Posts the encoded token, device id and note id; a null reply leaves result null.
            String uri=NativeSet.getHost()+"/notestatus";
            String jsonObj ="";
            ResultMessage result = null;
            Map<String, String> params = new HashMap<>();
            params.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
            params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
            params.put("id",Des3Encrypt.encode(noteId));
            jsonObj = HttpClientUtils.setHttpClientPost(uri, params);
            if (jsonObj != null)
                result = GsonTools.getPerson(jsonObj, ResultMessage.class);
            return result;
        }
    }
}
