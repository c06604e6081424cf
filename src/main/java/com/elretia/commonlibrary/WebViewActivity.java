/*
 * Activity that shows the page named by the intent's url extra in a WebView, titled by the title
 * extra, with a progress bar that tracks loading. When offline it shows a bundled error page
 * instead, and that page's script can call onRefresh through the bridge named demo to try again.
 * The up arrow steps back through page history and closes the activity only when no history
 * remains.
 */
package com.elretia.commonlibrary;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.NetUtils;

public class WebViewActivity extends ActionbarParentActivity {
	
	private WebView webView;
	private ProgressBar progressBar;
	
	public static String URL_INTENT = "url";
	public static String TITLE_INTENT = "title";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		progressBar= (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.webview);
		setActionbarBackground(mContext.getResources().getDrawable(android.R.color.holo_red_dark));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		if (DeviceUtil.getAndroidOSVersion() < Build.VERSION_CODES.HONEYCOMB) {
			webView.clearCache(true);
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		webView.requestFocus();
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new ToImageListPage(), "demo");
		// Runs after the version-specific branch above, so no-cache is the final cache mode on
		// every OS version.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		getIntentResult(getIntent());
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				// Hiding the bar at 100 pairs with shouldOverrideUrlLoading below, which resets
				// and shows it again for the next navigation.
				if(newProgress == 100){
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String str) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
				// Returning false lets the WebView load the link itself rather than handing it
				// elsewhere.
				return false;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
	}
	
	void getIntentResult(Intent intent){
		String url = intent.getStringExtra(URL_INTENT);
		String title = intent.getStringExtra(TITLE_INTENT);
		setActionBarChild(title);
		// With no url extra nothing loads, but the title is still applied; a null title keeps the
		// layout's default text.
		if(url!=null){
			if(NetUtils.isWireStateNoTip(mContext)){
				webView.loadUrl(url);
			}else{
			  webView.loadUrl("file:///android_asset/error.html");
			}
		}
	}
	
	
	@Override
	public boolean MyCanBackClick() {
		// Returning true after goBack stops the parent from finishing. When there is no history,
		// the parent's false lets the activity close.
		boolean isCanHanle = true;
		if (webView.canGoBack()) {
			webView.goBack();
		}else{
			isCanHanle = super.MyCanBackClick();
		}
		return isCanHanle;
		
	}
	
	
	class ToImageListPage {

		public ToImageListPage() {

		}

		// Reloads the page passed in the intent, or the error page when offline
		@JavascriptInterface
		public void onRefresh() {
			// 由页面脚本在 bridge 线程调用, WebView 只能在 UI 线程使用
			runOnUiThread(new Runnable() {
				public void run() {
					String url = getIntent().getStringExtra(URL_INTENT);
					if(url!=null){
						if(NetUtils.isWireStateNoTip(mContext)){
							webView.loadUrl(url);
						}else{
						  webView.loadUrl("file:///android_asset/error.html");
						}
					}
				}
			});
		}
	}
	
}
