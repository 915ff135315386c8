/*
 * Shows a web page whose address comes from the "url" intent extra, in a bare WebView with no
 * title bar or share menu. Link clicks are loaded inside the same view, with a progress bar shown
 * until the page finishes and a refresh icon shown after, and back presses walk the WebView
 * history before closing the activity.
 */
package com.android.fm.lock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.fm.lock.R;
import com.android.fm.lock.widgets.HbkWebView;

@SuppressLint("SetJavaScriptEnabled")
public class WebNoTitleActivity extends Activity {

	WebView webView;
	Context context;
	String url;
	HbkChromeClient chromeClient;
	ProgressBar progressBar;
	ImageView refresh_view;
	String newsTitle="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_no_title);
		context = this;
		url = getIntent().getStringExtra("url");
		initViews();
	}

	protected void initViews() {
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		refresh_view=(ImageView) findViewById(R.id.refresh_view);
		webView = (HbkWebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);  
		chromeClient=new HbkChromeClient();
		webView.setWebChromeClient(chromeClient);
		WebSettings settings = webView.getSettings();  
		settings.setLoadWithOverviewMode(true);   
		webView.setWebViewClient(wvc);  
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first; the activity closes only when no earlier page exists.
		if(!webView.canGoBack()){
			finish();
		}else{
			webView.goBack();
		}
	}

	WebViewClient wvc = new WebViewClient(){
		// Returning true after an explicit loadUrl keeps every link inside this WebView, and the
		// progress bar shown here is hidden again in onPageFinished.
		public boolean shouldOverrideUrlLoading(WebView view, String weburl) {  
			url=weburl;
			progressBar.setVisibility(View.VISIBLE);
			refresh_view.setVisibility(View.GONE);
			webView.loadUrl(weburl);  
			return true;  
		}  
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			refresh_view.setVisibility(View.VISIBLE);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	};

	public class HbkChromeClient extends WebChromeClient{
		/**
		 * The received title is stored in newsTitle, which nothing else in this class reads.
		 */
		public void onReceivedTitle(WebView view, String mTitle){
			super.onReceivedTitle(view, mTitle);
			newsTitle=mTitle;
		}
	}

	/**
	 * The back, forward and refresh handlers take a View and are public, which suits onClick
	 * attributes in the layout; back and forward do nothing when there is no history in that
	 * direction.
	 */
	public void goBackClick(View v){
		if(webView.canGoBack()){
			webView.goBack();
		}
	}
	public void goForwardClick(View v){
		if(webView.canGoForward()){
			webView.goForward();
		}
	}
	public void refreshClick(View v){
		webView.reload();
	}
}
