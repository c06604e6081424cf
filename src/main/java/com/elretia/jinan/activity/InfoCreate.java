/*
 * Composes and submits a post made of a title, content, a two-level category and uploaded
 * pictures. onCreate finds the views, and initData reads the "itemtype" extra to relabel the
 * screen and starts GetLingYuTask, which loads the category tree from a cached file or the server;
 * its updateUI fills the first spinner, whose selection fills the second. Pictures picked in
 * PhotoSelectorActivity come back to onActivityResult, which starts SendPicsThread; each upload
 * result goes to handlerSendPic on the main thread, which prepends the thumbnail to PicsAdapter
 * and the returned URL to pictureUrls, so both lists share indexes. The menu action checks the
 * fields, encodes every value with Des3Encrypt and sends them through AddInfo.
 */
package com.elretia.jinan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.FileUtils;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.PreferencesUtils;
import com.elretia.commonlibrary.utils.StringUtils;
import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.commonlibrary.utils.net.PostImages;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.BigLingYuBean;
import com.elretia.jinan.bean.LingYuBean;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;
import com.inspur.commmonlibrary.photoselector.model.PhotoModel;
import com.inspur.commmonlibrary.photoselector.ui.PhotoSelectorActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InfoCreate extends ActionBarParent_My {
    /**
     * Set by initData from the launching intent; it picks the labels and is sent as the "item"
     * parameter.
     */
    private String itemtype = "";
    private TextView titleLabel;
    private TextView contentLabel;
    private EditText titleV;
    private EditText contentV;
    private GridView gridViewPics;
    private static  final  int SELECT_IMAGE_CODE=23;
    /**
     * Server URLs of uploaded pictures, newest first, with the same index as the matching
     * thumbnail in PicsAdapter (which keeps its add placeholder last); null until a selection is
     * made, so a post without pictures sends no "picurl".
     */
    private ArrayList<String> pictureUrls;
    private Spinner lingyuSpinner1;
    private Spinner lingyuSpinner2;
    private GlobalApplication globalApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_create);
        globalApplication = (GlobalApplication) getApplication();
        titleLabel=(TextView)findViewById(R.id.info_create_title_label);
        contentLabel=(TextView)findViewById(R.id.info_create_content_label);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headbg));
        // initData sets the text of titleLabel and contentLabel, so it must run after those two
        // are looked up.
        initData();
        titleV = (EditText) findViewById(R.id.activity_info_create_title);
        contentV = (EditText) findViewById(R.id.activity_info_create_content);
        lingyuSpinner1 = (Spinner) findViewById(R.id.activity_info_create_type1);
        lingyuSpinner2 = (Spinner) findViewById(R.id.activity_info_create_type2);
        gridViewPics=(GridView)findViewById(R.id.activity_info_create_pics);
        // A fresh adapter holds only the add placeholder, so the grid starts with one tile that
        // opens the picture picker.
        gridViewPics.setAdapter(new PicsAdapter(mContext));
        gridViewPics.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {

                //弹出提示框
                final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
                dlg.show();
                Window window = dlg.getWindow();
                window.setContentView(R.layout.dialog_delete_img);
                Button ok = (Button)window.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PicsAdapter adapter= (PicsAdapter) parent.getAdapter();
                        // delPics ignores the last position, so a long press on the add tile opens
                        // the dialog but deletes nothing.
                        adapter.delPics(position);
                        dlg.dismiss();
                    }
                });
                Button cancel = (Button)window.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info_create, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false when a check fails, so the menu item is reported as not handled and nothing
        // is sent.
        boolean handled=false;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            String title=titleV.getText().toString().trim();
            if(StringUtils.isBlank(title)){
                titleV.setError(getString(R.string.is_notNull));
                return handled;
            }
            String content=contentV.getText().toString().trim();
            if(StringUtils.isBlank(content)){
                contentV.setError(getString(R.string.is_notNull));
                return handled;
            }
            Map<String,String> params=new HashMap<String, String>();
            // Every parameter, including the session token and device id, is passed through
            // Des3Encrypt.encode before it goes into the form.
            params.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
            params.put("deviceid",Des3Encrypt.encode(DeviceUtil.deviceId));
            params.put("title",Des3Encrypt.encode(title));
            params.put("content",Des3Encrypt.encode(content));
            // The category id comes from the second spinner's selected LingYuBean; until the
            // category list has loaded there is none, and nothing is submitted.
            LingYuBean lingYu=(LingYuBean)lingyuSpinner2.getSelectedItem();
            if(lingYu==null){
                ToastTools.showToast(mContext,R.string.get_isNull);
                return handled;
            }
            params.put("typeid",Des3Encrypt.encode(lingYu.id));
            params.put("item",Des3Encrypt.encode(itemtype));
            if (pictureUrls != null) {
                // The URLs are joined with commas and the trailing comma is cut: ["a","b"] gives
                // "a,b," and then "a,b". An empty list gives "", so no "picurl" is sent.
                Object[] picArray=pictureUrls.toArray();
                String pics="";
                for(Object s:picArray){
                    pics+=s+",";
                }
                if(pics.length()>0)
                    params.put("picurl", Des3Encrypt.encode(pics.substring(0,pics.length()-1)));
            }

            // The ServiceTask is neither stored nor started by any other call here, so its
            // construction alone sets AddInfo running; its doTask result reaches AddInfo.updateUI.
            new ServiceTask(new AddInfo(params));
        }
        // Reached after a submit as well, so the base class still sees the action.
        handled=super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * 为了取得返回的数据信息判断是否发布成功。
     */
    class AddInfo implements IServiceTask{
        Map<String,String> params;
        public AddInfo(Map<String,String> params){
            this.params=params;
        }
        /**
         * Posts the encoded form to the host's "adds" path and parses the reply as a
         * ResultMessage; a null reply returns null, which updateUI reports with a toast.
         */
        @Override
        public Object doTask() {
            String result = null;
            String url=NativeSet.getHost()+"adds";
            ResultMessage resultMessage=null;
            result = HttpClientUtils.setHttpClientPost(url, params);
            if(result==null){
                return resultMessage;
            }
            resultMessage= GsonTools.getPerson(result,ResultMessage.class);
            return  resultMessage;
        }

        @Override
        public void updateUI(ServiceTask task) {
            ResultMessage resultMessage=(ResultMessage)task.getResult();
            // Any parsed response shows its decoded info; only a success closes the screen, so a
            // refused post keeps what the user typed.
            if(resultMessage!=null){
                ToastTools.showToast(mContext,Des3Encrypt.decode(resultMessage.info));
                // The status field is a string, so success is tested against "1" and any other
                // value leaves the screen open.
                if(resultMessage.status.equals(Integer.toString(1)))//成功
                    finishAnim();
            }else {
                ToastTools.showToast(mContext,R.string.is_notNull);
            }
        }
    }
    /**
     * Reads the "itemtype" extra; "kc", "wz" and "jz" each set their own action bar title and
     * field labels, and any other value keeps the labels from the layout. The category request
     * starts whatever the type.
     */
    void initData() {
        itemtype =this.getIntent().getStringExtra("itemtype");
        if(itemtype.equals("kc")){
            setActionBarChild(getString(R.string.title_activity_info_kccreate));
            titleLabel.setText(getString(R.string.activity_info_create_title));
            contentLabel.setText(getString(R.string.activity_info_create_content));
        }else if(itemtype.equals("wz")){
            setActionBarChild(getString(R.string.title_activity_info_wzcreate));
            titleLabel.setText(getString(R.string.activity_info_create_wztitle));
            contentLabel.setText(getString(R.string.activity_info_create_wzcontent));
        }else if(itemtype.equals("jz")){
            setActionBarChild(getString(R.string.title_activity_info_jzcreate));
            titleLabel.setText(getString(R.string.activity_info_create_jztitle));
            contentLabel.setText(getString(R.string.activity_info_create_jzcontent));
        }
       new ServiceTask(new GetLingYuTask());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the picture picker started by the grid's add tile is
        // handled.
        if (resultCode == Activity.RESULT_OK
                &&requestCode == SELECT_IMAGE_CODE) {
            if (data != null && data.getExtras() != null) {
                //photos  表示选择图片的集合
                List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (photos != null) {
                    photos.size();
                }
                if (photos == null || photos.isEmpty()) {
                    Toast.makeText(this, "没有选择图片", Toast.LENGTH_SHORT).show();
                } else {
                    // Each non-empty selection replaces the earlier pictures: a new URL list and a
                    // new grid, which the upload handler fills as files finish.
                    pictureUrls=new ArrayList<String>();
                    gridViewPics.setAdapter(new PicsAdapter(mContext));
                    //多线程发送文件
                    SendPicsThread sendPics=new SendPicsThread(photos);
                    sendPics.start();
                }
            }
        }
    }

    /**
     * Thumbnails for the grid. The list is built with one PhotoModel whose path is "cameraModule";
     * that placeholder stays last because real pictures are inserted at index 0, so getCount() - 1
     * always points at it.
     */
    class PicsAdapter extends BaseAdapter {
        /**
         * The field is always null when the constructor runs, so the check there always builds the
         * list with the placeholder.
         */
        List<PhotoModel> pics=null;
        Context context=null;
        public PicsAdapter(Context context){
            this.context =context;
            if(pics==null){
                pics=new ArrayList<PhotoModel>();
                PhotoModel cameraModule=new PhotoModel();
                cameraModule.setOriginalPath("cameraModule");
                pics.add(cameraModule);
            }
            notifyDataSetChanged();
        }

        /**
         * Removes the same index from both the thumbnail list and pictureUrls.
         */
        public void delPics(int position) {
            if(pics==null){
                return;
            }
            // The placeholder at the last index is never removed. Removing index i from both lists
            // works because the handler inserts into pics and pictureUrls at index 0 together.
            if(position<getCount()-1){
                pics.remove(position);
                pictureUrls.remove(position);
                notifyDataSetChanged();
            }
        }

        /**
         * Pictures with a null or empty path are dropped without changing the grid.
         */
        public void addPics(PhotoModel picModel){
            if(picModel==null||picModel.getOriginalPath()==null){
                return;
            }
            if(picModel.getOriginalPath().length()==0){
                return;
            }
            pics.add(0,picModel);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return pics.size();  //多出一个位置用来实现添加图片功能
        }

        @Override
        public Object getItem(int position) {
            return pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row view is inflated on every call; the recycled view is not reused.
            view = LayoutInflater.from(mContext).inflate(R.layout.gridview_itempic, null);
            ImageView imageView=(ImageView)view.findViewById(R.id.gridview_item_pic);
            PhotoModel model=pics.get(position);
                // The last position, or any item whose path is the placeholder name, shows the add
                // image and opens the picker; the others load their local file.
                if(position == getCount()-1||model.getOriginalPath().equals("cameraModule")) {
                    imageView.setImageResource(R.drawable.addimg);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 启动多图选择
                            Intent intent = new Intent(mContext, PhotoSelectorActivity.class);
                            //可以传入最多选择个数
                            intent.putExtra("key_max", 5);
                            //是否展示照相的功能
                            intent.putExtra("isShowCamera", true);
                            //不使用切换动画
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivityForResult(intent,SELECT_IMAGE_CODE);
                        }
                    });
                } else {
                    //显示本地图片
                    ImageLoader.getInstance().displayImage("file://"+model.getOriginalPath(),imageView);
                }
            return view;
        }
    }
    /**
     * Created on the main thread, so SendPicsThread's messages are handled there and may touch
     * views. what=1 arrives once for each photo tried, what=2 once after all of them.
     */
    private Handler handlerSendPic=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1) { //成功发了图片
                HashMap<String,Object> rs= (HashMap<String, Object>) msg.obj;
                ResultMessage resultMessage=(ResultMessage)rs.get("resultMessage");
                // A failed or unparsed upload is skipped: no thumbnail and no URL are added for
                // it, and the user is told.
                if(resultMessage==null){
                    ToastTools.showToast(mContext,R.string.no_network);
                    return;
                }
                // The uploaded picture's URL comes back encoded in the info field and is decoded
                // here.
                String picUrl= Des3Encrypt.decode(resultMessage.info);
                PicsAdapter picsAdapter=(PicsAdapter)gridViewPics.getAdapter();
                if(picsAdapter==null){
                    gridViewPics.setAdapter(new PicsAdapter(mContext));
                }
                PhotoModel photoModel=(PhotoModel)rs.get("module");
                if(photoModel==null){
                    return;
                }
                picsAdapter.addPics(photoModel);
                // Inserted at index 0 like the thumbnail in addPics, so a grid position is also
                // its index in pictureUrls.
                pictureUrls.add(0,picUrl);
            }else if(msg.what==2){
                dismissProgressDialog();
            }
        }
    };
    /**
     * 发送文件
     */
    class SendPicsThread extends Thread{
        List<PhotoModel> photos;
        public SendPicsThread(List<PhotoModel> photos){
            this.photos=photos;
            // Runs in the constructor, on the thread that creates this object, so the dialog is
            // shown before the thread starts; the final what=2 message closes it.
            showProgressDialog("正在上传图片...",false);
        }
        @Override
        public void run() {
            super.run();
            String url=NativeSet.getHost()+ "uploads";
            for (Iterator<PhotoModel> iter = photos.iterator(); iter.hasNext();) {
                PhotoModel photoModel=iter.next();
                // Photos whose path contains "cameraModule" are skipped, since that name marks the
                // add tile.
                if(photoModel.getOriginalPath().contains("cameraModule")){//跳过添加图片的占位项
                    continue;
                }
                File file = new File(photoModel.getOriginalPath());
                Map<String, File> params = new HashMap<String, File>();
                if(file!=null){
                    // Each request carries one file, keyed by its own file name.
                    params.put(file.getName(), file);
                }
                String result = null;
                ResultMessage resultMessage=null;
                HashMap<String,Object> rs=new HashMap<String, Object>();
                try {
                    if(file!=null) {
                        result = PostImages.post(url, null, params);
                    }
                    if(result!=null) {
                        resultMessage = GsonTools.getPerson(result, ResultMessage.class);
                    }
                    Message message=handlerSendPic.obtainMessage();
                    message.what=1;
                    rs.put("module",photoModel);
                    rs.put("resultMessage",resultMessage);
                    message.obj=rs;
                    handlerSendPic.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On an IOException the map is sent without a "resultMessage" entry, so the
                    // handler finds null and shows the no-network toast.
                    handlerSendPic.obtainMessage(1,rs).sendToTarget();
                }
            }
            // what=2 is sent only after every photo has been tried, so the dialog stays up until
            // the last upload ends. The handler is the main thread's, so this thread needs no
            // Looper of its own and ends here.
            Message message=handlerSendPic.obtainMessage();
            message.what=2;
            handlerSendPic.sendMessage(message);

        }
    }

    /**
     * 获取领域
     */
    class GetLingYuTask  implements IServiceTask {
        @Override
        public Object doTask() {
            //先从文件读取如果，时间到了，从服务器上取，没有从网络上取。
            ResultMessage resultMessage=null;
            // The cache lives in the app's private files directory, and the time it was written is
            // kept in preferences under "writeTime".
            File file=getFileStreamPath("yinglu.json");
            Long midtime=259200L*1000L;//3天
            Long writeTime=PreferencesUtils.getLong(mContext,"writeTime");
            // The cache is reused until 259200 × 1000 = 259,200,000 ms after it was written: one
            // written at time T is read until T + 259,200,000 and refreshed after that.
            Long readTime=midtime+writeTime;
            if(readTime>(new Date()).getTime()&&file.exists()) {//只衡量时间是不准确的,只是为了更快的速度。
                String json = FileUtils.readFile(file.getPath(), "UTF-8").toString();
                //缓存的服务器返回的BigLingYuBean数组
                List<BigLingYuBean> bigLingYuBeans = GsonTools.getJsonArray(json,BigLingYuBean.class);
                resultMessage=new ResultMessage();
                // The cached list gets the same success status as a server reply, so updateUI
                // handles both sources alike.
                resultMessage.status=String.valueOf(1);
                resultMessage.data= bigLingYuBeans;
            }else {
                String url = NativeSet.getHost() + "lingyu";
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
                params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
                String result = HttpClientUtils.setAndroidHttpPost(url, params);
                if (result == null) {
                    return resultMessage;
                }
                resultMessage = GsonTools.getPerson(result, ResultMessage.class);
                // Only on status "1" is the data decoded, saved with a new timestamp and parsed
                // into BigLingYuBean objects; any other status returns the message with data as
                // parsed.
                if (resultMessage.status.equals(Integer.toString(1))) {
                    //如果成功 则是bigLingYuBeans
                    String json = Des3Encrypt.decode(resultMessage.data.toString());
                    PreferencesUtils.putLong(mContext,"writeTime",(new Date()).getTime());
                    FileUtils.makeFolders(file.getPath());
                    FileUtils.writeFile(file.getPath(), json, false);
                    List<BigLingYuBean> bigLingYuBeans = GsonTools.getJsonArray(json, BigLingYuBean.class);
                    resultMessage.data= bigLingYuBeans;
                }
            }
            return resultMessage;
        }


        @Override
        public void updateUI(ServiceTask task) {
            ResultMessage resultMessage=(ResultMessage) task.getResult();
            if(resultMessage==null){
                ToastTools.showToast(mContext,R.string.is_notNull);
            }else {
                // On success data always holds a List<BigLingYuBean>, either from the cache branch
                // or from the parsed server branch.
                if(resultMessage.status.equals(Integer.toString(1))){
                    List<BigLingYuBean> bigLingYuBeans=(List<BigLingYuBean>)resultMessage.data;
                    lingyuSpinner1.setAdapter(new SpinnerAdapterBig(bigLingYuBeans));
                    // A Spinner also reports its first selection, so the second spinner is filled
                    // without the user acting; each later change swaps in that group's LingYuBean
                    // list.
                    lingyuSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                          SpinnerAdapterBig spinnerAdapterBig= (SpinnerAdapterBig) parent.getAdapter();
                            BigLingYuBean bigBean=(BigLingYuBean)spinnerAdapterBig.getItem(position);
                            List<LingYuBean> smalls=bigBean.xlys;
                            lingyuSpinner2.setAdapter(new SpinnerAdapterSmall(smalls));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                }
            }
        }
    }
    /**
     * 为了获取大的Spinner使用
     */
    class SpinnerAdapterBig extends BaseAdapter{
        private List<BigLingYuBean> lingYuBeans;
        public  SpinnerAdapterBig(List<BigLingYuBean> lingYuBeans){
            this.lingYuBeans=lingYuBeans;
        }
        @Override
        public int getCount() {
            // A null list gives an empty spinner.
            return lingYuBeans==null?0:lingYuBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return lingYuBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            //设置下拉列表项的样式
            View view = LayoutInflater.from(mContext).inflate(R.layout.spinner_item, null);
            TextView textView = (TextView) view.findViewById(R.id.spinner_item_text);
            BigLingYuBean bean=lingYuBeans.get(position);
            textView.setText(bean.name);
            return view;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.spinner_item, null);
            TextView textView = (TextView) view.findViewById(R.id.spinner_item_text);
            BigLingYuBean bean=lingYuBeans.get(position);
            textView.setText(bean.name);
            return view;
        }
    }
    /**
     * 为了获取小的Spinner使用
     */
    class SpinnerAdapterSmall extends BaseAdapter{
        private List<LingYuBean> lingYuBeans;

        public  SpinnerAdapterSmall(List<LingYuBean> lingYuBeans){
            this.lingYuBeans=lingYuBeans;
        }
        @Override
        public int getCount() {
            return lingYuBeans==null?0:lingYuBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return lingYuBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            //设置下拉列表项的样式
            View view = LayoutInflater.from(mContext).inflate(R.layout.spinner_item, null);
            TextView textView = (TextView) view.findViewById(R.id.spinner_item_text);
            LingYuBean bean=lingYuBeans.get(position);
            textView.setText(bean.name);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.spinner_item, null);
            TextView textView = (TextView) view.findViewById(R.id.spinner_item_text);
            LingYuBean bean=lingYuBeans.get(position);
            textView.setText(bean.name);
            return view;
        }
    }

}
