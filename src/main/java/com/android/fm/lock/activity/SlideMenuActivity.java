/*
 * Home screen of the app: a sliding side menu (ResideLayout) over a page with an auto-rotating
 * advert banner, a bottom advert, a recommended-products grid, the user's score, cash and
 * red-envelope counts, and a more-options popup. On create it renders cached banner and product
 * rows from the local database and the saved user profile, then posts one message to
 * requestHandler, which fires the server requests; their callbacks write fresh rows back into the
 * database or preferences and re-render. While the saved showGuide flag is true (its default) a
 * two-step guide popup is shown, and the banner, product, update, bottom-advert, withdrawn-advert
 * and sign-check requests wait until its second tip is dismissed. A java.util.Timer advances the
 * banner every four seconds unless the menu is open, and touch_view can stop and recreate it
 * through the timer callbacks. Menu entries that need an account send logged-out users to the
 * sign-in screen with the target class name.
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.android.fm.lock.R;
import com.android.fm.lock.activity.account.AccountBonusCenterActivity;
import com.android.fm.lock.activity.account.CodeCardActivity;
import com.android.fm.lock.activity.account.NewProfileDetailActivity;
import com.android.fm.lock.activity.account.NewProfileNormalActivity;
import com.android.fm.lock.activity.account.ProfileInvitationActivity;
import com.android.fm.lock.activity.account.UserProfitsActivity;
import com.android.fm.lock.activity.bonus.BonusActivity;
import com.android.fm.lock.adapter.AdvertViewPagerAdatper;
import com.android.fm.lock.adapter.MainBannerViewPagerAdapter;
import com.android.fm.lock.adapter.MenuMoreListViewAdapter;
import com.android.fm.lock.adapter.RecommendGridViewAdapter;
import com.android.fm.lock.adapter.SlideMenuListViewAdapter;
import com.android.fm.lock.application.FMApplication;
import com.android.fm.lock.db.CacheVo;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.model.ShareVo;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.ImageDownLoader;
import com.android.fm.lock.util.ImageLoaderUtils;
import com.android.fm.lock.util.LevelUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.NetworkUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.Rsa;
import com.android.fm.lock.util.SharedPreferencesUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AccountResponse;
import com.android.fm.lock.vo.AccountVo;
import com.android.fm.lock.vo.AdvertSeatResponseVo;
import com.android.fm.lock.vo.AdvertSeatVo;
import com.android.fm.lock.vo.AdvertVo;
import com.android.fm.lock.vo.BonusResponse;
import com.android.fm.lock.vo.CashResponseVo;
import com.android.fm.lock.vo.GetQianDaoMessageVo;
import com.android.fm.lock.vo.ProductVo;
import com.android.fm.lock.vo.UpdateVo;
import com.android.fm.lock.vo.UserVo;
import com.android.fm.lock.widgets.BannerViewPager;
import com.android.fm.lock.widgets.CircleImageView;
import com.android.fm.lock.widgets.CirclePageIndicator;
import com.android.fm.lock.widgets.CustomDialog;
import com.android.fm.lock.widgets.DownloadDialog;
import com.android.fm.lock.widgets.MyGridView;
import com.android.fm.lock.widgets.NDialogSign;
import com.android.fm.lock.widgets.ResideLayout;
import com.android.fm.lock.widgets.TouchView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.shizhefei.db.DBExecutor;
import com.shizhefei.db.sql.Sql;
import com.shizhefei.db.sql.SqlFactory;
import com.yhxu.contact.ContactsActivity;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import m.framework.utils.Utils;

import org.apache.http.Header;

/**
 * Class:主页 <br>
 */
public class SlideMenuActivity extends Activity implements TouchView.TimerCallback,AMapLocationListener,PlatformActionListener,AdvertViewPagerAdatper.AdvertClickCallback,DownloadDialog.DownloadDialogListener,CustomDialog.CustomDialogListener {

	private static final String TAG = SlideMenuActivity.class.getSimpleName();
	
	/**
	 * Same object as mContext; both are set to this in onCreate and used as the Context for
	 * toasts, intents and preference lookups.
	 */
	Activity context;
	ImageView adv_bottom_imageview;
	private ListView lv;
	private MyGridView lv1;
	private ResideLayout dl;
	// 更多标签按钮
	private ImageView iv_more;
	private ImageView iv_icon;
	BannerViewPager viewPager;
	CirclePageIndicator circlePageIndicator;
	MainBannerViewPagerAdapter imagePagerAdapter;
	// 第一行
	TextView today_score_textview, userd_score_textview,
			total_score_textview;
	CircleImageView logo_imageview;
	ImageView sex_imgview;
	TextView nick_textview, phone_textview, level_textview,bonus_cash_textview,bonus_count_textview;
	SlideMenuListViewAdapter menuListViewAdapter;
	RecommendGridViewAdapter recommendGridViewAdapter;
	ScrollView scrollview;

	PullToRefreshLayout pullToRefreshLayout;
	TouchView touch_view;
	/**
	 * Created on the main thread, so runnables posted to it from the timer thread run on the UI
	 * thread, where the ViewPager may be changed.
	 */
	Handler timerHandler = new Handler();

	/**
	 * Recreated on every restart because a cancelled java.util.Timer cannot schedule again; null
	 * while banner rotation is stopped.
	 */
	Timer timer;
	TimerTask timerTask;

	DBExecutor dbExecutor;

	/**
	 * Backing list handed to recommendGridViewAdapter by reference; it is cleared and refilled in
	 * place, so the grid click handler indexes the same list the adapter shows.
	 */
	List<ProductVo> products = new ArrayList<ProductVo>();
	//share 
	protected ShareVo shareVo = null;
	protected String shareImagePath = "";
	
	PopupWindow morePopupWindow;
	MenuMoreListViewAdapter menuMoreListViewAdapter;

	DisplayImageOptions imageOptions;
	
	DownloadDialog downloadDialog = null;
	
	/**
	 * Last bottom-advert response, kept so advertBottomClick can read the first ad's skip flag,
	 * title and link; null until a response parses.
	 */
	AdvertSeatResponseVo bottomSeatResponseVo;
	View bottom_view;

	ImageView view_detail_imgview;
	TextView view_detail_textview;

	ImageDownLoader mImageDownLoader;
	
	//定位
	AMapLocation aMapLocation;
	
	Context mContext;
	
	/**
	 * Built in InitLocation during onCreate; onResume starts it and onPause stops it, so it must
	 * exist before the first onResume.
	 */
	public AMapLocationClient mLocationClient = null;
	
	//not sign
	RelativeLayout sign_view,not_sign_view;
	
	Button sign_out_btn,img1;
	
	/**
	 * Shared client for most requests; onCreate raises its connect timeout to 100000 ms (100 s).
	 * requestCheckUpdate builds its own client instead.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	
	PopupWindow guidePopupWindow,guidePopupWindow1;
	
	/**
	 * Read from preferences in onCreate with a default of true, so it stays true until the guide's
	 * final step saves false.
	 */
	boolean isShowGuide = false;
	
	View img2;
	
	/**
	 * Counts dismissals of the guide popup: 1 while the first tip shows, 2 while the second shows;
	 * each dismissal increments it after choosing the next step.
	 */
	int step = 1;

	int nscore;

	// 显示引导时，部分请求推迟到引导结束后再发起
	Handler requestHandler = new Handler() {
		// Handles the single empty message sent at the end of onCreate, so the requests start only
		// after the views and cached content are in place. Requests skipped here while the guide
		// shows are fired by the guide's final dismissal instead; the bonus count always runs, and
		// profile, score and cash run for a logged-in user regardless of the guide.
		@Override
		public void handleMessage(Message msg) {
			if (!isShowGuide) {
				productlistRequest();
				requestCheckUpdate();
				bannerAdvertRequest();
				bannerBottomAdvertRequest();
				advertDownRequest();
			}
			bonusCountRequest();
			if (Constant.isLogin(context)) {
				profileDetailRequest();
				scoreDetailRequest();
				cashAccountRequest();
				if (!isShowGuide) {
					requestCheckSign();
				}
			}
			// The full advert list is fetched only on Wi-Fi; its items are appended to
			// advertTotalList.
			if (NetworkUtil.getNetworkType(context) == NetworkUtil.NETTYPE_WIFI) {
				requestAdvertList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is locked before super.onCreate and setContentView so the activity is laid
		// out in portrait from the start.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_activity_main);

		context = this;
		mContext = this;
		
		isShowGuide = SharedPreferencesUtil.getInstance(context).getBooleanFromShare("showGuide",true);
		
		LogUtil.e("tesst", "isShowGuide:"+isShowGuide);

		client.setConnectTimeout(100000);

		FMApplication.getInstance().addActivity(this);

		dbExecutor = DBExecutor.getInstance(this);
		mImageDownLoader = new ImageDownLoader(this);
		
		// initView must run before the steps below: loadCacheBanner, loadProductCache and
		// userInfoData write into the adapters and views it creates, and the timer reads viewPager
		// and imagePagerAdapter.
		initView();
		
		initTimer();
		
		// Measures the image caches on a background thread; the result arrives later through
		// cacheHandler.
		checkCacheData();

		// Cached banner (type 3) and product (type 5) rows are shown at once, so the page is
		// filled before any network reply.
		loadCacheBanner();
		loadProductCache();

		userInfoData();

		// The message is handled on the main looper after onCreate returns; see requestHandler.
		requestHandler.sendEmptyMessage(0);
		
		// Location starts here and again in each onResume, which follows onCreate.
		InitLocation();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The guide is shown here rather than in onCreate because showAtLocation needs the anchor
		// view attached to a window.
		if(isShowGuide)
			showGuidePopup(img1, R.drawable.n_guide_tip1,100,110);
	}
	
	/**
	 * Shows one guide tip in a focusable popup anchored to view with Gravity.RIGHT and the x, y
	 * offsets, dimming the activity window to 0.3 alpha behind it. Touching or clicking the tip
	 * restores full alpha and dismisses it, and the dismiss listener chains to the next step. Each
	 * call builds a new PopupWindow and overwrites guidePopupWindow.
	 */
	public void showGuidePopup(View view,int resId,int x,int y){
		View contentView = getLayoutInflater().inflate(R.layout.popup_guide_bonus, null,false);
		ImageView guide_imageview = (ImageView)contentView.findViewById(R.id.guide_imageview);
		guidePopupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		guidePopupWindow.setContentView(contentView);
		guidePopupWindow.setFocusable(true);
		guidePopupWindow.setTouchable(true);
		guidePopupWindow.setOutsideTouchable(true);
		guidePopupWindow.setAnimationStyle(R.style.Dialog_Slide_Anim);
		LayoutParams lp=getWindow().getAttributes();  
	    lp.alpha = 0.3f;  
	    getWindow().setAttributes(lp);  
		// onTouch returns false so the touch is not consumed and the click listener below can
		// still run; both paths restore alpha and dismiss.
		contentView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LayoutParams lp=getWindow().getAttributes();  
			    lp.alpha = 1f;  
			    getWindow().setAttributes(lp);
				guidePopupWindow.dismiss();
				return false;
			}
		});
		guidePopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Worked through: the first dismissal sees step 1, opens the side pane and shows
				// the second tip anchored to the menu list; the second sees step 2, restores the
				// window, closes the pane, saves showGuide false and fires the requests that
				// requestHandler skipped. step is incremented after the branch in both cases.
				if(step<2){
					dl.openPane();
					showGuidePopup(lv, R.drawable.n_guide_tip2,190,220);
				}else{
					LayoutParams lp=getWindow().getAttributes();  
				    lp.alpha = 1f;  
				    getWindow().setAttributes(lp);
				    dl.closePane();
				    // Saving false makes later launches skip the guide, so requestHandler sends
				    // these requests directly.
				    SharedPreferencesUtil.getInstance(context).saveBooleanToShare("showGuide",false);
					productlistRequest();
					requestCheckUpdate();
					bannerAdvertRequest();
					bannerBottomAdvertRequest();
					advertDownRequest();
					if (Constant.isLogin(context)) {
						requestCheckSign();
					}
				}
				step++;
				
			}
		});
		contentView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutParams lp=getWindow().getAttributes();  
			    lp.alpha = 1f;  
			    getWindow().setAttributes(lp);
				guidePopupWindow.dismiss();
			}
		});
		guide_imageview.setImageResource(resId);
		guidePopupWindow.showAtLocation(view,  Gravity.RIGHT, x, y);
	}
	
	/**
	 * Configures continuous high-accuracy location with address lookup, a 5000 ms interval, forced
	 * Wi-Fi scans and mock locations disallowed; fixes arrive in onLocationChanged because this
	 * activity is the listener.
	 */
	private void InitLocation(){
		mLocationClient = new AMapLocationClient(this.getApplicationContext());
		//设置定位回调监听
		mLocationClient.setLocationListener(this);
		//初始化定位参数
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		//设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		//获取地址
		mLocationOption.setNeedAddress(true);
		//持续定位
		mLocationOption.setOnceLocation(false);
		//设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		//不允许模拟位置
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(5000);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//启动定位
		mLocationClient.startLocation();
	}
	
	/**
	 * Binds the views, builds the adapters and wires the list, grid and menu-icon listeners. The
	 * banner pager is given to the page indicator and to touch_view, which also receives this
	 * activity as its timer callback.
	 */
	private void initView() {
		
		sign_out_btn = (Button)findViewById(R.id.sign_out_btn);
		img1 = (Button)findViewById(R.id.img1);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		
		//not sign
		sign_view = (RelativeLayout)findViewById(R.id.sign_view);
		not_sign_view = (RelativeLayout)findViewById(R.id.not_sign_view);
		// 第一部分
		today_score_textview = (TextView) findViewById(R.id.today_score_textview);
		userd_score_textview = (TextView) findViewById(R.id.userd_score_textview);
		total_score_textview = (TextView) findViewById(R.id.total_score_textview);
		bonus_cash_textview = (TextView)findViewById(R.id.bonus_cash_textview);

		// 第二部分
		logo_imageview = (CircleImageView) findViewById(R.id.logo_circleview);
		sex_imgview = (ImageView) findViewById(R.id.sex_imgview);
		nick_textview = (TextView) findViewById(R.id.nick_textview);
		bonus_count_textview = (TextView)findViewById(R.id.bonus_count_textview);

		// 第三部分
		phone_textview = (TextView) findViewById(R.id.phone_textview);
		level_textview = (TextView) findViewById(R.id.level_textview);

		dl = (ResideLayout) findViewById(R.id.dl);
		
		adv_bottom_imageview = (ImageView)findViewById(R.id.adv_bottom_imageview);

		bottom_view = findViewById(R.id.bottom_view);

		touch_view = (TouchView) findViewById(R.id.touch_view);

		iv_icon = (ImageView) findViewById(R.id.iv_icon);

		iv_more = (ImageView) findViewById(R.id.iv_more);

		// iv_icon is handed to the ResideLayout and also opens the pane when clicked.
		dl.setLogoImageView(iv_icon);

		menuListViewAdapter = new SlideMenuListViewAdapter(this);
	
		recommendGridViewAdapter = new RecommendGridViewAdapter(this);
		recommendGridViewAdapter.setProducts(products);
		
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		
		// The more-popup rows come from main_more_menu_array; their order must match the pos
		// checks in onMorePopupClick (0 share, 1 scan, 2 settings).
		String[] strs= this.getResources().getStringArray(R.array.main_more_menu_array);
		menuMoreListViewAdapter = new MenuMoreListViewAdapter(this);
		menuMoreListViewAdapter.setMore(strs);

		imagePagerAdapter = new MainBannerViewPagerAdapter(this,this);

		viewPager = (BannerViewPager) findViewById(R.id.banner_viewpager);
		
	
		viewPager.setAdapter(imagePagerAdapter);

		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.mIndicator);
		circlePageIndicator.setViewPager(viewPager);

		touch_view.setCallback(this);
		touch_view.setChild_viewpager(viewPager);

		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(menuListViewAdapter);

		lv1 = (MyGridView) findViewById(R.id.lv1);
		lv1.setFocusable(false);
		lv1.setAdapter(recommendGridViewAdapter);

		lv1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
				// Product details need the network, so with no connection only a toast is shown.
				if (NetworkUtil.getNetworkType(context) == NetworkUtil.NETTYPE_NONE) {
					ToastUtil.getInstance(context).showToast("网络不可用，请连接网络");
				} else {
					Intent intent = new Intent(context,NewProductDetailActivity.class);
					intent.putExtra("product", products.get(pos));
					startActivity(intent);
				}
			}
		});

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Menu rows by position: 0 profile detail, 1 bonus center, 2 my auctions, 3
				// invitation card, 4 contact matching, 5 settings; other positions do nothing.
				// Rows that need an account open the sign-in screen for logged-out users.
				if (position == 0) {
					if(Constant.isLogin(context)){
						Intent intent = new Intent(SlideMenuActivity.this,
								NewProfileDetailActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(SlideMenuActivity.this,
								SignInActivity.class);
						// returnActivity carries the destination class name to the sign-in screen.
						intent.putExtra("returnActivity", NewProfileDetailActivity.class.getName());
						startActivity(intent);
					}
				}
				if(position == 1){
					bonusAccoutClick(view);	
				}
				if (position == 2) {
					if(Constant.isLogin(context)){
						Intent intent = new Intent(SlideMenuActivity.this, MyAuctionActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(SlideMenuActivity.this, SignInActivity.class);
						intent.putExtra("returnActivity", MyAuctionActivity.class.getName());
						startActivity(intent);
					}
				}
				if (position == 4) {
					matchContactClick(view);
				}
				if(position == 3){
					invationFansClick(view);
				}
				if(position == 5){
					settingClick(view);
				}
				
			}
		});

		iv_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dl.openPane();
			}
		});

		
		view_detail_imgview = (ImageView)findViewById(R.id.view_detail_imgview);
		view_detail_textview = (TextView)findViewById(R.id.view_detail_textview);
		img2 = findViewById(R.id.rl_img2);
		
	}
	
	private void showNewsModelView(){
		if(ProfileUtil.getEmodeSet(context)){	
			img2.setVisibility(View.INVISIBLE);
			client.post(API.SERVER_IP + "android/system/control", null, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					try{
						boolean flag = (Boolean)JsonUtil.getJsonValue(response, "success");
						if(flag){
							img2.setVisibility(View.INVISIBLE);
							ProfileUtil.setEmodelSet(SlideMenuActivity.this, true);
						}else{
							img2.setVisibility(View.VISIBLE);
							ProfileUtil.setEmodelSet(SlideMenuActivity.this, false);
						}
					}catch(Exception e){}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					
				}
			});
		}else{
			img2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Renders the header and score area from the locally saved user and account data, with no
	 * network call; request callbacks call it again after they store fresh data. Logged in, it
	 * shows sign_view with avatar, nickname, sex icon, phone, level and the today and used scores;
	 * logged out, it shows not_sign_view and resets the four numbers to 0.
	 */
	private void userInfoData() {
		UserVo user = Constant.getUserEntity(this);
		AccountVo accountVo = ProfileUtil.getAccountVo(this);
		LogUtil.d("test", "isLogin ..."+Constant.isLogin(this));
		if (Constant.isLogin(this)) {
			sign_view.setVisibility(View.VISIBLE);
			not_sign_view.setVisibility(View.GONE);
			
			if (user.headimage != null
					&& !"".equals(user.headimage)) {
				ImageLoader.getInstance().displayImage(user.headimage,
						logo_imageview);
			}
			if (user.nickname != null && !"".equals(user.nickname)) {
				nick_textview.setText("昵称:"+user.nickname);
			} else {
				nick_textview.setText("暂未设置");
			}
			// sex "1" shows the male icon and "2" the female one; any other value, null included,
			// hides the icon.
			if (user.sex != null && user.sex.equals("1")) {
				sex_imgview.setBackgroundResource(R.drawable.n_icon_male);
			} else if (user.sex != null && user.sex.equals("2")) {
				sex_imgview.setBackgroundResource(R.drawable.n_icon_female);
			} else {
				sex_imgview.setVisibility(View.GONE);
			}

			phone_textview.setText("账号：" + user.cellphone);
			
			// The level comes from LevelUtil applied to the stored score parsed as an int, so
			// score must be a decimal integer string.
			level_textview.setText("等级：" + LevelUtil.getLevel(this, Integer.parseInt(accountVo.score)));
			
			today_score_textview.setText(accountVo.score_today);
			userd_score_textview.setText(accountVo.score);

		} else {
			sign_view.setVisibility(View.GONE);
			not_sign_view.setVisibility(View.VISIBLE);
			
			sign_out_btn.setVisibility(View.GONE);
			today_score_textview.setText("0");
			userd_score_textview.setText("0");
			// In the logged-in branch these two totals are not set here; cashAccountRequest fills
			// them.
			total_score_textview.setText("0");
			bonus_cash_textview.setText("0");
		}
	}

	/**
	 * Schedules banner auto-advance on a daemon Timer: the first tick comes after 3000 ms, then
	 * one every 4000 ms. A tick does nothing while the side pane is open and otherwise posts to
	 * timerHandler, so the page change happens on the UI thread.
	 */
	private void initTimer() {
		timer = new Timer(true);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (dl.isOpen()) {
					
				} else {
					timerHandler.post(new Runnable() {
						@Override
						public void run() {
							// index wraps: with 3 banners, index 2 fails 2 + 1 < 3 and resets to
							// 0; with no banners index stays 0.
							if (index + 1 < imagePagerAdapter.getCount()) {
								index++;
							} else {
								index = 0;
							}
							viewPager.setCurrentItem(index);
						}
					});
				}
			}
		};
		timer.schedule(timerTask, 3000, 4000);
	}
	
	//显示更多的POPUPWINDOW
	public void onMorePopupClick(View view){
		if(morePopupWindow==null){
			View contentView = getLayoutInflater().inflate(R.layout.more_dialog_popup, null,false);
			morePopupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			morePopupWindow.setContentView(contentView);
			ListView listView = (ListView) contentView.findViewById(R.id.menu_more_listview);
			listView.setAdapter(menuMoreListViewAdapter);
			morePopupWindow.setFocusable(true);
			morePopupWindow.setTouchable(true);
			morePopupWindow.setOutsideTouchable(true);
			ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			morePopupWindow.setBackgroundDrawable(colorDrawable);
			
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
					// Share: logged-in users get share_content_login formatted with the saved
					// user's invite code, others a plain text and a toast hint. The same string
					// fills title and text, and the one URL built from the invite code fills url,
					// titleUrl and siteUrl.
					if(pos == 0){//分享给好友
							String content ;
							if(!Constant.isLogin(context)){
								ToastUtil.getInstance(context).showToast("登录之后分享有积分奖励哦！");
								content = getResources().getString(R.string.share_content_not_login);;
							}else{
								content = String.format(getResources().getString(R.string.share_content_login), Constant.getUserEntity(context).invitecode);
							}
							shareVo = new ShareVo();
							String url = API.BONUS_SERVER_IP+"bonus/download/code/"+Constant.getUserEntity(context).invitecode;
							shareVo.setSite("滑客");
							shareVo.setImagePath(shareImagePath);
							shareVo.setSiteUrl(url);
							shareVo.setUrl(url);
							shareVo.setText(content);
							shareVo.setTitle(content);
							shareVo.setTitleUrl(url);
							shareClick(view);
					}
					if(pos == 1){//扫一扫
						Intent intent = new Intent(context,CaptureActivity.class);
						startActivity(intent);
					}
					if(pos==2){//设置
						settingClick(view);
					}
					
					// Every row dismisses the popup after its action.
					morePopupWindow.dismiss();
				}
			});
			contentView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					morePopupWindow.dismiss();
					return false;
				}
			});
			contentView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					morePopupWindow.dismiss();
				}
			});
		}
		if(morePopupWindow.isShowing()){
			morePopupWindow.dismiss();
		}else{
			morePopupWindow.showAsDropDown(view,0, 15);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mLocationClient.startLocation();
		getDailyMessage();
		bonusCountRequest();
		if(Constant.isLogin(context)){
			cashAccountRequest();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Opens the more popup when the side pane is closed; returning false keeps the platform
		// options menu from being shown.
		if (!dl.isOpen()) {
			onMorePopupClick(iv_more);
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Stops the banner timer so no more ticks post to this activity's views.
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void startTimer() {
		if (timer != null && timerTask != null) {
			timer.cancel();
			timer = null;
		}
		initTimer();
	}

	@Override
	public void cancleTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Opens the bonus center for a logged-in user, otherwise the sign-in screen with that class as
	 * returnActivity. The public click handlers below take a View so layout onClick attributes can
	 * call them, and most follow the same login check.
	 */
	public void bonusAccoutClick(View v) {
		if(Constant.isLogin(this)){
			startActivity(new Intent(this, AccountBonusCenterActivity.class));
		}else{
			Intent intent = new Intent(this, SignInActivity.class);
			intent.putExtra("returnActivity", AccountBonusCenterActivity.class.getName());
			startActivity(intent);
		}
	}
	
	public void earnRecordsClick(View view) {
		if(Constant.isLogin(this)){
			startActivity(new Intent(this, UserProfitsActivity.class));
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}else{
			Intent intent = new Intent(this, SignInActivity.class);
			intent.putExtra("returnActivity", UserProfitsActivity.class.getName());
			startActivity(intent);
		}
	}

	public void myWallpaperClick(View view) {
		if(Constant.isLogin(this)){
			startActivity(new Intent(this, WallpaperSettingActivity.class));
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}else{
			Intent intent = new Intent(this, SignInActivity.class);
			intent.putExtra("returnActivity", WallpaperSettingActivity.class.getName());
			startActivity(intent);
		}
	}

	/**
	 * Opens the same ProfileInvitationActivity as exchangeGoodsClick, with the login check written
	 * the other way round.
	 */
	public void earnIntegralClick(View v) {
		if(!Constant.isLogin(this)){
			Intent intent = new Intent(this, SignInActivity.class);
			intent.putExtra("returnActivity", ProfileInvitationActivity.class.getName());
			startActivity(intent);
		}else{
			startActivity(new Intent(this, ProfileInvitationActivity.class));
		}
	}

	public void exchangeGoodsClick(View v) {
		if(Constant.isLogin(this)){
			startActivity(new Intent(this, ProfileInvitationActivity.class));
		}else{
			Intent intent = new Intent(this, SignInActivity.class);
			intent.putExtra("returnActivity", ProfileInvitationActivity.class.getName());
			startActivity(intent);
		}
	}

	public void auctionGoodsClick(View v) {
		startActivity(new Intent(this, AuctionActivity.class));
	}

	public void rankClick(View v) {
		if(Constant.isLogin(this)){
			startActivity(new Intent(this, NewRankActivity.class));
		}else{
			Intent intent = new Intent(this, SignInActivity.class);
			intent.putExtra("returnActivity", NewRankActivity.class.getName());
			startActivity(intent);
		}
	}
	
	public void doTaskClick(View v){
		if(Constant.isLogin(this)){
			// Passes the latest signCount from getDailyMessage; the logged-out branch opens
			// sign-in without a returnActivity extra.
			Intent intent = new Intent(this, DailySignActivity.class);
			intent.putExtra("signCount", signCount);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, SignInActivity.class);
			startActivity(intent);
		}
	}
	
	public void eNewsClick(View v){
		if(Constant.isLogin(this)){
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "一句话新闻");
			intent.putExtra("url", "http://news.example/index.php");
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, SignInActivity.class);
			intent.putExtra("returnActivity", WebActivity.class.getName());
			startActivity(intent);
		}
	}
	
	public void invationFansClick(View v){
		if(Constant.isLogin(this)){
			startActivity(new Intent(this, CodeCardActivity.class));
		}else{
			Intent intent = new Intent(this, SignInActivity.class);
			intent.putExtra("returnActivity", CodeCardActivity.class.getName());
			startActivity(intent);
		}
	}

	public void settingClick(View v) {
		startActivity(new Intent(this, OtherSettingsActivity.class));
	}

	/**
	 * 关于滑客
	 * 
	 * @param v
	 */
	public void aboutHuakeClick(View v) {
		Intent intent = new Intent(this, WebNoTitleActivity.class);
		intent.putExtra("url", "http://www.site.example/fuma.php?fm=about/index/index");
		startActivity(intent);
	}

	public void goodsMallClick(View v) {
		startActivity(new Intent(this, NewGoodsMallActivity.class));
	}
	
	public void grabRedEnvelopeClick(View v){
		startActivity(new Intent(this, BonusActivity.class));
	}

	public void accountDetailClick(View v) {
		if (Constant.isLogin(context)) {
			Intent intent = new Intent(SlideMenuActivity.this,
					NewProfileDetailActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(SlideMenuActivity.this,
					SignInActivity.class);
			intent.putExtra("returnActivity", NewProfileDetailActivity.class.getName());
			startActivity(intent);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		userInfoData();
		if (Constant.isLogin(this)) {
			scoreDetailRequest();
			profileDetailRequest();
		}
	}
	
	/**
	 * Posts uid and token for the account score; on success stores vo.score through ProfileUtil
	 * and redraws with userInfoData. Parse errors and failures are ignored, leaving the last saved
	 * values on screen.
	 */
	private void scoreDetailRequest(){
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("tk", ProfileUtil.getTokenData(this).token_code);
		client.post(API.SERVER_IP+API.SCORE_DETAIL_URL, params ,  new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try{
					AccountResponse vo = (AccountResponse)JsonUtil.jsonToBean(response, AccountResponse.class);
					if(vo.success){
						ProfileUtil.saveAccountVo(SlideMenuActivity.this, vo.score);
						userInfoData();
					}
				}catch(Exception e){
					
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * Code 200 with success stores the returned user and redraws; code 1001 logs the user out,
	 * opens sign-in with this activity as returnActivity and shows an expired-login toast. Other
	 * codes change nothing.
	 */
	private void profileDetailRequest(){
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(this).token_code);
		params.put("uid", Constant.getUserEntity(this).id);
		client.post(API.SERVER_IP+API.PROFILE_GET_URL, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try{
					NewProfileNormalActivity.ProfileDetailResponse detailResponse =  (NewProfileNormalActivity.ProfileDetailResponse )JsonUtil.jsonToBean(arg2, NewProfileNormalActivity.ProfileDetailResponse.class);
					if(detailResponse.code==200&&detailResponse.success){
						Constant.setUserEntity(context, detailResponse.information);
						userInfoData();
					}	
					if(detailResponse.code==1001){
						//login failure
						Constant.logout(context);
						Intent intent = new Intent(SlideMenuActivity.this, SignInActivity.class);
						intent.putExtra("returnActivity", SlideMenuActivity.class.getName());
						startActivity(intent);
						ToastUtil.getInstance(context).showToast("登录已失效,请重新登录");
					}
				}catch(Exception e){}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * Refreshes the banner cache: seat tp 3 is requested, every cached type "3" row is deleted,
	 * each returned ad is written as a CacheVo with its link in website and skip flag in isclick,
	 * and the banner is then reloaded from the database. New rows start with view_times 1.
	 */
	private void bannerAdvertRequest(){
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(this).token_code);
		params.put("uid",  Constant.getUserEntity(this).id);
		params.put("tp", 3);
		client.post(API.SERVER_IP+API.ADVERT_AREA_URL, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				LogUtil.d("test", "banner response:"+arg2);
				try{
					AdvertSeatResponseVo seatResponseVo = (AdvertSeatResponseVo)JsonUtil.jsonToBean(arg2, AdvertSeatResponseVo.class);
					if(seatResponseVo.success){
						List<AdvertSeatVo> ad_list = seatResponseVo.ad_list;
						
						Sql delSql = SqlFactory.delete(CacheVo.class).where("type", "=", "3");
						dbExecutor.execute(delSql);
						
						for(int i=0;i<ad_list.size();i++){
							CacheVo temp = new CacheVo();
							temp.title = ad_list.get(i).ad_title;
							temp.img_url = ad_list.get(i).ad_images;
							temp.type = "3";
							temp.id=ad_list.get(i).id;
							temp.view_times = 1;
							temp.isclick=ad_list.get(i).ad_isskip;
							temp.website = ad_list.get(i).ad_link;
							temp.date = System.currentTimeMillis();


							// Because all type 3 rows were deleted above, this lookup finds a row
							// only when the same id appeared earlier in this response; that row is
							// updated instead of inserted again, keeping its view_times.
							Sql sql = SqlFactory.find(CacheVo.class).where("id", "=", temp.id).and("type", "=", "3");
							CacheVo queryCacheVo = (CacheVo) dbExecutor.executeQueryGetFirstEntry(sql);
							if(queryCacheVo!=null){
								temp.view_times = queryCacheVo.view_times;
								Sql updateSql = SqlFactory.update(CacheVo.class, new String[]{"view_times","website","title","img_url"},new Object[]{temp.view_times,temp.website,temp.title,temp.img_url}).where("id", "=", queryCacheVo.id);
								boolean updated = SlideMenuActivity.this.dbExecutor.execute(updateSql);
								LogUtil.d("test", "更新后的数据:"+updated+"----"+queryCacheVo.toString());
							}else{
								boolean insert = dbExecutor.insert(temp);
								LogUtil.d("test", "insert:"+insert);
							}
						}
						// Reloading from the database rather than from ad_list keeps the banner
						// showing exactly what is cached.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								loadCacheBanner();
							}
						});
					}
				}catch(Exception e){
					
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * Fetches seat tp 7 and uses only its first ad: bottom_view is shown when the list is
	 * non-empty and hidden on an unsuccessful or empty reply. Once the image loads into
	 * adv_bottom_imageview, the same bitmap is also shown full-width in view_detail_imgview.
	 */
	private void bannerBottomAdvertRequest(){
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(this).token_code);
		params.put("uid",  Constant.getUserEntity(this).id);
		params.put("tp", 7);
		client.post(API.SERVER_IP+API.ADVERT_AREA_URL, params,new TextHttpResponseHandler() {
			
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				LogUtil.e("test", "banner bottom response:"+arg2);
				try{
					bottomSeatResponseVo = (AdvertSeatResponseVo)JsonUtil.jsonToBean(arg2, AdvertSeatResponseVo.class);
					if(bottomSeatResponseVo.success){
						if(bottomSeatResponseVo.ad_list.size()>0){
							bottom_view.setVisibility(View.VISIBLE);
							
							final List<AdvertSeatVo> ad_list = bottomSeatResponseVo.ad_list;

							ImageLoader.getInstance().displayImage(ad_list.get(0).ad_images, adv_bottom_imageview, imageOptions,new ImageLoadingListener() {
				    			
				                @Override
				                public void onLoadingStarted(String imageUri, View view) {
				                }
				 
				                @Override
				                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				                }
				 
				                @Override
				                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				                	view_detail_imgview.setVisibility(View.VISIBLE);
				                	int bwidth = bitmap.getWidth();
									int bHeight = bitmap.getHeight();
									int width = Utils.getScreenWidth(mContext);
									LogUtil.e("test", "width:"+width);
									LogUtil.e("test", "bwidth:"+bwidth);
									LogUtil.e("test", "bHeight:"+bHeight);
									// Height keeps the bitmap's aspect ratio at screen width:
									// screen 1080 and bitmap 720 x 240 give 1080 * 240 / 720 =
									// 360. Multiplying before dividing keeps integer math from
									// losing precision.
									int height = width*bHeight/bwidth;
				                	RelativeLayout.LayoutParams para=new RelativeLayout.LayoutParams(width,height);
				                	view_detail_imgview.setImageBitmap(bitmap);
				                	// An empty ad_link leaves the image unclickable; any other
				                	// link also shows the detail text and makes the image
				                	// clickable.
				                	view_detail_imgview.setLayoutParams(para);
				                	//判断点击是否跳转
				                	if(!ad_list.get(0).ad_link.equals("")){
				                		view_detail_textview.setVisibility(View.VISIBLE);
					                	view_detail_imgview.setClickable(true);
				                		
				                	}else{
				                		view_detail_imgview.setClickable(false);
				                	}
				                }
				 
				                @Override
				                public void onLoadingCancelled(String imageUri, View view) {
				                }
				 
				            });
							
							
						}else{
							bottom_view.setVisibility(View.GONE);
						}
					}else{
						bottom_view.setVisibility(View.GONE);
					}
				}catch(Exception e){}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * Opens the first bottom ad in WebActivity only when its ad_isskip is "1"; before any reply,
	 * or with an empty list, it does nothing.
	 */
	public void advertBottomClick(View v){
		if(bottomSeatResponseVo!=null&&bottomSeatResponseVo.ad_list.size()>0&&bottomSeatResponseVo.ad_list.get(0).ad_isskip.equals("1")){
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", bottomSeatResponseVo.ad_list.get(0).ad_title);
			intent.putExtra("url", bottomSeatResponseVo.ad_list.get(0).ad_link);
			startActivity(intent);
		}
	}
	
	/**
	 * Reads every cached type "3" row and hands the list to the banner adapter; used at start-up,
	 * after a banner refresh and after withdrawn ads are removed.
	 */
	private void loadCacheBanner(){
		Sql querySql = SqlFactory.find(CacheVo.class).where("type", "=", "3");
		List<CacheVo> cacheVos = dbExecutor.executeQuery(querySql);
		imagePagerAdapter.setAd_list(cacheVos);
		imagePagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Refreshes hot products: cached type "5" rows are deleted, each product is stored as a
	 * CacheVo, then products is rebuilt from the database and the grid redrawn. CacheVo fields are
	 * reused for product data: cash holds product_cash, view_times product_count, isclick
	 * product_purchase and website product_score.
	 */
	private void productlistRequest(){
		RequestParams params = new RequestParams();
		client.post(API.SERVER_IP+API.PRODUCT_HOT_LIST_URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					NewGoodsMallActivity.ProductResposne productResposne = (NewGoodsMallActivity.ProductResposne) JsonUtil.jsonToBean(arg2, NewGoodsMallActivity.ProductResposne.class);
					if(productResposne.success){
						final List<ProductVo> productVos = productResposne.product;
						
						Sql delSql = SqlFactory.delete(CacheVo.class).where("type", "=", "5");
						dbExecutor.execute(delSql);
						for(int i=0;i<productVos.size();i++){
							final CacheVo temp = new CacheVo();
							temp.title = productVos.get(i).product_name;
							temp.img_url = productVos.get(i).product_content.cover;
							temp.type = "5";
							temp.cash = productVos.get(i).product_cash+"";
							temp.id = productVos.get(i).id;
							// product_count must be an integer string; a parse failure ends the
							// loop and is only logged by the catch below.
							temp.view_times=Integer.parseInt(productVos.get(i).product_count);
							temp.isclick=productVos.get(i).product_purchase;
							temp.website = productVos.get(i).product_score+"";
							temp.date = System.currentTimeMillis();
							Sql sql = SqlFactory.find(CacheVo.class).where("id", "=", temp.id).and("type", "=", "5");
							List<CacheVo> queryCacheVos = dbExecutor.executeQuery(sql);
							LogUtil.d("test", "querycache recommend product  size:"+queryCacheVos.size());
							// After the delete above, a match here only comes from a duplicate id
							// earlier in this response.
							if(queryCacheVos.size()>0){
								boolean updated = dbExecutor.updateOrInsertById(temp);
								LogUtil.d("test", "update product b :"+updated+"----"+temp.title);
							}else{
								boolean insert = dbExecutor.insert(temp);
								LogUtil.d("test", "insert product:"+insert);
							}
						}
						
						// products is cleared only after every row is written, so the grid keeps
						// its old items if anything above throws.
						products.clear();
						Sql sql = SqlFactory.find(CacheVo.class).where("type", "=", "5");
						List<CacheVo> queryCacheVos = dbExecutor.executeQuery(sql);
						for(CacheVo vo : queryCacheVos){
							ProductVo productVo = new ProductVo();
							productVo.id = vo.id;
							productVo.product_name = vo.title;
							// Values round-trip through strings: product_cash 9.5 is stored as
							// "9.5" and parsed back to 9.5f, and product_score 120 becomes "120"
							// and back to 120.
							productVo.product_cash = Float.parseFloat(vo.cash);
							productVo.product_score = Integer.parseInt(vo.website);
							productVo.product_count = vo.view_times+"";
                            productVo.product_purchase=vo.isclick;
							productVo.product_content.cover = vo.img_url;
							products.add(productVo);
						}
						
						recommendGridViewAdapter.setProducts(products);
						recommendGridViewAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					LogUtil.d("test", "product error:"+e.toString());
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * Same row-to-product conversion as at the end of productlistRequest, used at start-up before
	 * any network reply.
	 */
	private void loadProductCache(){
		products.clear();
		Sql sql = SqlFactory.find(CacheVo.class).where("type", "=", "5");
		List<CacheVo> cacheVos = dbExecutor.executeQuery(sql);
		for(CacheVo vo : cacheVos){
			ProductVo productVo = new ProductVo();
			productVo.id = vo.id;
			productVo.product_name = vo.title;
			productVo.product_score = Integer.parseInt(vo.website);
			productVo.product_cash = Float.parseFloat(vo.cash);
			productVo.product_count = vo.view_times+"";
			productVo.product_purchase=vo.isclick;
			productVo.product_content.cover = vo.img_url;
			products.add(productVo);
		}
		recommendGridViewAdapter.setProducts(products);
		recommendGridViewAdapter.notifyDataSetChanged();
	}
	
	public void moreGoodsClick(View v){
		Intent intent = new Intent(context,NewGoodsMallActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	/**
	 * Shows the one-key share sheet built from shareVo, with this activity as callback and the
	 * image URL from share_img_url; with no shareVo yet it does nothing.
	 */
	public void shareClick(View v){
		if(shareVo!=null){
			OnekeyShare oks = new OnekeyShare();
			oks.setImageUrl(getResources().getString(R.string.share_img_url));
			oks.setTitle(shareVo.getTitle());
			oks.setTitleUrl(shareVo.getTitleUrl());
			oks.setText(shareVo.getText());
			oks.setImagePath(shareVo.getImagePath());
			oks.setUrl(shareVo.getUrl());
			oks.setComment(shareVo.getComment());
			oks.setSite(shareVo.getSite());
			oks.setSiteUrl(shareVo.getSiteUrl());
			oks.setCallback(this);
			oks.show(this);
		}
	}

	@Override
	public void onCancel(Platform platform, int arg1) {
		ToastUtil.getInstance(this).showToast("取消分享");
	}

	/**
	 * Only platforms whose id is 3 or higher earn the share score, and only for a logged-in user.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		ToastUtil.getInstance(this).showToast("分享成功");
		if (platform.getId() >= 3) {
			if (Constant.isLogin(context)) {
				scoreOptionRequest(1003);
			}
		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		ToastUtil.getInstance(this).showToast("分享失败");
	}
	
	/**
	 * Reports a score action of the given type for the user; for type 1003 a successful reply
	 * shows the awarded score in a toast.
	 */
	private void scoreOptionRequest(final int type){
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("type", type);
		params.put("tk", ProfileUtil.getTokenData(this).token_code);
		client.post(API.SERVER_IP+API.SCORE_OPTION_URL, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				LogUtil.d("test", "opt response:"+arg2);
				try{
				NewAdvertDetailActivity.OptionVo optionVo = (NewAdvertDetailActivity.OptionVo)JsonUtil.jsonToBean(arg2, NewAdvertDetailActivity.OptionVo.class);
				if(optionVo.success&&type==1003){
					ToastUtil.getInstance(SlideMenuActivity.this).showToast("分享成功,奖励"+optionVo.score+"积分");
				}
				}catch(Exception e){}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}

	/**
	 * Banner click from the pager adapter; pos indexes the adapter's current list. Only rows whose
	 * isclick is "1" open their website in WebActivity.
	 */
	@Override
	public void advdertClick(int pos) {
		LogUtil.d("test", "banner :"+imagePagerAdapter.getAd_list().get(pos).isclick);
		if(imagePagerAdapter.getAd_list().get(pos).isclick.equals("1")){
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", imagePagerAdapter.getAd_list().get(pos).website);
			startActivity(intent);
		}
	}
	
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Current banner page, advanced by each timer tick on the UI thread.
	 */
	int index = 0;
	@Override
	protected void onPause() {
		super.onPause();
		for(Bitmap bitmap :bitmaps){
			if(bitmap!=null){
				bitmap.recycle();
				LogUtil.d("test", "bitmap recycle...");
			}
		}
		// Location stops while the screen is hidden; onResume starts it again.
		stopLocation();
	}
	
	private void stopLocation(){
		mLocationClient.stopLocation();
	}
	
	private void loadImageOnWifi() {
		if (NetworkUtil.NETTYPE_WIFI == NetworkUtil
				.getNetworkType(SlideMenuActivity.this)) {
			for (int i = 0; i < advertTotalList.size(); i++) {
				Bitmap bitmap = this.mImageDownLoader
						.getBitmapCache(advertTotalList.get(i).ad_images);
				if (bitmap == null) {
					if (advertTotalList.size() > 0) {
						this.mImageDownLoader.downloadImage(
								advertTotalList.get(i).ad_images, 480, 800);
					}
				}
			}
		}
	}
	
	/**
	 * Filled by requestAdvertList; each successful reply appends its items.
	 */
	List<AdvertVo> advertTotalList = new ArrayList<AdvertVo>();
	
	/**
	 * Token and uid are sent only for a logged-in user; type 0 is always sent.
	 */
	private void requestAdvertList(){
		RequestParams params = new RequestParams();
		if(Constant.isLogin(context)){
			params.put("tk", ProfileUtil.getTokenData(context).token_code);
			params.put("uid", Constant.getUserEntity(context).id);
		}
		params.put("type", 0);
		client.post(API.SERVER_IP+API.ADV_LIST_URL, params,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					AdvertListActivity.AdvertResponseVo vo = (AdvertListActivity.AdvertResponseVo)JsonUtil.jsonToBean(arg2, AdvertListActivity.AdvertResponseVo.class);
					if(vo.success){
						advertTotalList.addAll(vo.items);
						LogUtil.d("test", "图片wifi自动下载...");
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * Handles ads withdrawn from banner seat tp 3: each id in the reply has its cached type "3"
	 * row deleted, and the banner is reloaded if the reply listed any.
	 */
	private void advertDownRequest(){
		RequestParams params = new RequestParams();
		params.put("tp", 3);
		client.post(API.SERVER_IP+API.DOWN_ADV_URL, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				LogUtil.d("test", "down adv rsponse:"+arg2);
				try{
					AdvertSeatResponseVo seatResponseVo = (AdvertSeatResponseVo)JsonUtil.jsonToBean(arg2, AdvertSeatResponseVo.class);
					if(seatResponseVo.success){
						List<AdvertSeatVo> ad_list = seatResponseVo.ad_list;
						for(int i=0;i<ad_list.size();i++){
							Sql delQuery = SqlFactory.delete(CacheVo.class).where("type", "=", "3").and("id", "=", ad_list.get(i).id);
							boolean delFlag = dbExecutor.execute(delQuery);
							LogUtil.d("test", "delFlag:"+delFlag);
						}
						if(ad_list.size()>0){
							loadCacheBanner();
						}
					}
				}catch(Exception e){}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * When the server answers success true, the daily sign dialog is created with the current
	 * signCount and shown, and it cannot be closed by touching outside. signCount stays 0 until a
	 * getDailyMessage reply arrives.
	 */
	private void requestCheckSign() {
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(context).token_code);
		params.put("uid", Constant.getUserEntity(context).id);

		client.post(API.SERVER_IP+API.TASK_DECIDE_URL, params, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						LogUtil.e("test", "check :" + arg2);
						try {
							status = (Boolean)JsonUtil.getJsonValue(arg2, "success");
							if(status){
								/*
								 * 创建签到Dialog
								 */
									nDialogSign = NDialogSign.createDialog(context, dialogListener);
									nDialogSign.signCount=signCount;
									nDialogSign.initViews();
									
									nDialogSign.setCanceledOnTouchOutside(false);
									nDialogSign.show();
							}
						} catch (Exception e) {

						}
					}
				});
	}
	
	/**
	 * Uses its own AsyncHttpClient, so the shared client's timeout does not apply. parseResponse
	 * returns null, so the typed result is unused and the raw string is parsed as UpdateVo
	 * instead.
	 */
	private void requestCheckUpdate(){
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(API.UPDATE_URL, params ,   new BaseJsonHttpResponseHandler<Object>() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, Object arg4) {
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, Object arg3) {
				try {
					UpdateVo checkVo = (UpdateVo)JsonUtil.jsonToBean(arg2, UpdateVo.class);
					// An update is offered only when the server version is greater than the
					// installed one from Utils.getVersionName; the saved file name embeds that
					// version.
					if(checkVo.version>com.android.fm.lock.util.Utils.getVersionName(context)){
						downloadUrl = checkVo.android;
						customDialog = CustomDialog.createDialog(context, SlideMenuActivity.this);
						customDialog.initViews();
						DownloadDialog.saveFileName = DownloadDialog.savePath+"huake"+checkVo.version+".apk";
						customDialog.setCustomTipTitle("发现新版本"+checkVo.version);
						customDialog.setCustomTitle(checkVo.content);
						customDialog.setButtonText("立即更新", "取消");
						// An important update only disables closing by outside touch; both buttons
						// are still set.
						if(checkVo.important){
							customDialog.setCanceledOnTouchOutside(false);
						}
						customDialog.show();
					}
				} catch (Exception e) {
				}
			}
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return null;
			}
		});
	}

	/**
	 * Success flag from the last requestCheckSign reply.
	 */
	boolean status;
	/**
	 * Submit in the sign dialog opens ShakeActivity with the current signCount and then cancels
	 * the dialog.
	 */
	NDialogSign.NNewCustomDialogListener dialogListener = new NDialogSign.NNewCustomDialogListener() {

		@Override
		public void OnNSubmitClick() {
			Intent intent = new Intent(context, ShakeActivity.class);
			intent.putExtra("signCount", signCount);
			startActivity(intent);
			nDialogSign.cancel();
		}

	};
	
	NDialogSign nDialogSign;
	protected CustomDialog customDialog;
	String downloadUrl;
	
	@Override
	public void OnSubmitClick() {
		showDownloadDialog();
	}
	
	/**
	 * apkUrl must be set before registerComponent, show and downloadApk, which download the URL
	 * from the last update check.
	 */
	private void showDownloadDialog(){
		downloadDialog = DownloadDialog.createDialog(this, this);
		downloadDialog.apkUrl = downloadUrl;
		downloadDialog.registerComponent();
		downloadDialog.show();
		downloadDialog.downloadApk();
	}

	@Override
	public void OnCancleClick() {}
	
	/**
	 * Set by cacheHandler to record whether the last size check crossed the limit.
	 */
	boolean needClear = false;

	/**
	 * Receives the total cache size in bytes from checkCacheData. At 100 MiB or more it starts
	 * clearRunnable on a new thread: 157286400 / 1048576 = 150 triggers clearing, while 104857599
	 * bytes divides to 99 and does not. A count of 0 leaves needClear unchanged.
	 */
	Handler cacheHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long count = msg.getData().getLong("count");
			if (count > 0) {
				if (count / (1024 * 1024) >= 100) {
					needClear = true;
					new Thread(clearRunnable).start();
				} else {
					needClear = false;
				}
			}
			Log.d("test", "file count:" + count);
		}
	};

	/**
	 * Sums the image loader's disk cache and the lock_cache and temp directories off the main
	 * thread and posts the byte total to cacheHandler. Any exception is printed and then no
	 * message is sent.
	 */
	private void checkCacheData() {
		new Thread() {
			@Override
			public void run() {
				try {
					LogUtil.d("test", "file path:"
							+ ImageLoader.getInstance().getDiskCache()
									.getDirectory());
					LogUtil.d("test", "lock file path:"
							+ ImageLoaderUtils.createFileDir(
									SlideMenuActivity.this, "huake/lock_cache"));
					long count = getFileSize(ImageLoader.getInstance()
							.getDiskCache().getDirectory());
					count += getFileSize(ImageLoaderUtils.createFileDir(
							SlideMenuActivity.this, "huake/lock_cache"));
					count += getFileSize(ImageLoaderUtils.createFileDir(
							SlideMenuActivity.this, "huake/temp"));

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putLong("count", count);
					message.setData(bundle);

					cacheHandler.sendMessage(message);

					LogUtil.d("test", "cache count:" + count);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public long getCacheFileCount(File f) {
		long size = 0;
		File flist[] = f.listFiles();
		size = flist.length;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getCacheFileCount(flist[i]);
				size--;
			}
		}
		return size;
	}

	/**
	 * Recursively adds the lengths of all files below f; directories count only through their
	 * contents. listFiles must return an array, so f has to be a listable directory or the call
	 * throws, which checkCacheData catches.
	 */
	public long getFileSize(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	public String FormatFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	/**
	 * Runs on a background thread: clears the remembered business account in ProfileUtil, the
	 * image loader's disk cache and the two app cache directories.
	 */
	Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			ProfileUtil.clearRemeberBusinessAccount(context);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.clearDiskCache();
			ImageLoaderUtils.delFile(
					ImageLoaderUtils.createFileDir(context, "huake/lock_cache"), false);
			ImageLoaderUtils.delFile(
					ImageLoaderUtils.createFileDir(context, "huake/temp"), false);
		}
	};
	
	/**
	 * Unlike the other handlers, the sign-in screen is started for result here, with request code
	 * 2.
	 */
	public void matchContactClick(View v){
		if(Constant.isLogin(this)){
			startActivity(new Intent(this, ContactsActivity.class));
		}else{
			Intent intent = new Intent(this, SignInActivity.class);
			intent.putExtra("returnActivity", ContactsActivity.class.getName());
			startActivityForResult(intent, 2);
		}
	}
	  
    public String toHexString(String s){
		String str = "";  
	    for (int i=0;i<s.length();i++){  
	        int ch = (int)s.charAt(i);  
	        String s4 = Integer.toHexString(ch);  
	        str = str + s4;  
	    }  
	    return str;
	}  
    
    private void testApiRequest(){
    	RequestParams params = new RequestParams();
    	AsyncHttpClient client = new AsyncHttpClient();
    	try {
			String data = URLEncoder.encode(Rsa.encryptByPublic("helloworld"),"UTF-8");
			LogUtil.d("test", "ENCODE:"+data);
			data = URLDecoder.decode(data,"UTF-8");
			LogUtil.d("test","DECODE:"+data);
			params.put("data", data);
		} catch (Exception e1) {
		}
		client.get("http://203.0.113.10/api/index.php?fm=android/encryption/index", params , new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				LogUtil.d("test", "data:"+arg2);
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
    }
    
    int signCount;
    
    /**
     * Fetches the user's sign info and keeps sign_count in signCount, which doTaskClick and the
     * sign dialogs pass on; a failed parse leaves the previous value.
     */
    public void getDailyMessage() {
        final RequestParams params = new RequestParams();
        params.put("tk", ProfileUtil.getTokenData(context).token_code);
        params.put("uid", Constant.getUserEntity(context).id);
        client.post(API.SERVER_IP + "android/task/sign", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    LogUtil.e("test", "" + SlideMenuActivity.class.getName() + "－－－:" + arg2);
                    GetQianDaoMessageVo qianDaoMessage = (GetQianDaoMessageVo) JsonUtil.jsonToBean(arg2, GetQianDaoMessageVo.class);
                    signCount = qianDaoMessage.sign_count;

                } catch (Exception e) {

                }
            }
            
        });

    }
    
    @Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				//可在其中解析amapLocation获取相应内容。
				FMApplication.getInstance().mBdLocation= amapLocation;;
				LogUtil.e("test", "自动定位成功"+amapLocation.toString());
			}else {
				//定位失败
				LogUtil.e("test","location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
			}
		}
	}
    
    /**
     * Asks the bonus server for red-envelope statistics; logged-in users add uid and unreceived=1.
     * allcount 0 or less hides the badge, and a positive count shows it, so 4 shows "4".
     */
    private void bonusCountRequest() {
        RequestParams params = new RequestParams();
        params.put("sortby", "desc");
        params.put("statistics", "1");
        params.put("status", "1");
        if (Constant.isLogin(context)) {
            params.put("uid", Constant.getUserEntity(context).id);
            params.put("unreceived", 1);
        }

        client.get(context, API.BONUS_SERVER_IP + "api/bonus/list", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                LogUtil.e("test", "----bonus list" + arg2.toString());

                try {
                    BonusResponse bonusResponse = (BonusResponse) JsonUtil.jsonToBean(arg2, BonusResponse.class);
                    if (bonusResponse.allcount <= 0) {
                        bonus_count_textview.setVisibility(View.GONE);
                    } else {
                        bonus_count_textview.setVisibility(View.VISIBLE);
                        bonus_count_textview.setText("" + bonusResponse.allcount);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }

        });
    }

    /* remeber exit time */
    private long mExitTime;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open side pane; otherwise two presses within 2000 ms exit. A press
        // at time t shows the toast and stores t, a second at t + 1500 ms finishes the activity,
        // and one at t + 2500 ms only shows the toast again. Other keys get default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (dl != null && dl.isOpen()) {
                dl.closePane();
                return false;
            }
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtil.getInstance(context).showToast("再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Fetches the cash account; on success caches data in shared preferences under cash/cashKey
     * and shows amount in total_score_textview and bonus in bonus_cash_textview, each through
     * getValueTwoPoint. A null amount or bonus counts as 0.0.
     */
    private void cashAccountRequest(){
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("token", ProfileUtil.getTokenData(this).token_code);
		client.post(API.BONUS_SERVER_IP+"api/user/cash", params , new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				LogUtil.e("test", "cash account:"+arg2);
				try{
				responseCashVo = (CashResponseVo)JsonUtil.jsonToBean(arg2, CashResponseVo.class);
				if(responseCashVo.success){
					SharedPreferencesUtil.saveObjectToShare(context, "cash", "cashKey", responseCashVo.data);
					total_score_textview.setText(com.android.fm.lock.util.Utils.getValueTwoPoint(Double.parseDouble(responseCashVo.data.amount!=null?responseCashVo.data.amount:"0.0"))+"");
					bonus_cash_textview.setText(com.android.fm.lock.util.Utils.getValueTwoPoint(Double.parseDouble(responseCashVo.data.bonus!=null?responseCashVo.data.bonus:"0.0"))+"");
				}
				}catch(Exception e){}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}
    
    /**
     * Last parsed cash reply.
     */
    CashResponseVo responseCashVo;
}
