/*
 * Shows one web page in a WebView with a progress bar. The URL comes from the "url" argument set
 * by newInstance and is loaded in onCreateView. A WebChromeClient moves the bar and hides it at
 * 100, and a WebViewClient resets and shows it again when a link is followed inside the view.
 * onBackPressedFragment lets the host send back presses here: it goes back through the WebView
 * history, or reloads when there is none.
 */
package com.elretia.jinan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.jinan.R;

/**
 * Use the {@link WebViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebViewFragment extends ParentFragment implements OnFragmentOnBackPress {
    /**
     * Key shared by newInstance, which writes the URL, and onCreate, which reads it.
     */
    private static final String ARG_PARAM1 = "url";
    private String mParam1;
    private ProgressBar progressBar;
    private WebView webView;
    private OnFragmentInteractionListener mListener;
    public WebViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 url.
     * @return A new instance of fragment WebViewFragment.
     */
    public static WebViewFragment newInstance(String param1) {
        WebViewFragment fragment = new WebViewFragment();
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
        parentView=inflater.inflate(R.layout.activity_web_view, container, false);
        progressBar = (ProgressBar)parentView.findViewById(R.id.progressbar);
        webView = (WebView)parentView.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        //打开js支持
        webSettings.setJavaScriptEnabled(true);
        // Older systems also get their cache cleared here. The setCacheMode(LOAD_NO_CACHE) call
        // below replaces LOAD_DEFAULT on every version, so only the cache clearing depends on the
        // version.
        if (DeviceUtil.getAndroidOSVersion() < 11) {
            webView.clearCache(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        //设置字符编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        //开启JS支持
        webSettings.setJavaScriptEnabled(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The argument is loaded as given; no scheme or host is added.
        webView.loadUrl(mParam1);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                //给进度条赋值
                progressBar.setProgress(newProgress);
                // The bar is hidden only at exactly 100, and it reappears only when
                // shouldOverrideUrlLoading resets it.
                if (newProgress == 100) {
                    //如果加载完成，进度条消失
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            // Returning false lets the WebView load the link itself, so navigation stays in this
            // view; before that, the bar goes back to 0 and becomes visible.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //重新加载显示进度条
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                return false;
            }

            @Override
            public void onReceivedError(WebView view,
                                        int errorCode, String description,
                                        String failingUrl) {
                // Only the default handling runs; the bar is not reset on error.
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        return parentView;
    }

    @Override
    public boolean onBackPressedFragment() {
        // Returns false only while webView is null, before onCreateView runs. Otherwise the press
        // is always used up, by going back in history or by reloading the first page, so the host
        // never closes on back while the view exists.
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
}
