/*
 * Shows the user's own page by putting a MineFragment into a full-screen FrameLayout built in
 * code, under a custom action bar title. When a fragment attaches it is kept as IGetUserPhoto if
 * it implements that interface. A photo picked under request code 15 then has the first path
 * passed on through that interface.
 */
package com.elretia.jinan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan._interface.IGetUserPhoto;
import com.elretia.jinan.bean.UserInfo;
import com.elretia.jinan.fragment.MineFragment;
import com.inspur.commmonlibrary.photoselector.model.PhotoModel;

import java.util.List;

public class MineActivity extends ActionBarParent_My {

	private static String _USERINFO = "userInfo";
	private UserInfo userInfo = null;
	private IGetUserPhoto iGetUserPhoto = null;

	private GlobalApplication globalApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		// The container gets the fixed id 1, which the replace call below uses to find it.
		frameLayout.setId(1);
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(frameLayout);
		globalApplication = (GlobalApplication) getApplication();

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headbg));

		setActionBarChild(getString(R.string.mine));

		if (savedInstanceState != null) {
			userInfo = savedInstanceState.getParcelable(_USERINFO);
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// This runs on every onCreate, including recreation, and puts in a new MineFragment each
		// time.
		transaction.replace(frameLayout.getId(), MineFragment.newInstance(null, null));
		transaction.commitAllowingStateLoss();

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		try {
			// A fragment not implementing IGetUserPhoto throws ClassCastException, which is
			// caught, leaving the field unchanged.
			iGetUserPhoto = (IGetUserPhoto) fragment;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK && requestCode == 15) {
			if (data != null && data.getExtras() != null) {
				List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
				if (photos != null) {
					photos.size();
				}
				if (photos != null && !photos.isEmpty()) {
					if (iGetUserPhoto != null) {
						iGetUserPhoto.putImagePath(photos.get(0).getOriginalPath());
					}
				} else {
					Toast.makeText(this, "没有选择图片", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
