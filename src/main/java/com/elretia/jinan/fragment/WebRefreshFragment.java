package com.elretia.jinan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.LogUtils;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Use the {@link WebRefreshFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebRefreshFragment extends ParentFragment implements OnFragmentOnBackPress {
    public static String URL_INTENT = "url";
    public static String TITLE_INTENT = "title";
    private static final String ARG_PARAM1 = "param1";
    private String mParam1;
    private OnFragmentInteractionListener mListener;
    private PullToRefreshWebView pullRefreshWebView;
    private WebView webView;
    public WebRefreshFragment() {
        // Required empty public constructor
    }




    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 page type sent to the server.
     * @return A new instance of fragment WebRefreshFragment.
     */
    public static WebRefreshFragment newInstance(String param1) {
        WebRefreshFragment fragment = new WebRefreshFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView=inflater.inflate(R.layout.fragment_help, container, false);
        pullRefreshWebView = (PullToRefreshWebView)parentView.findViewById(R.id.webview);
        pullRefreshWebView.refreshDrawableState();

        pullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<WebView> refreshView) {
                refreshView.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        webView.reload();
                        refreshView.onRefreshComplete();
                    }
                }, 2000);
            }
        });
        webView = pullRefreshWebView.getRefreshableView();
        webView.getSettings();
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new SampleWebViewClient());
        if(!mParam1.equals("note"))
            new ServiceTask(new WebRefreshFragment.HelpTask());
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mParam1.equals("note"))
            new ServiceTask(new WebRefreshFragment.HelpTask());
    }

    @Override
    public boolean onBackPressedFragment() {
        boolean handled = false;
        if(webView != null){
            if(webView.canGoBack())
                webView.goBack(); //goBack()表示返回WebView的上一页面
            else
                webView.reload();
            handled = true;
        }
        return handled;
    }

    private static class SampleWebViewClient extends WebViewClient {
        /**
         * Give the host application a chance to take over the control when a new
         * url is about to be loaded in the current WebView.
         *
         * @param view The WebView that is initiating the callback.
         * @param url The url to be loaded.
         * @return True if the host application wants to leave the current
         * WebView and handle the url itself, otherwise return false.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            mListener = null;
        }
    }



    class HelpTask implements IServiceTask{

        @Override
        public void updateUI(ServiceTask object) {
            ResultMessage resultMessage = (ResultMessage)object.getResult();
            if(resultMessage == null) {
                return;
            }
            String info = Des3Encrypt.decode(resultMessage.data.toString()) +"\n"+ Des3Encrypt.decode(resultMessage.info);
            if(resultMessage.status.equals(String.valueOf(1))) {
                String url = Des3Encrypt.decode(resultMessage.data.toString());
                webView.loadUrl("http://" + url);
                LogUtils.e("Url" ,url);
            }
        }

        @Override
        public Object doTask() {
            String url = NativeSet.getHost() + "ss";
            Map<String,String> params = new HashMap<String,String>();
            params.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
            params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
            params.put("type",Des3Encrypt.encode(mParam1));
            String result = HttpClientUtils.setHttpClientPost(url, params);
            return result == null ? null : GsonTools.getPerson(result, ResultMessage.class);
        }
    }
}
