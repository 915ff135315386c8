/*
 * Serves as the shared base screen: it builds the title bar, progress dialog, HTTP client and
 * "more" popup, and it routes network requests, share callbacks and back navigation. In onCreate
 * it posts a message whose handler calls sendInitRequest, so a subclass's first request runs only
 * after its own onCreate has finished. requestByGet and requestByPost check connectivity, show the
 * dialog, then delegate to connectionManager; onResponseSuccess and onResponseFailed hide it
 * again. Subclasses must assign connectionManager before the first request, and onRestart fetches
 * it again. Share results reach onComplete, which can trigger a score request.
 */
package com.android.fm.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.MenuMoreListViewAdapter;
import com.android.fm.lock.application.FMApplication;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.model.ShareVo;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.FileUtils;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.NetworkUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.widgets.CustomProgressDialog;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.apache.http.Header;

public class NewBaseActivity extends FragmentActivity implements ConnectionManager.ConnectionManagerListener, PlatformActionListener {
	
	protected Activity mActivity;
	protected Context mContext; 
    protected ConnectionManager connectionManager;
    protected CustomProgressDialog progressDialog;
    protected AsyncHttpClient httpClient;
    /**
     * Class name of the screen to go to when returnActivity() runs; empty means fall back to
     * SlideMenuActivity.
     */
    protected String returnActivity = "";
    /**
     * Chooses in returnActivity() between launching the named screen (true) and just finishing
     * (false).
     */
    protected boolean isNext = true;
    protected LocationClient mLocationClient;
    
    //标题栏
    protected Button iv_more,iv_icon;
    protected TextView title_textview;
    protected View bar_view,empty_view;
    protected String[] arrs;
    //更多的菜单
  	protected MenuMoreListViewAdapter menuMoreListViewAdapter;
  	protected PopupWindow morePopupWindow;
  	//----------------- 百度位置获取参数----------------------
  	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
  	private String tempcoor = "bd09ll";
  	//---------------------------------------------------------------
  	protected ShareVo shareVo = null;//分享对象
  	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The window feature must be requested before super.onCreate and before any content is
    	// set, or the framework throws.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // Runs before any subclass has called setContentView, so rl_title is not found yet and the
        // bar fields stay null; subclasses call initBarViews again once their layout is set.
        initBarViews();
        initProgressDialog();
        mContext = this;
        mActivity = this;
        // The message is handled on the main looper after onCreate returns, so a subclass's
        // onCreate (setting ids, connectionManager) has completed before sendInitRequest runs.
        requestHandler.sendEmptyMessage(0);
        menuMoreListViewAdapter = new MenuMoreListViewAdapter(this);
        
        httpClient = new AsyncHttpClient();
        httpClient.setConnectTimeout(1000000);
        httpClient.setResponseTimeout(50000);
        
        ((FMApplication)getApplication()).addActivity(this);
    }
    
    /**
     * 百度位置定位参数初始化
     */
    protected void InitLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
		int span = 5000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
    
    /**
     * Created on the main thread, so it binds to the main looper and defers sendInitRequest until
     * the current onCreate call chain has ended.
     */
    Handler requestHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg) {
	    	sendInitRequest();
		}
	};
    /**
     * Same action as requestHandler, for posting with a delay.
     */
    Runnable requestRunnable = new Runnable() {
		@Override
		public void run() {
			sendInitRequest();
		}
	};
	/**
	 * 发送初始化请求
	 */
	protected void sendInitRequest(){
		
	}
	
	/**
	 * initProgressDialog first dismisses any showing dialog, so asking to show while one is
	 * already visible dismisses it and then shows it again.
	 */
	protected void showProgressDialog(boolean isShow){
		initProgressDialog();
		if(isShow){
			if(progressDialog != null){
				progressDialog.show();
			}
		}else{
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Creates the dialog lazily, once per activity, and leaves it hidden.
	 */
	protected void initProgressDialog() {
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	/**
	 * A dialog created here skips setCanceledOnTouchOutside(false), unlike one made by
	 * initProgressDialog.
	 */
	protected void setTitleMessage(String message){
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.setMessage(message);
	}
	
	/**
	 * Assumes that whenever rl_title exists it contains iv_icon, because the click listener is set
	 * without a null check.
	 */
	protected void initBarViews(){
		bar_view = findViewById(R.id.rl_title);
		if(bar_view != null){
			//要显示的
			iv_icon = (Button)bar_view.findViewById(R.id.iv_icon);//左上角图标
			iv_icon.setOnClickListener(clickListener);
	        iv_more = (Button) bar_view.findViewById(R.id.iv_more);
	        
	        title_textview = (TextView) bar_view.findViewById(R.id.title_textview);
		}
	}
	protected void initViews(){
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The top-left icon finishes the screen and then plays the fade-out exit transition.
			if(v == iv_icon){
				finish();
				exitAnimation();
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AsyncHttpClient client = new AsyncHttpClient();
		client.cancelAllRequests(true);
		exitAnimation();
		finish();
	}
	
	protected void enterAnimation(){
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	protected void enterBootomAnimation(){
		this.overridePendingTransition(R.anim.dialog_bottom_enter, R.anim.dialog_bottom_exit);
	}
	protected void exitBottomAnimation(){
		this.overridePendingTransition(0, R.anim.dialog_bottom_exit);
	}
	protected void exitAnimation(){
		this.overridePendingTransition(0, R.anim.alpha_right_out);
	}
    
	@Override
	protected void onRestart() {
		super.onRestart();
        // Re-fetches the manager after the activity comes back from being stopped, bound to this
        // activity as listener.
        connectionManager = null;
        connectionManager = ConnectionManager.getInstance(this);
	}

	//-----------------------ConnectionManagerListener----------------------------------
	@Override
	public void requestByGet(RequestParams params, String url, boolean isShowProgress, int responseCode) {
		if(!NetworkUtil.isNetworkAvailable(mContext)){
			ToastUtil.getInstance(this).showToast("网络不可用");
		}else{
			showProgressDialog(isShowProgress);
		    connectionManager.requestByGet(params, url, responseCode);
		}
	    
	}
	@Override
	public void onResponseSuccess(String response, int responseCode) {
		// Only hides the dialog; subclasses call super and then handle their own responseCode.
		showProgressDialog(false);
		
	}
	@Override
	public void onResponseFailed(String msg) {
		showProgressDialog(false);
		ToastUtil.getInstance(mActivity).showToast("网络异常，请检查网络是否正常");
	}
	@Override
	public void onStartRequest() {
		
	}
	
	/**
	 * 返回Activity 返回类名
	 */
	protected void returnActivity(){
		// Null or empty returnActivity falls through to opening SlideMenuActivity without
		// finishing this screen.
		if(returnActivity != null && !returnActivity.equals("")){
    			try {
				LogUtil.d("test", "returnActivity:"+returnActivity);
				LogUtil.d("test", "isNext:"+isNext);
			    if(isNext){//是否产生下一个Activity
				    // The name must be a fully qualified class name; if it cannot be found the
				    // exception is printed and this screen stays open.
				    Class c = Class.forName(returnActivity);
					Intent intent = new Intent(mContext,c);
					// CLEAR_TOP brings an existing instance forward and removes the screens above
					// it rather than stacking a duplicate.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    startActivity(intent);
			        finish();
				    exitAnimation();
			    }else{//是否产生返回的Activity
			    	finish();
				    exitAnimation();
			    }
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		    
		}else{
			Intent intent = new Intent(mContext,SlideMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    exitAnimation();
		}
	}
	
	//===========================模块跳转=============================
	/**
	 * 去登录
	 */
	public void toSignIn(String target){
		Intent intent = new Intent(mContext,SignInActivity.class);
		// SignInActivity receives the target class name as the "returnActivity" extra.
		intent.putExtra("returnActivity",target);
		startActivity(intent);
		this.enterAnimation();
	}

	/**
	 * 递归删除文件
	 */
	private void RecursionDeleteFile(File file){
	    // Deletes depth-first: children go before their directory, because File.delete removes
	    // only empty directories.
	    if(file.isFile()){
	        file.delete();
	        return;
	    }
	    if(file.isDirectory()){
	        File[] childFile = file.listFiles();
	        // listFiles returns null on an I/O error, which is treated like an empty directory.
	        if(childFile == null || childFile.length == 0){
	            file.delete();
	            return;
	        }
	        for(File f : childFile){
	            RecursionDeleteFile(f);
	        }
	        file.delete();
	    }
	}

	/**
	 * 以POST方式获取网络数据
	 */
	@Override
	public void requestByPost(RequestParams params, String url,
			boolean isShowProgress, int responseCode) {
		if(!NetworkUtil.isNetworkAvailable(mContext)){
			ToastUtil.getInstance(this).showToast("网络不可用");
		}else{
			showProgressDialog(isShowProgress);
		    connectionManager.requestByPost(params, url, responseCode);
		}
	}
	
	/**
	 * 设置更多界面对象的回调
	 * @param view
	 */
	public void onMorePopupClick(View view) {
		if (view == null) {
			return;
		}
		// The popup is built once and reused, so the adapter and listeners are attached only on
		// the first call.
		if(morePopupWindow == null){
			View content_view = getLayoutInflater().inflate(
					R.layout.more_dialog_popup, null, false);
			morePopupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
			morePopupWindow.setContentView(content_view);
			ListView listView = (ListView)content_view.findViewById(R.id.menu_more_listview);
			// The adapter always gets the normal_more_menu_array items.
			menuMoreListViewAdapter.setMore(getResources().getStringArray(R.array.normal_more_menu_array));
			listView.setAdapter(menuMoreListViewAdapter);

			// 设置popupwindow属性
			morePopupWindow.setFocusable(true);
			morePopupWindow.setTouchable(true);
			morePopupWindow.setOutsideTouchable(true);

			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			// A background drawable is set so that touches outside the popup can dismiss it.
			morePopupWindow.setBackgroundDrawable(dw);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Only the first item acts, jumping back to SlideMenuActivity; other positions
					// do nothing.
					if(position == 0){
						Intent intent = new Intent(mContext,SlideMenuActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    startActivity(intent);
					}
				}
			});
			
			// 当点击空白部分，窗体会自动消失
			content_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					morePopupWindow.dismiss();
					// Returning false lets the touch continue to the click listener below.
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
		// Repeated calls toggle the popup, which drops 15 px below the anchor.
		if (morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		}else{
			morePopupWindow.showAsDropDown(view, 0, 15);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		onMorePopupClick(iv_more);
		// Returning false suppresses the system options menu; the menu key instead toggles the
		// popup anchored on iv_more, which does nothing if iv_more is null.
		return false;
	}
	
	/**
	 * 一键分享相关
	 */
	public void shareClick(View v){
		// With no shareVo set, the share button does nothing.
		if(shareVo != null){
			 OnekeyShare oks = new OnekeyShare();
			 //关闭sso授权
			 oks.disableSSOWhenAuthorize(); 
			 // title标题
			 oks.setTitle(shareVo.getTitle());
			 // titleUrl是标题的网络链接
			 oks.setTitleUrl(shareVo.getTitleUrl());
			 // text是分享文本
			 oks.setText(shareVo.getText());
			 // imagePath是图片的本地路径，未设置时使用存储目录下的logo.jpg
			 LogUtil.d("test", "share--:"+shareVo.getImagePath());
			 FileUtils fileUtils = new FileUtils(mContext);
			 // A null image path falls back to logo.jpg in the FileUtils storage directory.
			 oks.setImagePath(shareVo.getImagePath() == null ? fileUtils.getStorageDirectory()+"/logo.jpg":shareVo.getImagePath());
			 // url是分享链接
			 oks.setUrl(shareVo.getUrl());
			 // comment是我对这条分享的评论
			 oks.setComment(shareVo.getComment());
			 // site是分享此内容的网站名称
			 oks.setSite(shareVo.getSite());
			 // siteUrl是分享此内容的网站地址
			 oks.setSiteUrl(shareVo.getSiteUrl());
			 // 启动分享GUI
			 oks.setCallback(this);
			 oks.show(this);
		}
	}
	
	@Override
	public void onCancel(Platform platform, int arg1) {
		ToastUtil.getInstance(mActivity).showToast("取消分享");
	}
	@Override
	public void onComplete(Platform pf, int arg1, HashMap<String, Object> arg2) {
		ToastUtil.getInstance(mActivity).showToast("分享成功");
		// Awards share points (type 7) only for platforms whose id is 3 or more, and only when the
		// user is logged in.
		if(pf.getId() >= 3 && Constant.isLogin(mActivity)){
			scoreOptionRequest(7);
		}
	}
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		ToastUtil.getInstance(mActivity).showToast("分享失败");
	}
	
	/**
	 * 生成分享的图片
	 */
	private String shareFileName = "";
	protected String shareImagePath = "";
	/**
	 * Writes shareVo's bitmap to a cache file named by the current millisecond timestamp and
	 * stores the path back into shareVo; shareVo and its bitmap must be set beforehand.
	 */
	void initImagePath() {
	    try {
	        shareFileName = System.currentTimeMillis() + ".jpg";
	        String cachePath =com.mob.tools.utils.R.getCachePath(this, null);
	        shareImagePath = cachePath + shareFileName;
	        File file = new File(shareImagePath);
	        // An existing file with the same name is left unchanged and its path is still used.
	        if (!file.exists()) {
	            file.createNewFile();
		        FileOutputStream fos = new FileOutputStream(file);
		        try {
		            shareVo.getShareBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
		            fos.flush();
		        } finally {
		            fos.close();
		        }
	        }
	    } catch(Throwable t) {
	        t.printStackTrace();
	        // Any failure, including a missing bitmap, leaves an empty path in shareVo.
	        shareImagePath = "";
	    }
	    shareVo.setImagePath(shareImagePath);
	    LogUtil.e("test", "shareImagePath:"+shareImagePath);
	}
	
	/**
	 * 积分选项请求
	 */
	private void scoreOptionRequest(final int type){
		// Sends the user id, action type and stored token; any failure response is ignored
		// silently.
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("type", type);
		params.put("tk", ProfileUtil.getTokenData(this).token_code);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(API.SERVER_IP+API.SCORE_OPTION_URL, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtil.d("test", "opt response:"+responseString);
				NewAdvertDetailActivity.OptionVo optionVo = (NewAdvertDetailActivity.OptionVo) JsonUtil.jsonToBean(responseString, NewAdvertDetailActivity.OptionVo.class);
				if(optionVo.success){//获得提示信息
					// A success toast with the awarded score is shown only for type 7.
					if(type == 7){//分享
						ToastUtil.getInstance(mActivity).showToast("分享成功,奖励"+optionVo.score+"积分");
					}
				}
			}
		});
	}
	
}
