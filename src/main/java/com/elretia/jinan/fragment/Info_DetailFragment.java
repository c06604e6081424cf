/*
 * Shows the detail of one info item picked from a list, lets the user scroll its pictures, and
 * prepares share content for it. newInstance stores the item type and the list bean as arguments,
 * and onCreate reads them back. onCreateView binds the views, registers the share handlers and
 * starts GetDetailTask. Its doTask posts the encoded type and id to the "details" endpoint and
 * turns the decoded payload into one InfoDetailBean. Its updateUI fills the views, builds the
 * picture gallery and fills mController with share content. infoDetailBean is the state that
 * updateUI, showAutoPics and setShareContent share, so the gallery and the share content exist
 * only after a successful reply.
 */
package com.elretia.jinan.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.TimeUtil;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.commonlibrary.view.MyGallery;
import com.elretia.commonlibrary.view.ScrollPageAdvertment;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.InfoBean;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.jinan.util.AnimateFirstDisplayListener;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;
import com.elretia.jinan.widget.CustomShareBoard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Info_DetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Info_DetailFragment extends ParentFragment {
	/**
	 * Bundle keys written by newInstance and read by onCreate; both sides must use the same
	 * constant or the value is not found.
	 */
	private static final String ARG_PARAM_Type = "itemType";
	private static final String ARG_PARAM_Bean = "Bean";

	private OnFragmentInteractionListener mListener;
	private String itemType;
	private InfoBean infoBean;
	private TextView titleV, lingyuV, publicTimeV, info_contentV, ifNotContentV;// 标题
	private LinearLayout linearLayout;
	/**
	 * Page indicator under the gallery. showAutoPics replaces it on each call, and the gallery's
	 * selection listener updates it.
	 */
	ScrollPageAdvertment srollpage;
	private FrameLayout galleryparentlayout;
	/**
	 * Assigned only in updateUI from the reply and null until then. setShareContent checks it for
	 * null; showAutoPics reads its photo field without a check.
	 */
	private InfoDetailBean infoDetailBean;
	/**
	 * Share controller for this fragment instance. setShareContent passes the four share contents
	 * to it, and onOptionsItemSelected sets which platforms it offers.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * The item type and the InfoBean travel in the arguments Bundle, so they are available again
	 * when the system recreates the fragment; InfoBean has to be Parcelable for putParcelable.
	 */
	public static Info_DetailFragment newInstance(String param1,
			InfoBean param2) {
		Info_DetailFragment fragment = new Info_DetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM_Type, param1);
		args.putParcelable(ARG_PARAM_Bean, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public Info_DetailFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			itemType = getArguments().getString(ARG_PARAM_Type);
			infoBean=getArguments().getParcelable(ARG_PARAM_Bean);
		}
		// Without this call onCreateOptionsMenu is never invoked and the share menu would not
		// appear.
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_share, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The action_settings item of menu_share is the share action. Platforms are set first so
		// the board shows WEIXIN, WEIXIN_CIRCLE, QQ and QZONE; the result still comes from super.
		if (id == R.id.action_settings) {
            mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
            postShare();
		}

		return super.onOptionsItemSelected(item);
	}
    /**
     * Opens the share board at the bottom of the decor view, lifted by the part of the window
     * below the visible frame. For example, a 1920 px window whose visible frame ends at 1776
     * gives a 144 px offset, so the board sits just above the hidden area.
     */
    private void postShare() {
        CustomShareBoard shareBoard=new CustomShareBoard(getActivity());
        //得到当前视图能显示的部分
        Rect rect=new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int winHeight=getActivity().getWindow().getDecorView().getHeight();
        shareBoard.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, winHeight-rect.bottom);
    }

    /**
     * 添加QQ平台支持
     */
    private void addQQQZonePlatform() {
        // QQ and QZone use one id/key pair. Both handlers are added to the SDK again each time
        // onCreateView runs.
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        //添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), appId, appKey);
        qqSsoHandler.addToSocialSDK();

        //添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(),appId,appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 添加微信平台分享
     */
    private void addWXPlatform() {
        //注意：在微信授权的时候，必须传递appSecret
        String appId = "YOUR_WEIXIN_APP_ID";
        // Both handlers receive the same id and secret; they differ only in setToCircle(true) on
        // the second one.
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(getActivity(),appId ,appSecret);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),appId,appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }
	/**
	 * Every view that updateUI writes to is looked up before the task is created. Share handlers
	 * are registered here, before any share can happen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		parentView=inflater.inflate(R.layout.fragment_detail_info, container, false);
		titleV=(TextView) parentView.findViewById(R.id.info_title);
		lingyuV=(TextView) parentView.findViewById(R.id.info_lingyu);
		ifNotContentV = (TextView) parentView.findViewById(R.id.ifNotContent);
		linearLayout = (LinearLayout) parentView.findViewById(R.id.parent);
		info_contentV=(TextView) parentView.findViewById(R.id.info_content);
		publicTimeV=(TextView) parentView.findViewById(R.id.info_publicTime);
		galleryparentlayout=(FrameLayout) parentView.findViewById(R.id.galleryparentlayout);

        addQQQZonePlatform();
        addWXPlatform();

		// The task starts only after the views are bound, because updateUI uses them. The
		// ServiceTask reference is not kept.
		new ServiceTask(new GetDetailTask());
		return parentView;
	}



	/**
	 * Builds the picture pager inside galleryparentlayout: a new MyGallery filled from the photo
	 * list and a page indicator centred at its bottom. Called only from updateUI, and only when
	 * photo is non-empty, because it splits photo without a null check.
	 */
	private void showAutoPics() {
		galleryparentlayout.setVisibility(View.VISIBLE);
		srollpage = new ScrollPageAdvertment(mContext);
		MyGallery myGalleryParent = new MyGallery(mContext, srollpage);
		// Removing old children stops a second call from stacking a new gallery and indicator over
		// the previous ones.
		if (galleryparentlayout.getChildCount() != 0) {
			galleryparentlayout.removeAllViews();
		}

		galleryparentlayout.addView(myGalleryParent);

		FrameLayout.LayoutParams srollparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		srollparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		galleryparentlayout.addView(srollpage, srollparams);
		// photo is a comma-separated list. For example "a.jpg,b.jpg" gives two pages; a value with
		// no comma gives one.
		String[] pics=infoDetailBean.photo.split(",");

		myGalleryParent.setAdapter(new MyGalleryAdapter(pics));

		myGalleryParent
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// On every selection the indicator's count is reset from the adapter and
						// its control is rebuilt for the new position.
						MyGalleryAdapter adapter = (MyGalleryAdapter) parent
								.getAdapter();
						srollpage.setCount(adapter.getCount());
						srollpage.generatePageControl(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});
	}
	/**
	 * Adapter with one cell per picture URL. Each image goes through ImageLoader with memory and
	 * disk caching and EXIF orientation applied.
	 */
	class MyGalleryAdapter extends BaseAdapter {
		String[] picUrls;
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		public MyGalleryAdapter(String[] picUrls) {
			this.picUrls = picUrls;
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.build();

		}

		@Override
		public int getCount() {
			// A null array gives an empty gallery instead of an exception.
			return picUrls == null ? 0 : picUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return picUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

       DisplayImageOptions options;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// The Holder is stored in the view tag, so findViewById runs only when a cell is first
			// inflated and is skipped when a view is reused.
			if (convertView == null) {
				convertView= LayoutInflater.from(mContext).inflate(R.layout.ads_info_item,
						null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String picUrl=picUrls[position];
			if (picUrl.startsWith("http")) {
				ImageLoader.getInstance().displayImage(picUrl, holder.imageView, options, animateFirstListener);
			}else {
				ImageLoader.getInstance().displayImage("http://"+picUrl, holder.imageView, options, animateFirstListener);
			}
			// Every cell is forced to a square of the hundred_eighty dimension, replacing whatever
			// size the inflated layout had.
			int h = (int) getActivity().getResources().getDimension(R.dimen.hundred_eighty);

			Gallery.LayoutParams params=new Gallery.LayoutParams(new ViewGroup.LayoutParams(h,h));
			convertView.setLayoutParams(params);
			return convertView;
		}

		class Holder {
			ImageView imageView;
		}
	}

	/**
	 * Network task for this screen: doTask fetches and unpacks the detail, and updateUI expects
	 * the task's result to be the ResultMessage that doTask returns.
	 */
	class GetDetailTask implements IServiceTask {
        /**
         * 发送分享信息
         */
        private void setShareContent(){
            if (infoDetailBean!=null) {
                    UMImage localImage=new UMImage(getActivity(), R.drawable.ic_launcher);
                    UMImage urlImage=null;
                if (infoDetailBean.photo!=null&&infoDetailBean.photo.length()>0) {
                        //网络图片
                     String pic=infoDetailBean.photo.split(",")[0];
                     pic=pic.startsWith("http")?pic:"http://"+pic;
                            urlImage = new UMImage(getActivity(),pic );

                }
                //配置微信的分享
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                // For WEIXIN the share URL is appended before Html.fromHtml, while the circle
                // content appends it after converting the HTML content.
                weixinContent.setShareContent(Html.fromHtml(infoDetailBean.content+" "+infoDetailBean.shareurl).toString());
                weixinContent.setTitle(infoDetailBean.title);
                weixinContent.setTargetUrl(infoDetailBean.shareurl);

                    localImage.setTargetUrl(infoDetailBean.shareurl);
                    localImage.setTitle(infoDetailBean.title);
                if (urlImage!=null) {
                    weixinContent.setShareMedia(urlImage);
                }else {
                    weixinContent.setShareMedia(localImage);
                }
                mController.setShareMedia(weixinContent);

                //设置朋友微信圈分享
                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setShareContent(Html.fromHtml(infoDetailBean.content).toString()+" "+infoDetailBean.shareurl);
                //设置朋友圈title
                circleMedia.setTitle(infoDetailBean.title);
                circleMedia.setTargetUrl(infoDetailBean.shareurl);
                localImage.setTitle("讲师宝");
                if (urlImage!=null) {
                    circleMedia.setShareMedia(urlImage);
                }else {
                    circleMedia.setShareMedia(localImage);
                }
                mController.setShareMedia(circleMedia);
                //设置qq分享
                UMImage qzoneImage=new UMImage(getActivity(), infoDetailBean.photo);
                qzoneImage.setTargetUrl(infoDetailBean.photo);
                //设置qzone分享
                QZoneShareContent qzone = new QZoneShareContent();
                qzone.setShareContent(Html.fromHtml(infoDetailBean.content).toString());
                qzone.setTargetUrl(infoDetailBean.shareurl);
                qzone.setTitle(infoDetailBean.title);
                if (urlImage!=null) {
                    qzone.setShareMedia(urlImage);
                }else {
                    qzone.setShareMedia(localImage);
                }
                mController.setShareMedia(qzone);
                //设置qq
                Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
                UMImage image = new UMImage(getActivity(),
                        bitmap);
                image.setTitle("讲师宝");

                image.setThumb(infoDetailBean.photo);

                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setShareContent(Html.fromHtml(infoDetailBean.content).toString());
                qqShareContent.setTitle(infoDetailBean.title);
                if (urlImage!=null) {
                    qqShareContent.setShareMedia(urlImage);
                }else {
                    qqShareContent.setShareMedia(localImage);
                }
                // Each content gets shareurl as its target and goes to mController one at a time,
                // in the order WEIXIN, circle, QZONE, QQ.
                qqShareContent.setTargetUrl(infoDetailBean.shareurl);
                mController.setShareMedia(qqShareContent);
            }
        }
		/**
		 * Status "1" means success: the layout is shown and filled from data, which doTask has
		 * already replaced with an InfoDetailBean or null. Any other status hides the layout,
		 * shows the no-content notice and puts the decoded info text in the content view. A null
		 * result leaves the screen unchanged.
		 */
		@Override
		public void updateUI(ServiceTask object) {
			ResultMessage result = (ResultMessage) object.getResult();
			if (result!=null) {
			if (result.status.equals(String.valueOf(1))) {
				linearLayout.setVisibility(View.VISIBLE);
			infoDetailBean = (InfoDetailBean) result.data;
			if (infoDetailBean!=null) {
				titleV.setText(infoDetailBean.title);
				lingyuV.setText(mContext.getString(R.string.info_Lingyu,infoDetailBean.typename));
				// create_time holds seconds, so it is multiplied by 1000 for Date; for example
				// "1500000000" becomes 1500000000000 ms. A value that is not numeric makes
				// parseLong throw.
				Date publicDate=new Date(Long.parseLong(infoDetailBean.create_time)*1000);
				publicTimeV.setText(mContext.getString(R.string.info_PublicTime,TimeUtil.dateToString(publicDate, "yyyy-MM-dd")));
				info_contentV.setText(Html.fromHtml(infoDetailBean.content));
				if (infoDetailBean.photo!=null&&infoDetailBean.photo.length()>0) {
					showAutoPics();
				}
                // Runs after the fields are shown, so the share text matches the displayed detail;
                // it needs infoDetailBean, which was assigned just above.
                setShareContent();//发送分享消息
			}
			}else {
				ifNotContentV.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.GONE);
				info_contentV.setText(Des3Encrypt.decode(result.info));
			}

			}
		}
		/**
		 * Posts item and id to host + "details", each passed through Des3Encrypt.encode first. It
		 * returns null when there is no reply body or the reply cannot be parsed.
		 */
		@Override
		public Object doTask() {
			String url = NativeSet.getHost() + "details";
			Map<String, String> parames = new HashMap<String, String>();
			parames.put("item", Des3Encrypt.encode(itemType));
			parames.put("id", Des3Encrypt.encode(infoBean.id));

			String json = HttpClientUtils.setHttpClientPost(url, parames);
			ResultMessage message = null;
			if (json != null) {
				message = GsonTools.getPerson(json, ResultMessage.class);
				if (message != null
						&& message.status.equals(String.valueOf(1))) {
					json = Des3Encrypt.decode(message.data.toString());
					List<InfoDetailBean> detailBeans = GsonTools.getJsonArray(
							json, InfoDetailBean.class);
					if (detailBeans!=null&&detailBeans.size()>0) {
						// Only the first array element is kept; any further elements are dropped.
						message.data=detailBeans.get(0);
					} else {
						message.data=null;// 没有详情: updateUI 不再把字符串当成 InfoDetailBean
					}
				}
			}
			return message;
		}
	}

	/**
	 * Shape of one element of the decoded detail array, parsed through GsonTools; the field names
	 * are the keys read from that JSON.
	 */
	class InfoDetailBean {
		public String title;// 详情标题
		public String typename;// 所属领域
		public String create_time;// 发布时间
		public String content;// 内容
		public String photo;// 图片，多个逗号隔开
		public String hits;//浏览人数
        public String shareurl;//详情分享地址
	}

}
