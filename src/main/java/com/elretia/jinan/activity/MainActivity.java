/*
 * Hosts the main screen: four fragments swapped by a bottom tab bar, each tab with its own action
 * bar layout, plus push registration and handling of incoming notices. onCreate reads the tab
 * position and user from saved state or the launching intent. It then runs a GetInformationTask
 * whose callback queues the JPush alias and tags through mHandler, adds a Umeng alias, and builds
 * the bottom bar with initBommtomView once an InitDialogUtil step reports done. Every tab switch
 * goes through setToFragment, which sets the action bar, highlights the tab, hides all fragments
 * found by tag, and shows or adds the chosen one. The static currentPosition keeps the chosen tab
 * across recreation and is read by the broadcast receiver to repaint the tab bar when a notice
 * arrives.
 */
package com.elretia.jinan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.elretia.commonlibrary.utils.PreferencesUtils;
import com.elretia.commonlibrary.utils.StringUtils;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan._interface.ActionbarMenuView;
import com.elretia.jinan._interface.IGetCurrentDay;
import com.elretia.jinan.bean.NoteItem;
import com.elretia.jinan.bean.UserInfo;
import com.elretia.jinan.fragment.CalendarMFragment;
import com.elretia.jinan.fragment.InfoFragment;
import com.elretia.jinan.fragment.MineFragment;
import com.elretia.jinan.fragment.NotifyFragment;
import com.elretia.jinan.fragment.ParentFragment;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.jinan.task.GetInformationTask;
import com.elretia.jinan.task.IGetInformationDealUI;
import com.elretia.jinan.util.ExampleUtil;
import com.elretia.jinan.util.InitDialogUtil;
import com.elretia.jinan.view.BottomMenuView;
import com.inspur.commmonlibrary.photoselector.model.PhotoModel;
import com.umeng.message.PushAgent;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class MainActivity extends ActionBarParent_My {

	/**
	 * 记录当前的位置
	 */
	private static int currentPosition = -1;
	/**
	 * Bottom tab container; child index j is tab position j for setToFragment, and its child count
	 * is cached in size.
	 */
	private LinearLayout linearLayout;
	private ParentFragment daysManagerFragment;
	/**
	 * Stays 0 until initBommtomView runs, so setBottomActivite loops zero times before then.
	 */
	private int size = 0;
	private ParentFragment infoFragment;
	private NotifyFragment notifyFragment;
	/**
	 * Intent extra key under which a parcelable UserInfo may arrive; its presence also marks the
	 * user as logged in.
	 */
	private static String _USERINFO = "userInfo";
	private UserInfo userInfo = null;
	protected MineFragment mineFragment;
	private GlobalApplication globalApplication;

	private FragmentManager fragmentManager;

	/**
	 * Registered in onResume and unregistered in onPause for the in-app notice action; a second
	 * instance, mMessageReceiver, lives from onCreate to onDestroy.
	 */
	private NewNotifyBroadCast newNotifyBroadCast = new NewNotifyBroadCast();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalApplication = (GlobalApplication) getApplication();

		registerMessageReceiver();

		// Saved state sets the tab first; an intent extra, checked next, overrides it.
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt("currentPosition");
		}
		if (getIntent().hasExtra("currentPosition")) {
			currentPosition = getIntent().getIntExtra("currentPosition", 0);
		}
		// With a user in the intent, it is stored in the application and islogin is set; otherwise
		// the user already held by the application is used, which may be null.
		if (getIntent().hasExtra(_USERINFO)) {
			userInfo = getIntent().getParcelableExtra(_USERINFO);
			globalApplication.islogin = true;
			globalApplication.setUserInfo(userInfo);

		} else {
			userInfo = globalApplication.getUserInfo();
		}
		BDAutoUpdateSDK.uiUpdateAction(this, new MyUICheckUpdateCallback());
		setContentView(R.layout.activity_main);

		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.headbg));
		fragmentManager = getSupportFragmentManager();

		// The bottom bar is built only from this task's callback, so no tab has a listener and no
		// fragment is shown until it completes.
		new ServiceTask(new GetInformationTask(mContext, new IGetInformationDealUI() {

			@Override
			public void dealUi() {
				// 初始化 JPush
				userInfo = globalApplication.getUserInfo();
				// Alias and tags are sent through mHandler rather than to JPush directly, so the
				// timeout callbacks can resend the same messages later.
				String alias = userInfo.getLname();
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
				// umeng
				PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
				try {
					mPushAgent.addAlias(userInfo.getUname(), "SINA_WEIBO");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// LinkedHashSet drops duplicate values and keeps insertion order, so the same text
				// in city and province yields one tag; blank fields are skipped, so the set may be
				// empty.
				Set<String> tagSet = new LinkedHashSet<String>();
				if (!StringUtils.isBlank(userInfo.getCity())) {
					tagSet.add(userInfo.getCity());
				}
				if (!StringUtils.isBlank(userInfo.getProvince())) {
					tagSet.add(userInfo.getProvince());
				}
				if (!StringUtils.isBlank(userInfo.getLingyu())) {
					tagSet.add(userInfo.getLingyu());
				}
				if (!StringUtils.isBlank(userInfo.getLingyu2())) {
					tagSet.add(userInfo.getLingyu2());
				}
				if (!StringUtils.isBlank(userInfo.getLingyu3())) {
					tagSet.add(userInfo.getLingyu3());
				}
				if (!StringUtils.isBlank(userInfo.getParentlingyu())) {
					tagSet.add(userInfo.getParentlingyu());
				}
				if (!StringUtils.isBlank(userInfo.getParentlingyu2())) {
					tagSet.add(userInfo.getParentlingyu2());
				}
				if (!StringUtils.isBlank(userInfo.getParentlingyu3())) {
					tagSet.add(userInfo.getParentlingyu3());
				}
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
				BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(mContext);
				builder.statusBarDrawable = R.drawable.ic_launcher;
				builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
				builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE; // 设置为铃声与震动都要
				// Builder id 1 gives notifications the launcher icon, auto cancel on tap, and
				// default sound plus vibration.
				JPushInterface.setPushNotificationBuilder(1, builder);

				InitDialogUtil initDialogUtil = new InitDialogUtil(mContext, globalApplication);

				// If initialisation is already done the bottom bar is built at once; otherwise
				// InitDialogUtil shows progress and calls back to build it when finished.
				if (initDialogUtil.isInited()) {
					initBommtomView();
				} else {
					InitDialogUtil.FinishInitTask finishInitTask = new InitDialogUtil.FinishInitTask() {

						@Override
						public void finishInitTask() {
							initBommtomView();
						}
					};
					initDialogUtil.showProgressBar(finishInitTask);
				}

			}

		}));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only an intent carrying a position switches the tab; the user info is not read again
		// here.
		if (intent.hasExtra("currentPosition")) {
			currentPosition = intent.getIntExtra("currentPosition", 0);
			setToFragment(currentPosition);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the tab after recreation.
		outState.putInt("currentPosition", currentPosition);
	}

	/**
	 * Must run after setContentView. It shows the saved tab, or tab 0 when none was set (-1), and
	 * tags each child with its index so bottomItemClick can turn a tap into a position.
	 */
	private void initBommtomView() {
		linearLayout = (LinearLayout) findViewById(R.id.bottomGroup);
		size = linearLayout.getChildCount();

		if (currentPosition != -1) {
			setToFragment(currentPosition);
		} else {
			setToFragment(0);
		}

		for (int j = 0; j < size; j++) {
			View view = linearLayout.getChildAt(j);
			view.setTag(j);
			if (view != null) {

				view.setOnClickListener(bottomItemClick);
			}
		}
	}

	/**
	 * 底部menu被点击的监听器
	 * 
	 */
	private View.OnClickListener bottomItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in initBommtomView is the tab index; for example, the third child
			// carries 2 and opens the notify tab.
			setToFragment((Integer) v.getTag());
		}
	};

	private ActionbarMenuView actionbarMenuView = null;

	/**
	 * Set in onAttachFragment; when non-null, the add button on tab 0 passes the selected day to
	 * AddJourneyActivity.
	 */
	private IGetCurrentDay iGetCurrentDay = null;

	/**
	 * Inflates a custom title view for the given tab. Tab 0 gets a layout with add and account
	 * buttons, while tabs 1 to 3 share one layout whose button shows the tab name. Any other
	 * position leaves mCustomView null and clears every display flag.
	 */
	private void setActionBar(int position) {
		ActionBar bar = getSupportActionBar();
		View mCustomView = null;
		ActionBar.LayoutParams mCustomViewLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.headbg));
		mCustomViewLayoutParams.gravity = Gravity.CENTER;
		// Each listed case uses only DISPLAY_SHOW_CUSTOM, so the default title and home views are
		// not shown.
		int flags = 0;
		switch (position) {
		case 0: // daysManager
			flags = ActionBar.DISPLAY_SHOW_CUSTOM;
			bar.setDisplayUseLogoEnabled(true);
			bar.setHomeAsUpIndicator(R.drawable.xc_add_days);
			mCustomView = getLayoutInflater().inflate(R.layout.action_bar_xc, null);
			TextView titleView = (TextView) mCustomView.findViewById(R.id.title);
			ImageView login = (ImageView) mCustomView.findViewById(R.id.right);
			ImageView left = (ImageView) mCustomView.findViewById(R.id.left);

			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, AddJourneyActivity.class);
					if (iGetCurrentDay != null) {
						// The selected day is passed as epoch milliseconds from getTime().
						intent.putExtra("currentDay", iGetCurrentDay.getCurrentSelected().getTime());
					}
					startActivityAnim(intent);

				}
			});
			login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GlobalApplication globalApplication = (GlobalApplication) mContext.getApplicationContext();
					Intent intent = new Intent();
					// The right button opens MineActivity when logged in and LoginActivity
					// otherwise.
					if (globalApplication.islogin) {
						intent.setClass(mContext, MineActivity.class);
					} else {
						intent.setClass(mContext, LoginActivity.class);
					}

					startActivityAnim(intent);

				}
			});
			titleView.setText(getResources().getString(R.string.xingceng));
			// Case 0 sets the view here already; the calls after the switch set it again with
			// centered layout params.
			bar.setDisplayOptions(flags);
			bar.setCustomView(mCustomView);
			break;
		case 1: // information
			flags = ActionBar.DISPLAY_SHOW_CUSTOM;
			mCustomView = getLayoutInflater().inflate(R.layout.action_bar_display_options_custom, null);

			Button button = (Button) mCustomView.findViewById(R.id.button);
			button.setText(getResources().getString(R.string.xinxi));
			break;
		case 2:
			flags = ActionBar.DISPLAY_SHOW_CUSTOM;
			mCustomView = getLayoutInflater().inflate(R.layout.action_bar_display_options_custom, null);

			Button buttonNofify = (Button) mCustomView.findViewById(R.id.button);
			buttonNofify.setText(getResources().getString(R.string.tongzhi));
			break;
		case 3: // my
			flags = ActionBar.DISPLAY_SHOW_CUSTOM;
			mCustomView = getLayoutInflater().inflate(R.layout.action_bar_display_options_custom, null);
			Button buttonMine = (Button) mCustomView.findViewById(R.id.button);
			buttonMine.setText(getResources().getString(R.string.mine));
			break;

		default:
			break;
		}

		bar.setDisplayOptions(flags);
		bar.setCustomView(mCustomView, mCustomViewLayoutParams);
	}

	/**
	 * Finds each fragment again by tag rather than trusting the fields, so fragments restored
	 * after recreation are found and not added twice. Each one found is hidden in the given
	 * transaction; the field of any tag not found becomes null.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// This tag ends with a space and must stay identical to the one used when adding in
		// setToFragment.
		daysManagerFragment = (CalendarMFragment) fragmentManager.findFragmentByTag("daysManagerFragment ");
		infoFragment = (InfoFragment) fragmentManager.findFragmentByTag("infoFragment");
		notifyFragment = (NotifyFragment) fragmentManager.findFragmentByTag("notifyFragment");
		mineFragment = (MineFragment) fragmentManager.findFragmentByTag("mineFragment");
		if (daysManagerFragment != null) {
			transaction.hide(daysManagerFragment);
		}
		if (infoFragment != null) {
			transaction.hide(infoFragment);
		}
		if (notifyFragment != null) {
			transaction.hide(notifyFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		onResumeInFragment(currentPosition);

		// Listens for the in-app notice action only while the activity is in the foreground.
		IntentFilter intentFilter = new IntentFilter("com.elretia.jinan.newNotifyBroadCast");
		registerReceiver(newNotifyBroadCast, intentFilter);
	}

	@Override
	protected void onPause() {
		isForeground = false;

		super.onPause();
		unregisterReceiver(newNotifyBroadCast);
	}

	/**
	 * Calls the current fragment's onResume directly, since showing or hiding a fragment does not
	 * resume it; a null fragment or an unknown position does nothing.
	 */
	private void onResumeInFragment(int position) {
		switch (position) {
		case 0:
			if (daysManagerFragment != null) {
				daysManagerFragment.onResume();
			}
			break;
		case 1:
			if (infoFragment != null) {
				infoFragment.onResume();
			}
			break;
		case 2:
			if (notifyFragment != null) {
				notifyFragment.onResume();
			}
			break;
		case 3:
			if (mineFragment != null) {
				mineFragment.onResume();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: hideFragments must run before the switch, because it refreshes the fields
	 * that decide between add and show. A new fragment is added under its tag; an existing one is
	 * shown and its onResume called. commitAllowingStateLoss lets this also run after state is
	 * saved, such as from onNewIntent.
	 */
	public void setToFragment(int position) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		setActionBar(position);
		setBottomActivite(position);
		hideFragments(transaction);
		currentPosition = position;
		switch (position) {
		case 0: // daysManager
			if (daysManagerFragment == null) {
				daysManagerFragment = new CalendarMFragment();
				transaction.add(R.id.fragmentmain, daysManagerFragment, "daysManagerFragment ");
			} else {
				transaction.show(daysManagerFragment);
				onResumeInFragment(position);
			}
			break;
		case 1: // information
			if (infoFragment == null) {
				infoFragment = new InfoFragment();
				transaction.add(R.id.fragmentmain, infoFragment, "infoFragment");
			} else {
				transaction.show(infoFragment);
				onResumeInFragment(position);
			}

			break;
		case 2:
			if (notifyFragment == null) {
				notifyFragment = NotifyFragment.newInstance(null, null);
				transaction.add(R.id.fragmentmain, notifyFragment, "notifyFragment");
			} else {
				transaction.show(notifyFragment);
				onResumeInFragment(position);
			}
			// Opening the notify tab clears the isNewmessage preference.
			PreferencesUtils.putBoolean(mContext, "isNewmessage", false);
			break;
		case 3: // my
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				transaction.add(R.id.fragmentmain, mineFragment, "mineFragment");
			} else {
				transaction.show(mineFragment);
				onResumeInFragment(position);
			}

			break;

		default:
			break;
		}

		transaction.commitAllowingStateLoss();
	}

	/**
	 * Highlights child position with the active state and the menuactivite color, and turns the
	 * rest white. Child 2, when inactive, also gets setIsNoteBean(true): position 0 sets it, while
	 * position 2 leaves it untouched. Each child must be a RelativeLayout holding views tagged
	 * textName and image.
	 */
	private void setBottomActivite(int position) {
		for (int j = 0; j < size; j++) {
			RelativeLayout view = (RelativeLayout) linearLayout.getChildAt(j);
			TextView textView = (TextView) view.findViewWithTag("textName");
			BottomMenuView bottomMenuView = (BottomMenuView) view.findViewWithTag("image");
			if (view != null) {
				if (j == position) {
					bottomMenuView.setActivie(true);
					textView.setTextColor(mContext.getResources().getColor(R.color.menuactivite));
				} else {
					bottomMenuView.setActivie(false);
					textView.setTextColor(Color.WHITE);
					if (j == 2) {

						bottomMenuView.setIsNoteBean(true);
					}
				}
			}

		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// A fragment that does not implement ActionbarMenuView throws ClassCastException here and
		// leaves both fields unchanged. One that implements only ActionbarMenuView updates
		// actionbarMenuView but not iGetCurrentDay.
		try {
			actionbarMenuView = (ActionbarMenuView) fragment;
			iGetCurrentDay = (IGetCurrentDay) fragment;
		} catch (Exception e) {
		}

		super.onAttachFragment(fragment);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	// for receive customer msg from jpush server
	private NewNotifyBroadCast mMessageReceiver;
	/**
	 * Action accepted by mMessageReceiver; the KEY_ constants name the extras read in onReceive.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Static flag, true between onResume and onPause, readable from outside the activity.
	 */
	public static boolean isForeground = false;

	/**
	 * Called from onCreate before the layout is set; the receiver is registered at the highest
	 * priority and removed in onDestroy.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new NewNotifyBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class NewNotifyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions are handled alike: the parcelable item, which may be null, goes to the
			// notify fragment if it exists, and the tab bar is repainted for the current tab,
			// which also sets child 2's note flag again.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction()) || "com.elretia.jinan.newNotifyBroadCast".equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();

				NoteItem item = intent.getParcelableExtra("item");

				if (notifyFragment != null) {
					notifyFragment.updateListAdapter(item);
				}

				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}

				setBottomActivite(currentPosition);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 15 with RESULT_OK is handled. The first picked photo's original path
		// goes to the mine fragment, and a missing or empty list shows a toast; missing data or
		// extras do nothing.
		if (resultCode == RESULT_OK && requestCode == 15) {
			if (data != null && data.getExtras() != null) {
				List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
				if (photos != null) {
					photos.size();
				}
				if (photos != null && !photos.isEmpty()) {
					if (mineFragment != null) {
						mineFragment.putImagePath(photos.get(0).getOriginalPath());
					}
				} else {
					Toast.makeText(this, "没有选择图片", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back always asks for confirmation. The negative button, labelled with the ok string,
		// exits; the positive one, labelled cancel, only closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.tip);
		dialog.setMessage(R.string.isExit);
		dialog.setNegativeButton(R.string.umeng_common_action_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 停止后台线程的执行
				globalApplication.stopBackThread();
				// The field stays null after this, so nothing may use globalApplication once exit
				// is confirmed.
				globalApplication = null;

				dialog.dismiss();
				System.gc();
				finishAnim();
				// Calls the superclass back handling directly, since this override would show the
				// dialog again.
				MainActivity.super.onBackPressed();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the receiver from onCreate is removed here; newNotifyBroadCast is removed in
		// onPause.
		unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Passed to the update check in onCreate; completion needs no action.
	 */
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {
		}
	}

	/*-------------------------下面是极光相关----------------------------*/

	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * On code 6002, treated as a timeout, it resends the alias after 1000 * 60 = 60,000 ms if the
	 * device is connected; other codes are ignored.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				// timeout: retry after 60s
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Same retry as the alias callback, but for tags: 60,000 ms later if connected, otherwise it
	 * only logs.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				// timeout: retry after 60s
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.i("MainActivity", "No network");
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Built on the thread that constructs the activity, so the JPush calls and their delayed
	 * retries run there; alias and tags are set in separate calls, each passing null for the other
	 * part.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;

			default:
			}

		}
	};
}
