/*
 * Shows a full-width popup with four share buttons and hands the chosen platform to the
 * "com.umeng.share" social service. The constructor inflates the board and points every button at
 * this same click listener. onClick maps the button id to a SHARE_MEDIA value. performShare closes
 * the popup, then posts the share and reports its start and result through toasts.
 */
package com.elretia.jinan.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.jinan.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 分享面板：微信、朋友圈、QQ、QQ空间。分享内容由调用方事先设置到 "com.umeng.share" 服务上。
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * PopupWindow has no Context of its own, so the activity is kept for postShare and for the
     * toasts.
     */
    private Activity mActivity;

    public CustomShareBoard(Activity activity) {
        super(activity);
        this.mActivity = activity;
        View rootView = LayoutInflater.from(activity).inflate(R.layout.share_board, null);
        rootView.findViewById(R.id.share_board_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.share_board_wechat_circle).setOnClickListener(this);
        rootView.findViewById(R.id.share_board_qq).setOnClickListener(this);
        rootView.findViewById(R.id.share_board_qzone).setOnClickListener(this);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes touches and the back key while it is shown.
        setFocusable(true);
        // 有背景，点面板外面才会关闭
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four buttons fall to default and do nothing.
        switch (v.getId()) {
            case R.id.share_board_wechat:
                performShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_board_wechat_circle:
                performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_board_qq:
                performShare(SHARE_MEDIA.QQ);
                break;
            case R.id.share_board_qzone:
                performShare(SHARE_MEDIA.QZONE);
                break;
            default:
                break;
        }
    }

    private void performShare(SHARE_MEDIA platform) {
        // Dismissed first, so the board is gone whatever the share outcome is.
        dismiss();
        mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                ToastTools.showToast(mActivity, R.string.share_board_start);
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode) {
                // 200 为分享成功
                if (eCode == 200) {
                    ToastTools.showToast(mActivity, R.string.share_board_success);
                } else {
                    // The failure code is passed as the format argument of share_board_failed, so
                    // the user sees the exact number.
                    ToastTools.showToast(mActivity, mActivity.getString(R.string.share_board_failed, eCode));
                }
            }
        });
    }
}
