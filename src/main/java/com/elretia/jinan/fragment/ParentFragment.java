/*
 * Base fragment that captures its host activity and the application in onAttach and forwards
 * progress-dialog calls to the host activity.
 */
package com.elretia.jinan.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.activity.ActionBarParent_My;
import com.elretia.jinan._interface.ActionbarMenuView;

/**
 * 各页面 fragment 的父类：宿主 Activity、Application、根视图和进度框(宿主的)。
 * 实现 ActionbarMenuView，MainActivity.onAttachFragment 才能接着取到日历页的 IGetCurrentDay。
 */
public class ParentFragment extends Fragment implements ActionbarMenuView {

    /** 根视图，onDestroyView 后仍保留，子类可在 onCreateView 里复用 */
    protected View parentView;
    /** 宿主 Activity */
    protected Context mContext;
    protected GlobalApplication globalApplication;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here and never cleared, so subclasses and the dialog helpers can use it from
        // onAttach onward.
        mContext = activity;
        // This cast requires the app's Application class to be GlobalApplication.
        globalApplication = (GlobalApplication) activity.getApplication();
    }

    /** 进度框由宿主 Activity 显示 */
    public void showProgressDialog(String msg, boolean cancelable) {
        ((ActionBarParent_My) mContext).showProgressDialog(msg, cancelable);
    }

    /**
     * Like showProgressDialog, this casts mContext, so the host must be an ActionBarParent_My and
     * onAttach must already have run.
     */
    public void dismissProgressDialog() {
        ((ActionBarParent_My) mContext).dismissProgressDialog();
    }
}
