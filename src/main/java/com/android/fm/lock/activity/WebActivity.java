/*
 * Shows a web page whose address comes from the "url" intent extra, in a WebView with a title bar,
 * progress bar and refresh icon, and offers a drop-down menu to go home, copy the current link or
 * share the page. Link clicks are routed through wvc, which records the address in url and hands
 * .apk links to the system, while HbkChromeClient stores each page title in newsTitle for sharing.
 * At creation a share image is written to external storage on a background thread if it is not
 * already there. The share menu item fills shareVo and shareClick opens the OnekeyShare dialog,
 * whose outcome comes back to the three callbacks at the end.
 */
package com.android.fm.lock.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.fm.lock.R;
import com.android.fm.lock.model.ShareVo;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.widgets.HbkWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends NewBaseActivity {

	WebView webView;
	Context context;
	String url;
	/**
	 * Text for the title bar, replaced in initViews by the "title" intent extra.
	 */
	String title="";
	boolean isShare=false;
	HbkChromeClient chromeClient;
	ProgressBar progressBar;
	ImageView refresh_view;
	/**
	 * Latest page title from HbkChromeClient; starts empty so the equals check and share text work
	 * before any title arrives.
	 */
	String newsTitle="";
	boolean showOption=true;//是否显示更多下拉列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initBarViews();
		context = this;
		// url is later overwritten by each link intercepted in wvc, so the copy-link item copies
		// the last clicked link rather than the starting one.
		url = getIntent().getStringExtra("url");
		showOption=getIntent().getBooleanExtra("showOption", true);
		isShare=getIntent().getBooleanExtra("isShare", false);

		initViews();

		// The icon is written only when share.png is missing; otherwise the existing file's path
		// is stored directly in shareImagePath.
		if(!fileIsExists()) {
			new Thread() {

				@Override
				public void run() {
					super.run();
					saveBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				}
			}.start();
		}else{
			File skRoot = Environment.getExternalStorageDirectory();
			shareImagePath=skRoot.getAbsolutePath()+"/huake/cimg/share.png";
		}
	}

	@Override
	protected void initViews() {
		title=getIntent().getStringExtra("title");

		title_textview.setText(title);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		refresh_view=(ImageView) findViewById(R.id.refresh_view);
		webView = (HbkWebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);  
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setSupportZoom(true); 
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Cached content is used whenever present, even if expired, and the network is used only
		// when nothing is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); 
		chromeClient=new HbkChromeClient();
		webView.setWebChromeClient(chromeClient);
		WebSettings settings = webView.getSettings();  
		settings.setLoadWithOverviewMode(true);   
		webView.setWebViewClient(wvc);  
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if(!webView.canGoBack()){
			finish();
			exitAnimation();
		}else{
			webView.goBack();
		}
	}

	/**
	 * Returning true from shouldOverrideUrlLoading keeps the WebView from loading the link itself,
	 * so every non-apk link is loaded explicitly through loadUrl.
	 */
	WebViewClient wvc = new WebViewClient(){
		public boolean shouldOverrideUrlLoading(WebView view, String weburl) {  
			url=weburl;
			progressBar.setVisibility(View.VISIBLE);
			refresh_view.setVisibility(View.GONE);
			// A link ending in .apk is opened by the system with ACTION_VIEW; no page load
			// follows, so the progress bar is hidden and the refresh icon restored right away.
			if(weburl.endsWith(".apk")){
				Uri uri = Uri.parse(url);  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent);
				progressBar.setVisibility(View.GONE);
				refresh_view.setVisibility(View.VISIBLE);
			}else{
				webView.loadUrl(weburl);  
			}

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
		public void onReceivedTitle(WebView view, String mTitle){
			super.onReceivedTitle(view, title);
			// newsTitle becomes the share text, comment and, in most cases, the share title.
			newsTitle=mTitle;

		}
	}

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

	@Override
	public void onMorePopupClick(View view) {
		// The popup and its listeners are built on the first open only, so the menu array chosen
		// by showOption is fixed from then on.
		if(morePopupWindow==null) {
			View content_view = getLayoutInflater().inflate(R.layout.more_dialog_popup, null, false);
			morePopupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			morePopupWindow.setContentView(content_view);
			ListView listView = (ListView) content_view.findViewById(R.id.menu_more_listview);
			if(showOption){//显示更多选项
				menuMoreListViewAdapter.setMore(getResources().getStringArray(R.array.web_menu_array));
			}else{
				menuMoreListViewAdapter.setMore(getResources().getStringArray(R.array.normal_more_menu_array));
			}
			listView.setAdapter(menuMoreListViewAdapter);
			morePopupWindow.setFocusable(true);
			morePopupWindow.setTouchable(true);
			morePopupWindow.setOutsideTouchable(true);
			ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
			morePopupWindow.setBackgroundDrawable(drawable);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// Positions 0 to 2 follow the order of entries in the string array given to
					// the adapter; other positions only dismiss the popup.
					if (pos == 0) {//主页
						Intent intent = new Intent(mContext, SlideMenuActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					if (pos == 1) {//复制链接
						morePopupWindow.dismiss();
						ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(url);
						ToastUtil.getInstance(WebActivity.this).showToast("链接复制成功");
					}
					if (pos == 2) {//分享
						// shareVo may already exist from saveBitmap; its fields are overwritten
						// with the current page's address and title.
						if(shareVo==null)
							shareVo=new ShareVo();
						shareVo.setSite("http://www.site.example/index.php");//WEB网址
						shareVo.setImagePath(shareImagePath);
						shareVo.setSiteUrl(webView.getUrl());
						shareVo.setUrl(webView.getUrl());
						LogUtil.d("test","shareImagePath:"+shareImagePath);
						LogUtil.d("test","url:"+webView.getUrl());
						shareVo.setComment(newsTitle);
						shareVo.setText(newsTitle);
						// One exact page title is swapped for a fixed title; any other title is
						// shared as is.
						if(newsTitle.equals("滑客一句话")){
							shareVo.setTitle("一句话新闻，每天精彩不断。");
						}else{
							shareVo.setTitle(newsTitle);
						}
						shareVo.setTitleUrl(webView.getUrl());
						shareClick(view);

					}
					// Runs for every item, so the popup closes whichever entry was chosen.
					morePopupWindow.dismiss();
				}
			});
			content_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					morePopupWindow.dismiss();
					return false;
				}
			});
			content_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					morePopupWindow.dismiss();
				}
			});
		}
		// Tapping the more button while the popup is open closes it instead of opening it again.
		if(morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		}else{
			morePopupWindow.showAsDropDown(view ,0, 15);
		}
	}
	/**
	 * Any exception during the check, such as unavailable storage, is treated as the file not
	 * existing.
	 */
	public boolean fileIsExists(){
		try{
			File skRoot = Environment.getExternalStorageDirectory();
			File f=new File(skRoot.getAbsolutePath()+"/huake/cimg/","share.png");
			if(!f.exists()){
				return false;
			}

		}catch (Exception e) {
			return false;
		}
		return true;
	}
	/**
	 * Runs on the background thread from onCreate; creates the folder if needed and writes the
	 * bitmap as share.png, where the quality value 40 has no effect because PNG is lossless.
	 */
	public void saveBitmap(Bitmap bm) {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File skRoot = Environment.getExternalStorageDirectory();
			File f0 = new File(skRoot.getAbsolutePath()+"/huake/cimg/");
			if(!f0.exists()){
				f0.mkdirs();
			}
			File f=new File(skRoot.getAbsolutePath()+"/huake/cimg/","share.png");
			try {
				FileOutputStream out = new FileOutputStream(f);
				try {
					bm.compress(Bitmap.CompressFormat.PNG, 40, out);
					out.flush();
				} finally {
					out.close();
				}
				LogUtil.d("test","path:"+f.getAbsolutePath());
				// The written file's path is stored in shareVo; write errors are only printed,
				// leaving the path unset.
				if(shareVo==null)
					shareVo=new ShareVo();
				shareVo.setImagePath(f.getAbsolutePath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.getInstance(mActivity).showToast("sd卡未插入");
		}
	}
	@Override
	public void shareClick(View v) {
		// Does nothing until shareVo exists; an empty or null image path is left out so the dialog
		// shares without an image.
		if(shareVo!=null) {
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(shareVo.getTitle());
			oks.setTitleUrl(shareVo.getTitleUrl());
			oks.setText(shareVo.getText());
			if(shareVo.getImagePath()!=null&&!shareVo.getImagePath().equals(""))
				oks.setImagePath(shareVo.getImagePath());
			oks.setUrl(shareVo.getUrl());
			oks.setComment(shareVo.getComment());
			oks.setSite(shareVo.getSite());
			oks.setSiteUrl(shareVo.getSiteUrl());
			// The activity receives the outcome through onCancel, onComplete and onError, each of
			// which shows a toast.
			oks.setCallback(this);
			oks.show(this);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		ToastUtil.getInstance(WebActivity.this).showToast("取消分享");
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
		ToastUtil.getInstance(WebActivity.this).showToast("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		ToastUtil.getInstance(WebActivity.this).showToast("分享失败");
	}

}
