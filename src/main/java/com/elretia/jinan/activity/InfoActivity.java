/*
 * Shows a server-side list of items of one category, chosen by the launching intent's "type"
 * extra, and pages through it as the user scrolls. Each load is a GetData handed to ServiceTask:
 * doTask posts encoded parameters to the itemlist endpoint and parses the reply, then updateUI
 * appends, merges or installs the rows in the list adapter. The shared isFreeTask flag is cleared
 * when a GetData is built and set again in its updateUI, so the list listeners start no new
 * request while one is pending. Tapping a row opens GeneralNoRightActivity with that bean, and the
 * button opens InfoCreate for the same itemtype.
 */
package com.elretia.jinan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.NetUtils;
import com.elretia.commonlibrary.utils.TimeUtil;
import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.InfoBean;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.jinan.util.AbsListViewLoad_Style;
import com.elretia.jinan.util.AnimateFirstDisplayListener;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InfoActivity extends ActionBarParent_My implements
		View.OnClickListener {
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction = null;
	private GlobalApplication globalApplication;
	private View progressbar = null;
	private PullToRefreshListView mpullToRefreshView = null;
	private ListView flashListView = null;
	private Button create_InfoBtn;
	/**
	 * Starts true; it is false from the construction of a GetData until that task's updateUI runs,
	 * and both list listeners only start a request while it is true.
	 */
	protected boolean isFreeTask = true;
	/**
	 * Holds "kc", "wz" or "jz" after initData, or stays empty when the type extra matches no case;
	 * it is sent as the itemtype parameter and passed on to the detail and create screens.
	 */
	public String itemtype = "";
	private TextView textViewTip;

	/**
	 * The "type" extra is a view id from the launching screen; a missing extra gives 0, which
	 * matches no case, so the title, button text and itemtype keep their defaults.
	 */
	void initData() {
		Intent mIntent = getIntent();
		int type = mIntent.getIntExtra("type", 0);
		switch (type) {
		case R.id.relative_kc:
			setActionBarChild(getString(R.string.title_activity_info_kc));
			create_InfoBtn.setText(R.string.title_activity_info_kc_new);
			itemtype = "kc";
			break;
		case R.id.relative_wz:
			setActionBarChild(getString(R.string.title_activity_info_wz));
			itemtype = "wz";
			create_InfoBtn.setText(R.string.title_activity_info_wz_new);
			break;
		case R.id.relative_jz:
			setActionBarChild(getString(R.string.title_activity_info_jz));
			itemtype = "jz";
			create_InfoBtn.setText(R.string.title_activity_info_jz_new);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_info);
		globalApplication = (GlobalApplication) this.getApplication();
		fragmentManager = getSupportFragmentManager();
		create_InfoBtn = (Button) findViewById(R.id.conetent_info_send);
		create_InfoBtn.setOnClickListener(this);

		getSupportActionBar().setBackgroundDrawable(
				this.getResources().getDrawable(R.drawable.headbg));

		progressbar = findViewById(R.id.loading_barlist);
		mpullToRefreshView = (PullToRefreshListView) findViewById(R.id.newschannel_list);
		// Only a pull from the bottom fires onRefresh.
		mpullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		flashListView = mpullToRefreshView.getRefreshableView();

		textViewTip = (TextView) findViewById(R.id.tip);

		mpullToRefreshView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (isFreeTask) {
							mpullToRefreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("");
							// The cast assumes the ListView reports a HeaderViewListAdapter
							// wrapping the Nj_ServiceAdapter.
							HeaderViewListAdapter listAdapter = ((HeaderViewListAdapter) flashListView
									.getAdapter());
							if (flashListView.getAdapter() != null
									&& !listAdapter.getWrappedAdapter()
											.isEmpty()) {
								// The next page is anchored on the last row's id minus one, e.g. a
								// last id of "120" requests itemid "119"; a non-numeric id makes
								// parseInt throw NumberFormatException.
								InfoBean news = (InfoBean) listAdapter
										.getWrappedAdapter().getItem(
												listAdapter.getWrappedAdapter()
														.getCount() - 1);
								int nextid = Integer.parseInt(news.id) - 1;
								new ServiceTask(new GetData(null,
										AbsListViewLoad_Style.loadMore, Integer.toString(nextid)));
							} else {
								// With no rows there is no anchor id, so the loading indicator is
								// just closed.
								mpullToRefreshView.onRefreshComplete();
							}
						}
					}
				});

		mpullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (isFreeTask) {
							mpullToRefreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("");
							HeaderViewListAdapter listAdapter = ((HeaderViewListAdapter) flashListView
									.getAdapter());
							if (flashListView.getAdapter() != null
									&& !listAdapter.getWrappedAdapter()
											.isEmpty()) {
								// A pull from the end reloads from the start; updateUI then merges
								// that page into the top of the existing list through setRefresh.
								new ServiceTask(new GetData(null,
										AbsListViewLoad_Style.load_default, null));
							} else {
								mpullToRefreshView.onRefreshComplete();
							}
						}
					}
				});

		flashListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null item shows the no-data toast, and only when NetUtils.isWireState returns
				// true; otherwise the tap does nothing.
				InfoBean p = (InfoBean) parent.getAdapter()
						.getItem(position);
				if (p == null) {
					if (NetUtils.isWireState(mContext)) {
						// 提示无数据
						ToastTools.showToast(mContext,
								R.string.is_notNull);
					}
				} else {
					Intent intent = new Intent(mContext,
							GeneralNoRightActivity.class);
					// The detail screen receives this list view's id as its type together with the
					// bean and the itemtype.
					intent.putExtra("generalNorightType", R.id.newschannel_list);
					intent.putExtra("bean", p);
					intent.putExtra("item", itemtype);
					startActivityAnim(intent);
				}

			}
		});
		initData();
	}

	/**
	 * One request; pageSize and publicTime are stored, and itemId is only sent for loadMore.
	 */
	class GetData implements IServiceTask {
		int pageSize = 10;
		String publicTime;
		AbsListViewLoad_Style load_style;
		String itemId;

		GetData(String publicTime, AbsListViewLoad_Style load_style,
				String itemId) {
			this.publicTime = publicTime;
			this.load_style = load_style;
			this.itemId = itemId;
			isFreeTask = false;
		}

		@Override
		public void updateUI(ServiceTask object) {
			isFreeTask = true;
			ResultMessage resultMessage = (ResultMessage) object.getResult();

			// The progress bar and refresh indicator are closed before the result is checked, so
			// they also end for a null or failed result.
			progressbar.setVisibility(View.GONE);
			mpullToRefreshView.onRefreshComplete();

			if (resultMessage != null) {
				// Status "1" means success, and doTask has already replaced data with the parsed
				// InfoBean list.
				if (resultMessage.status.equals("1")) {
					textViewTip.setVisibility(View.GONE);
					mpullToRefreshView.setVisibility(View.VISIBLE);

					List<InfoBean> InfoBeanList = (List<InfoBean>) resultMessage.data;
					// An empty or null page leaves the adapter and its rows unchanged.
					if (InfoBeanList != null && InfoBeanList.size() != 0) {

						Nj_ServiceAdapter adapter = null;
						if (flashListView.getAdapter() instanceof HeaderViewListAdapter) {
							HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) flashListView
									.getAdapter();
							adapter = (Nj_ServiceAdapter) listAdapter
									.getWrappedAdapter();
						} else {
							adapter = (Nj_ServiceAdapter) flashListView
									.getAdapter();
						}
						// loadMore appends to an existing adapter; load_refresh merges to the top;
						// load_default builds the adapter on the first load and merges into it
						// afterwards.
						if (load_style.equals(AbsListViewLoad_Style.loadMore)) {
							if (adapter != null) {
								adapter.setMore(InfoBeanList);
							}
						} else if (load_style.equals(AbsListViewLoad_Style.load_refresh)) {
							if (adapter != null) {
								adapter.setRefresh(InfoBeanList);
							}
						} else if (load_style.equals(AbsListViewLoad_Style.load_default)) {
							if (adapter == null) {
								adapter = new Nj_ServiceAdapter(InfoBeanList,
										mContext);
								flashListView.setAdapter(adapter);
							} else {
								adapter.setRefresh(InfoBeanList);
							}
						}

					}
				} else {
					// A failed default load hides the list and shows the decoded server message; a
					// failure on a later load keeps the rows already shown.
					if (load_style.equals(AbsListViewLoad_Style.load_default)) {
						mpullToRefreshView.setVisibility(View.GONE);
						textViewTip.setText(Des3Encrypt.decode(resultMessage.info));
						textViewTip.setVisibility(View.VISIBLE);
					}
				}
			}

		}

		@Override
		public Object doTask() {
			String url = NativeSet.getHost() + "itemlist";
			Map<String, String> params = new HashMap<String, String>();
			params.put(
					"token",
					Des3Encrypt.encode(
							globalApplication.getUserInfo().getToken()));
			params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
			params.put("itemtype", Des3Encrypt.encode(itemtype));
			// load_default sends the encoded string "start", loadMore sends the anchor id, and
			// load_refresh sends no itemid at all.
			if (load_style == AbsListViewLoad_Style.load_default) {
				params.put("itemid", Des3Encrypt.encode("start"));
			} else if (load_style == AbsListViewLoad_Style.loadMore) {
				params.put("itemid", Des3Encrypt.encode(itemId));
			}

			String result = HttpClientUtils.setHttpClientPost(url, params);
			ResultMessage resultMessage = GsonTools.getPerson(result,
					ResultMessage.class);
			// On success the data field holds an encoded string that is decoded and parsed into a
			// list of InfoBean; on other statuses it is returned as received.
			if (resultMessage.status.equals(String.valueOf(1))) {
				result = Des3Encrypt.decode(resultMessage.data.toString());
				List<InfoBean> InfoBeanList = GsonTools.getJsonArray(result,
						InfoBean.class);
				resultMessage.data = InfoBeanList;
			}
			return resultMessage;
		}
	}

	class Nj_ServiceAdapter extends BaseAdapter {
		private List<InfoBean> infoBeans;
		private Context mContext;
		private DisplayImageOptions options;
		/**
		 * One listener instance is shared by every row's image load.
		 */
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public Nj_ServiceAdapter(List<InfoBean> infoBeans,
				Context mContext) {
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
			this.infoBeans = infoBeans;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return infoBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return infoBeans.get(position);
		}

		/**
		 * Rows are appended in the order received, with no check for ids already in the list.
		 */
		public void setMore(List<InfoBean> infoBeans) {
			this.infoBeans.addAll(infoBeans);
			this.notifyDataSetChanged();
		}

		/**
		 * For each incoming bean an existing row with the same id is removed, then the whole batch
		 * is inserted at the front in its own order; e.g. rows 5,4,3 merged with 6,5 give 6,5,4,3.
		 * The cast needs the backing list to be an ArrayList, or a ClassCastException is thrown.
		 */
		public void setRefresh(List<InfoBean> infoBeans) {
			if (infoBeans != null && infoBeans.size() > 0) {
				for (int i = 0; i < infoBeans.size(); i++) {
					isConpareToContent((ArrayList<InfoBean>) this.infoBeans,
							infoBeans.get(i));
				}
				this.infoBeans.addAll(0, infoBeans);
				this.notifyDataSetChanged();
			}
		}

		/**
		 * Removes only the first row whose id equals the new bean's id and stops; the returned
		 * flag is not read by setRefresh.
		 */
		private boolean isConpareToContent(
				ArrayList<InfoBean> list,
				InfoBean newBean) {
			boolean isContent = false;
			Iterator<InfoBean> iterator = list
					.iterator();
			while (iterator.hasNext()) {
				InfoBean oldBean = iterator
						.next();
				if (oldBean.id.equals(newBean.id)) {
					isContent = true;
					infoBeans.remove(oldBean);
					break;
				}
			}
			return isContent;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			HoldView mHoldView = null;
			// A row view is inflated once and its child views are cached in a HoldView tag, so
			// recycled views skip findViewById.
			if (v == null) {
				mHoldView = new HoldView();
				v = LayoutInflater.from(mContext).inflate(
						R.layout.listview_item, null);
				mHoldView.itemImg = (ImageView) v.findViewById(R.id.item_img);
				mHoldView.itemTitle = (TextView) v.findViewById(R.id.item_title);
				mHoldView.item_lingyu = (TextView) v
						.findViewById(R.id.item_lingyu);
				mHoldView.time = (TextView) v.findViewById(R.id.item_time);
				v.setTag(mHoldView);
			} else {
				mHoldView = (HoldView) v.getTag();
			}

			InfoBean p = infoBeans.get(position);
			mHoldView.itemTitle.setText(p.title);
			
			mHoldView.item_lingyu.setText(getString(
					R.string.info_Lingyu, p.typename));
			// create_time is read as seconds since the epoch and multiplied by 1000 for Date, e.g.
			// "86400" becomes 86,400,000 ms, one day after the epoch.
			Date date = new Date(Long.parseLong(p.create_time) * 1000l);
			mHoldView.time.setText(getString(
								R.string.info_PublicTime,TimeUtil.dateToString(date,
										"yyyy-MM-dd")));
			if (p.picpath != null && !p.picpath.equals("")) {
				mHoldView.itemImg.setVisibility(View.VISIBLE);
				if (p.picpath.startsWith("http")) {
					ImageLoader.getInstance().displayImage(p.picpath,
							mHoldView.itemImg, options, animateFirstListener);
				} else {
					ImageLoader
							.getInstance()
							.displayImage("http://" + p.picpath,
									mHoldView.itemImg, options,
									animateFirstListener);
				}

			} else {
				// Visibility is set in both branches because a recycled row would otherwise keep
				// the previous item's image state.
				mHoldView.itemImg.setVisibility(View.GONE);
			}
			return v;
		}

		private class HoldView {
			ImageView itemImg;
			TextView itemTitle;
			TextView item_lingyu;
			TextView time;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen, including the first, reloads from the start without checking
		// isFreeTask; after the first load the page is merged into the top of the list through
		// setRefresh.
		new ServiceTask(new GetData(null, AbsListViewLoad_Style.load_default,
				null));
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	};

	@Override
	public void onClick(View v) {
		// Only the create button is registered with this listener, so every click opens InfoCreate
		// with the current itemtype.
		Intent intent = new Intent();
		intent.putExtra("itemtype", itemtype);
		intent.setClass(this, InfoCreate.class);
		startActivityAnim(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// 我的
		if (id == R.id.action_settings) {
			GlobalApplication ga = (GlobalApplication) mContext
					.getApplicationContext();
			Intent intent = new Intent();
			// The islogin flag on the application chooses between the user's own page and the
			// login screen.
			if (ga.islogin) {
				intent.setClass(mContext, MineActivity.class);
			} else {
				intent.setClass(mContext, LoginActivity.class);
			}
			startActivityAnim(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
