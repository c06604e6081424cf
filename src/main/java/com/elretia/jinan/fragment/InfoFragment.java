/*
 * Shows the info tab: a banner of slide pictures with a page indicator laid over it, and three
 * tiles that each open InfoActivity. onCreateView builds the views, stacks a MyGallery and a
 * ScrollPageAdvertment in one frame, and starts a ServiceTask with an AdsTask. AdsTask.doTask
 * posts to the host's slidepic endpoint, turns the Des3-encoded payload into SlidepicBean objects
 * and returns the ResultMessage. updateUI then gives the gallery a MyGalleryAdapter over that
 * list. Selecting a banner item updates the indicator, and clicking one opens its url in
 * GeneralNoRightActivity's web view.
 */
package com.elretia.jinan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.commonlibrary.view.MyGallery;
import com.elretia.commonlibrary.view.ScrollPageAdvertment;
import com.elretia.jinan.R;
import com.elretia.jinan.activity.GeneralNoRightActivity;
import com.elretia.jinan.activity.InfoActivity;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.bean.SlidepicBean;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.jinan.util.AnimateFirstDisplayListener;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class InfoFragment extends ParentFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * The three tiles share this fragment's onClick, which tells them apart only by their view
     * ids.
     */
    private RelativeLayout relativeLayout_kc;
    private RelativeLayout relativeLayout_wz;
    private RelativeLayout relativeLayout_jz;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InfoFragment.
     */
    public static InfoFragment newInstance(String param1, String param2) {
        // The two values travel in the arguments bundle under ARG_PARAM1 and ARG_PARAM2 and are
        // read back in onCreate.
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public InfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the public constructor instead of
        // newInstance, and then both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private FrameLayout adsFramelayout;
    private MyGallery myGalleryParent;
    private ScrollPageAdvertment srollpage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_info, container, false);
        adsFramelayout = (FrameLayout) parentView.findViewById(R.id.galleryparentlayout);
        relativeLayout_kc = (RelativeLayout) parentView.findViewById(R.id.relative_kc);
        relativeLayout_wz = (RelativeLayout) parentView.findViewById(R.id.relative_wz);
        relativeLayout_jz = (RelativeLayout) parentView.findViewById(R.id.relative_jz);
        relativeLayout_jz.setOnClickListener(this);
        relativeLayout_wz.setOnClickListener(this);
        relativeLayout_kc.setOnClickListener(this);
        // The indicator is created first because the MyGallery constructor takes it.
        srollpage = new ScrollPageAdvertment(mContext);
        myGalleryParent = new MyGallery(mContext, srollpage);
        myGalleryParent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MyGalleryAdapter adapter = (MyGalleryAdapter) parent.getAdapter();
                // The count is read from whatever adapter is current, so the indicator follows a
                // newly installed slide list. setCount comes before generatePageControl so the
                // selected position is drawn against that count.
                srollpage.setCount(adapter.getCount());
                srollpage.generatePageControl(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        if (adsFramelayout.getChildCount() != 0) //判断容器中是否已经添加了myGallery
        {
            adsFramelayout.removeAllViews();
        }
        // The gallery is added first and the indicator after it, so in the FrameLayout the
        // indicator is drawn on top.
        adsFramelayout.addView(myGalleryParent);
        FrameLayout.LayoutParams srollparams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

        // Anchors the indicator at the bottom centre of the banner, over the pictures.
        srollparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        adsFramelayout.addView(srollpage, srollparams);
        myGalleryParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyGalleryAdapter adapter = (MyGalleryAdapter) parent.getAdapter();
                final SlidepicBean bean = (SlidepicBean) adapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(mContext, GeneralNoRightActivity.class);
                intent.putExtra("generalNorightType", R.id.webview);
                if (bean.url != null && bean.url.startsWith("http")) {
                    intent.putExtra("weburl", bean.url);
                } else {
                    intent.putExtra("weburl", "http://" + bean.url);
                }
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        // Loading starts here, and the gallery stays empty until updateUI sets an adapter.
        new ServiceTask(new AdsTask());
        return parentView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getContext(), InfoActivity.class);
        // The extra is the clicked tile's view id, one of relative_kc, relative_wz or relative_jz.
        intent.putExtra("type",v.getId());
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    class AdsTask implements IServiceTask {
        public AdsTask() {
        }

        @Override
        public void updateUI(ServiceTask object) {
            ResultMessage resultMessage = (ResultMessage) object.getResult();
            // Status "1" is the success value, the same test doTask uses before it decodes the
            // data.
            if (resultMessage != null && resultMessage.status.equals(String.valueOf(1))) {
                // This check rejects null data, so the adapter is only ever built over a non-null
                // list.
                if (resultMessage.data instanceof List) {
                    List<SlidepicBean> slidepicBeans = (List<SlidepicBean>) resultMessage.data;
                    myGalleryParent.setAdapter(new MyGalleryAdapter(slidepicBeans));
                }
            }
        }

        @Override
        public Object doTask() {
            // The request is a POST with no parameters.
            String url = NativeSet.getHost() + "slidepic";
            String result = HttpClientUtils.setHttpClientPost(url, null);
            ResultMessage resultMessage = null;
            // With no response body the method returns null, and updateUI then does nothing.
            if (result != null) {
                resultMessage = GsonTools.getPerson(result, ResultMessage.class);
                // On success the data field carries a Des3-encoded JSON array (an error has no
                // data). It is decoded and parsed here, and the list replaces data so updateUI
                // receives a List.
                if (resultMessage != null && resultMessage.status.equals(String.valueOf(1))) {
                    result = Des3Encrypt.decode(resultMessage.data.toString());
                    List<SlidepicBean> slidepicBeans = GsonTools.getJsonArray(result, SlidepicBean.class);
                    resultMessage.data = slidepicBeans;
                }
            }
            return resultMessage;
        }
    }

    class MyGalleryAdapter extends BaseAdapter {
        List<SlidepicBean> slidepicBeans;
        DisplayImageOptions options;

        public MyGalleryAdapter(List<SlidepicBean> slidepicBeans) {
            this.slidepicBeans = slidepicBeans;
            // Pictures are cached in memory and on disk, so revisiting a slide does not download
            // it again. EXIF orientation is also honoured.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        /**
         * One display listener is shared by every picture this adapter shows.
         */
        ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        @Override
        public int getCount() {
            // A null list counts as empty, so the gallery shows nothing instead of failing.
            return slidepicBeans == null ? 0 : slidepicBeans.size();
        }

        @Override
        public Object getItem(int position) {
            // There is no bounds check here, because the gallery only asks for positions below
            // getCount.
            return slidepicBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Recycled views keep their Holder in the tag, so findViewById runs only when a view
            // is first inflated.
            if (convertView == null) {
                // The view is inflated without a parent, so its layout params are set explicitly
                // further down.
                convertView = LayoutInflater.from(mContext).inflate(com.elretia.jinan.R.layout.ads_info_item, null);
                holder = new Holder();
                holder.imageView = (ImageView) convertView.findViewById(com.elretia.jinan.R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final SlidepicBean bean = slidepicBeans.get(position);
            // The image url gets the same scheme handling as the click target.
            if (bean.imgurl.startsWith("http")) {
                ImageLoader.getInstance().displayImage(bean.imgurl, holder.imageView, options, animateFirstListener);
            } else {
                ImageLoader.getInstance().displayImage("http://" + bean.imgurl, holder.imageView, options, animateFirstListener);
            }
            // The banner height is 0.4375 of the screen width, cast down to an int. For example, a
            // width of 1080 gives 472.5, which becomes 472 pixels.
            int height = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.4375);
            // Gallery.LayoutParams wraps the full width and the computed height, because Gallery
            // children need that params type.
            Gallery.LayoutParams params = new Gallery.LayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, height));
            convertView.setLayoutParams(params);
            return convertView;
        }

        class Holder {
            ImageView imageView;
        }
    }
}
