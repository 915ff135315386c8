/*
 * Shows one auction's product, countdown and bidder list, and lets a logged-in user place a bid.
 * Starting data comes from the Intent as an AuctionVo or an AuctionRecordVo. Each successful
 * detail response replaces auctionVo and re-renders both the product and the time state. Two
 * background timers post to main-thread handlers: one adds a second to auctionVo.system_time and
 * reruns initTimeData, and the other re-fetches the detail and the participant list every 5
 * seconds. onDestroy cancels the timers and any pending HTTP requests.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.AdvertDetailViewPagerAdapter;
import com.android.fm.lock.adapter.AdvertViewPagerAdatper;
import com.android.fm.lock.adapter.AttendAuctionListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.DateUtil;
import com.android.fm.lock.util.ImageDownLoader;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.NetworkUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.TimeUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AddressVo;
import com.android.fm.lock.vo.AuctionOptionVo;
import com.android.fm.lock.vo.AuctionOptionsResponseVo;
import com.android.fm.lock.vo.AuctionRecordVo;
import com.android.fm.lock.vo.AuctionVo;
import com.android.fm.lock.vo.ProductVo;
import com.android.fm.lock.widgets.CirclePageIndicator;
import com.android.fm.lock.widgets.MyListView;
import com.android.fm.lock.widgets.MyScrollView;
import com.android.fm.lock.widgets.NDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Implements AdvertClickCallback so the image pager adapter can report taps to advdertClick.
 */
public class NewAuctionDetailActivity extends NewBaseActivity  implements AdvertViewPagerAdatper.AdvertClickCallback{
	
	ViewPager viewPager;
	CirclePageIndicator circlePageIndicator;
	
	TextView
		advert_description_textview_short,
		/*拍卖产品描述**/
		advert_description_textview_long,
		auction_protocol_textview_short,
		/*规则短**/
		auction_protocol_textview_long,
		/*规则长*/
		product_name_textview,
		/*产品名称*/
		auction_end_textview,
		/*拍卖结束时间*/
		product_value_textview,
		/*原价*/
		time_textview,
		product_provider_textview,
		/*商家*/
		earn_textview,
		/*领奖*/
		owner_textview,
		auction_score_base_textview,
		/*1次价格*/
		auction_score_twice_textview,
		/*2次价格*/
		auction_amount_textview									/*已参与**/;

	View 
		auction_main_view,												/*出价**/
		auction_view,													/*出价的显示状态**/
		advert_earn_view;												/*领奖**/
	
	ImageView
		status_imageview;												/*状态图**/
	ImageView 
		auction_imageview,
		advert_auction_imageview,
		showPicture;
	
	TextView expand_textview,
	/*展开全部**/
		expand_protocol_textview											/*展开规则全部**/;

	ImageDownLoader mImageDownLoader;
	
	MyListView attend_listview;
	Animation animation, endTimeAnimation;
	
	/**
	 * Seconds left until auction_end, recomputed on each initTimeData pass inside the bidding
	 * window and sent to newHandler as arg1.
	 */
	int endSecond;
	/**
	 * Guards timer.schedule(task, ...) so it runs at most once, because java.util.Timer throws
	 * IllegalStateException when the same TimerTask is scheduled twice.
	 */
	boolean tickerStarted;
	
	MyScrollView scrollview;

	/**
	 * Overrides dispatchMessage, so every message shows the countdown frame. The frame is the
	 * drawable named "pic_" plus the endSecond carried in arg1, so endSecond 5 looks up pic_5. getIdentifier returns 0
	 * when no such drawable exists.
	 */
	Handler newHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
        	int resid = getResources().getIdentifier("pic_"+msg.arg1, "drawable", getPackageName());
        	
        	LogUtil.d("test", "resid:"+resid);
           	
           	if(showPicture.getVisibility() == View.GONE){
           		showPicture.setVisibility(View.VISIBLE);
           	}
           	
        	showPicture.setImageResource(resid);
        	showPicture.setAnimation(endTimeAnimation);
        	endTimeAnimation.start();
        };
    };
    
	/**
	 * Stays null until the user taps the bid button; once it is set, initProductDetailData stops
	 * rewriting the leader and winner text.
	 */
	Long clickTime;
    /**
     * Records which of the short or long description views is showing, so expandAllView knows
     * which way to toggle.
     */
    boolean isExpand = false;
    boolean isProtocolExpand = false;
    
    Timer timer,checkTimer,advertImgTimer;
    
	AuctionVo auctionVo;
	AuctionRecordVo auctionRecordVo;

	ProductVo productVo = null;
	AddressVo addressVo = new AddressVo();

	NDialog nDialog;
	PopupWindow amountPopupWindow;

	AsyncHttpClient client;
	
	AdvertDetailViewPagerAdapter advertViewPagerAdatper;
	
	/**
	 * The same list instance is handed to auctionListViewAdapter and refilled in place by
	 * checkAuctionUsersStatus.
	 */
	List<AuctionOptionVo> auctionOptionVos = new ArrayList<AuctionOptionVo>();
	AttendAuctionListViewAdapter auctionListViewAdapter;
	
	/**
	 * Runs on the Timer's background thread, so refreshTimeTicker only changes a field and posts
	 * to handler; the views are updated on the UI thread.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			refreshTimeTicker();
		}
	};
	
	TimerTask checkTask = new TimerTask() {
		@Override
		public void run() {
			refreshCheckStatusTicker();
		}
	};
	
	/**
	 * Created on the main thread, so handleMessage runs there. The detail is re-fetched silently
	 * (isShow false) only for a logged-in user, while the participant list is refreshed in every
	 * case.
	 */
	Handler checkHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(Constant.isLogin(mActivity)){
				if(auctionVo != null){
					requestDetail(auctionVo.id, false);
				}else if(auctionRecordVo != null){
					requestDetail(auctionRecordVo.auction_aid, false);
				}
			}
			
			if(auctionVo != null){
				checkAuctionUsersStatus(auctionVo.id);
			}else if(auctionRecordVo != null){
				checkAuctionUsersStatus(auctionRecordVo.auction_aid);
			}
		}
	};
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			initTimeData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.n_activity_auction_detail);
		
		// The base class's requestByPost relies on connectionManager, and onDestroy cancels its
		// client's requests.
		connectionManager = ConnectionManager.getInstance(NewAuctionDetailActivity.this);
		
		mImageDownLoader = new ImageDownLoader(NewAuctionDetailActivity.this);
		
		client = new AsyncHttpClient();
		
		// Either extra may be absent; sendInitRequest prefers auctionRecordVo, and productVo stays
		// null until a detail response arrives when only a record was passed.
		auctionVo = (AuctionVo) this.getIntent().getSerializableExtra("auction");
		auctionRecordVo = (AuctionRecordVo) this.getIntent().getSerializableExtra("auctionRecord");
		
		if(auctionVo!= null){
			productVo = auctionVo.auction_product;
		}
		
		// Must be created before initViews, because initViews schedules checkTask on it right
		// away.
		checkTimer = new Timer(true);
		
		initBarViews();
		
		initViews();
		
		// Renders product data from the Intent right away, before the network detail comes back.
		if(productVo != null)
			initProductDetailData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("竞拍详情");
		scrollview = (MyScrollView) findViewById(R.id.scrollview);
		advert_auction_imageview = (ImageView)findViewById(R.id.advert_auction_imageview);
		auctionListViewAdapter = new AttendAuctionListViewAdapter(this);
		auctionListViewAdapter.setAuctionOptionVos(auctionOptionVos);
		attend_listview = (MyListView) findViewById(R.id.attend_listview);
		attend_listview.setAdapter(auctionListViewAdapter);
		auction_main_view = findViewById(R.id.auction_main_view);
		auction_view = findViewById(R.id.auction_view);
		auction_imageview = (ImageView) findViewById(R.id.auction_imageview);
		auction_score_base_textview = (TextView) findViewById(R.id.auction_score_base_textview);
		auction_score_twice_textview = (TextView) findViewById(R.id.auction_score_twice_textview);
		auction_amount_textview = (TextView) findViewById(R.id.auction_amount_textview);
		expand_textview = (TextView) findViewById(R.id.expand_textview);
		advert_description_textview_short = (TextView) findViewById(R.id.advert_description_textview_short);
		advert_description_textview_long = (TextView) findViewById(R.id.advert_description_textview_long);
		expand_protocol_textview = (TextView) findViewById(R.id.expand_protocol_textview);
		auction_protocol_textview_short = (TextView) findViewById(R.id.auction_protocol_textview_short);
		auction_protocol_textview_long = (TextView) findViewById(R.id.auction_protocol_textview_long);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		advertViewPagerAdatper = new AdvertDetailViewPagerAdapter(mActivity, this);
		viewPager.setAdapter(advertViewPagerAdatper);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.mIndicator);
		circlePageIndicator.setViewPager(viewPager);
		status_imageview = (ImageView) findViewById(R.id.status_imageview);
		
		product_name_textview = (TextView) findViewById(R.id.product_name_textview);
		auction_end_textview = (TextView) findViewById(R.id.auction_end_textview);
		product_value_textview = (TextView) findViewById(R.id.product_value_textview);
		time_textview = (TextView) findViewById(R.id.time_textview);
		owner_textview = (TextView) findViewById(R.id.owner_textview);
		product_provider_textview = (TextView) findViewById(R.id.product_provider_textview);
		advert_earn_view = findViewById(R.id.advert_earn_view);
		earn_textview = (TextView) findViewById(R.id.earn_textview);
		
		showPicture = (ImageView) findViewById(R.id.show_picture);
		
		// The first time-state pass uses the Intent data, so every view it touches must already be
		// looked up above.
		initTimeData();
		
		timer = new Timer(true);
		
		// Only status "3" or "4" starts the one-second clock here; for other statuses
		// onResponseSuccess may start it later.
		if((auctionVo!= null&&auctionVo.auction_status.equals("3")) 
				||(auctionVo != null&&auctionVo.auction_status.equals("4"))){
			timer.schedule(task, 0,1000);
			tickerStarted = true;
		}
			
		// A delay of 0 makes the first detail and participant check fire immediately, then every
		// 5000 ms.
		checkTimer.schedule(checkTask, 0, 5000);
	}

	private void refreshTimeTicker() {
		// The clock advances locally by one per tick instead of being re-read; each detail
		// response replaces auctionVo with a fresh server system_time.
		auctionVo.system_time = auctionVo.system_time + 1;			//拍卖系统每秒进行+1
		handler.sendEmptyMessage(0);
	}
	
	private void refreshCheckStatusTicker(){
		checkHandler.sendEmptyMessage(0);
	}
	
	private void initTimeData() {
		if(auctionVo!= null){
			// Before the start. With system_time 100 and auction_begin 160, the text reads
			// formatDuring(60000) before the start, and bidding is disabled.
			if(auctionVo.system_time < auctionVo.auction_begin){
				status_imageview.setVisibility(View.GONE);
				time_textview.setText(DateUtil.getStringDate(auctionVo.auction_begin)+"开始竞拍");
				earn_textview.setText(TimeUtil.formatDuring((auctionVo.auction_begin-auctionVo.system_time)*1000L) + "后开始竞拍");
				auction_view.setBackgroundResource(R.drawable.jp_icon_bg_green);
				advert_earn_view.setBackgroundResource(R.drawable.jp_bg_green);
				auction_main_view.setClickable(false);
				auction_main_view.setEnabled(false);
				earn_textview.setClickable(false);
			}

			// Ended branch. With auction_end 1000, auction_time 990 and system_time 1054, 1054 >
			// 1000 and 1054 - 990 = 64 > 63, so the auction shows as closed and the ticker is
			// cancelled.
			if(auctionVo.system_time > auctionVo.auction_end && auctionVo.system_time - auctionVo.auction_time > 63){
				status_imageview.setVisibility(View.VISIBLE);
				earn_textview.setText(DateUtil.getStringDate(auctionVo.auction_end)+"已结束");
				auction_view.setVisibility(View.GONE);
				advert_earn_view.setBackgroundResource(R.drawable.jp_bg_gray);
				auction_main_view.setClickable(false);
				auction_main_view.setEnabled(false);
				earn_textview.setClickable(false);
				if(timer != null)
					timer.cancel();
			}
			
			// The bidding window includes both auction_begin and auction_end.
			if(auctionVo.system_time >= auctionVo.auction_begin && auctionVo.system_time <= auctionVo.auction_end){
				
				auction_main_view.setEnabled(true);
				auction_main_view.setClickable(true);
				status_imageview.setVisibility(View.GONE);
				advert_earn_view.setClickable(true);
				auction_view.setVisibility(View.VISIBLE);
				earn_textview.setText(TimeUtil.formatDuring((auctionVo.auction_end-auctionVo.system_time)*1000L) + "后结束竞拍");
				auction_view.setBackgroundResource(R.drawable.jp_o_bg);
				advert_earn_view.setBackgroundResource(R.drawable.jp_bg_o);
				
				// With auction_end 1005 and system_time 1000, endSecond is 5, so newHandler shows
				// frame pic_5.
				endSecond =(int) (auctionVo.auction_end-auctionVo.system_time);
				
				LogUtil.d("test", "end time:"+endSecond);
				if(endSecond >= 0){
					// Under 10 seconds a countdown frame is shown on every tick. At 10 or more,
					// any frame shown earlier is hidden, and endTimeAnimation is non-null only
					// after the first showPictureAnimation call.
					if(endSecond < 10){
						showPictureAnimation();
					}else{
						if(endTimeAnimation != null){
							showPicture.setVisibility(View.GONE);
							endTimeAnimation.cancel();
						}
					}
					endSecond--;
				}
			}
		}
		
		// Runs after the time branches, so status "2" overrides their text and background with the
		// settlement message.
		if(auctionVo != null && auctionVo.auction_status.equals("2")){
			status_imageview.setVisibility(View.VISIBLE);
			earn_textview.setText(DateUtil.getStringDate(auctionVo.auction_end)+"竞拍已结束,正在结算...");
			auction_view.setVisibility(View.GONE);
			advert_earn_view.setBackgroundResource(R.drawable.jp_bg_gray);
			auction_main_view.setClickable(false);
		}
	}

	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		
		// When both extras are present the record wins and its auction_aid is used;
		// checkAuctionStatus is sent only for a logged-in user.
		if(auctionRecordVo != null){
			requestDetail(auctionRecordVo.auction_aid, true);
			if(Constant.isLogin(mActivity))
				checkAuctionStatus(auctionRecordVo.auction_paper);
		}else if(auctionVo != null){
			if(Constant.isLogin(mActivity))
				checkAuctionStatus(auctionVo.auction_paper);
			requestDetail(auctionVo.id, true);
		}
	}
	
	private void requestDetail(String aid, boolean isShow){
		RequestParams params = new RequestParams();
		params.put("aid", aid);
		// Response code 1 routes the result to the detail branch of onResponseSuccess.
		requestByPost(params, API.SERVER_IP + API.AUCTION_DETAIL_URL
				, isShow, 1);
	}
	

	@Override
	public void onResponseSuccess(String response, int responseCode) {
		super.onResponseSuccess(response, responseCode);
		if (responseCode == 1) {
			LogUtil.d("test", "response detail:" + response);
			try {
				// Any parse or null error falls into the empty catch, which leaves the previous
				// auctionVo and views unchanged.
				AuctionDetailResponse auctionDetailResponse = (AuctionDetailResponse) JsonUtil.jsonToBean(response, AuctionDetailResponse.class);
				if(auctionDetailResponse.success){
					auctionVo = auctionDetailResponse.auction;
					productVo = auctionVo.auction_product;
					initProductDetailData();
					
					initTimeData();
					
					// Lets a detail response start the clock when the Intent data did not, for
					// example when only a record was passed or the status has since changed to "3"
					// or "4".
					if(!tickerStarted && ((auctionVo!= null&&auctionVo.auction_status.equals("3")) 
							||(auctionVo != null&&auctionVo.auction_status.equals("4")))){
						timer.schedule(task, 0,1000);
						tickerStarted = true;
					}
				}
			} catch (Exception e) {
			}
		}
		
		if (responseCode == 2) {
			LogUtil.d("test", "response bind:" + response);
			try {
				// Response code 2 is the bid result: a fixed success toast, or the server's
				// message field on failure.
				boolean success = (Boolean) JsonUtil.getJsonValue(response,"success");
				if (success) {
					ToastUtil.getInstance(mActivity).showToast("竞拍成功");
				} else {
					String message = (String) JsonUtil.getJsonValue(response,"message");
					ToastUtil.getInstance(mActivity).showToast(message);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Expects auctionVo and productVo.product_content to be non-null, because both are
	 * dereferenced before any check.
	 */
	private void initProductDetailData(){
		if(productVo != null){
			
			if(productVo.product_content.explanation != null){
				advert_description_textview_short.setText(Html.fromHtml(productVo.product_content.explanation));
				advert_description_textview_long.setText(Html.fromHtml(productVo.product_content.explanation));
			}else{
				advert_description_textview_long.setText("");
				advert_description_textview_short.setText("");
			}
			
			/**竞拍最高信息**/
			if(auctionVo.auction_owner != null){
				// Leader and winner text is written only until the user has bid. The live-leader
				// text and the winner text use the same window and end tests as initTimeData, and
				// the nickname falls back to cellphone.
				if(clickTime == null){
					if(auctionVo.system_time >= auctionVo.auction_begin && auctionVo.system_time <= auctionVo.auction_end){
						owner_textview.setVisibility(View.VISIBLE);
						if(auctionVo.auction_owner.nickname != null){
							owner_textview.setText("当前拍价最高的是"+auctionVo.auction_owner.nickname+"，最高积分为"+auctionVo.auction_score+"积分");
						}else{
							owner_textview.setText("当前拍价最高的是"+auctionVo.auction_owner.cellphone+"，最高积分为"+auctionVo.auction_score+"积分");
						}
					}
					if(auctionVo.system_time > auctionVo.auction_end && auctionVo.system_time - auctionVo.auction_time > 63)
					{
						if(auctionVo.auction_owner.nickname != null){
							owner_textview.setText("恭喜"+auctionVo.auction_owner.nickname+"，以"+auctionVo.auction_score+"积分拍得此商品");
						}else{
							owner_textview.setText("恭喜"+auctionVo.auction_owner.cellphone+"，以"+auctionVo.auction_score+"积分拍得此商品");
						}
					}
				}
				
				// Status "2" replaces any leader or winner text with the settlement notice.
				if(auctionVo.auction_status.equals("2")){
					owner_textview.setText("竞拍结束，正在结算请稍后...");
				}
			}else{
				// With no owner, the sold-out text appears only once system_time is past
				// auction_end.
				if(auctionVo.system_time > auctionVo.auction_end)
					owner_textview.setText("抱歉，商品竞拍结束");
			}
			
			auction_score_base_textview.setText(auctionVo.auction_score_base);
			auction_score_twice_textview.setText(auctionVo.auction_score_twice);
			auction_end_textview.setText(DateUtil.getStringDateY(auctionVo.auction_end));
			product_name_textview.setText(productVo.product_name);
			product_value_textview.setText(productVo.product_value + "元");
			// OR-ing in STRIKE_THRU_TEXT_FLAG strikes through the original price and keeps the
			// view's other paint flags.
			product_value_textview.setPaintFlags(product_value_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			product_provider_textview.setText((productVo.product_provider.store_name != null ?productVo.product_provider.store_name:"" )); 
			
			// The cover alone is the fallback set; the product's images array replaces it when it
			// has at least one entry.
			String[] imgs = new String[]{productVo.product_content.cover};
			advertViewPagerAdatper.setImgs(imgs);
			if(productVo.product_content!= null && productVo.product_content.images.length > 0){
				advertViewPagerAdatper.setImgs(productVo.product_content.images);
			}else{
				advertViewPagerAdatper.setImgs(imgs);
			}
			advertViewPagerAdatper.notifyDataSetChanged();
			
			if(auctionVo != null && auctionVo.auction_adv!= null){
				// A cached advert bitmap is shown at once. Otherwise it is downloaded at 480x800
				// only when the network is available, and with no network the advert stays hidden.
				Bitmap bitmap = mImageDownLoader.getBitmapCache(auctionVo.auction_adv.ad_images);
				if(bitmap != null){
					advert_auction_imageview.setVisibility(View.VISIBLE);
					advert_auction_imageview.setImageBitmap(bitmap);
					advertImgAnimation();
				}else{
					if(NetworkUtil.isNetworkAvailable(mContext)){
						mImageDownLoader.loadImage(auctionVo.auction_adv.ad_images, 480,800,new ImageDownLoader.AsyncImageLoaderListener() {
							@Override
							public void onImageLoader(Bitmap bitmap) {
								if (advert_auction_imageview != null && bitmap != null) {
									advert_auction_imageview.setVisibility(View.VISIBLE);
									advert_auction_imageview.setImageBitmap(bitmap);
									advertImgAnimation();
								}
							}
						});
					}
				}
			}
		}
	}
	
	private void checkAuctionUsersStatus(String aid){
		RequestParams params = new RequestParams();
		params.put("aid", aid);
		
		// Uses this activity's own AsyncHttpClient rather than requestByPost, so the result never
		// reaches onResponseSuccess, and failures are ignored.
		client.post(NewAuctionDetailActivity.this, API.SERVER_IP + API.AUCTION_USERS_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String s) {
				
				try {
					LogUtil.d("test", "check users response:"+s);
					AuctionOptionsResponseVo auctionOptionsResponseVo = (AuctionOptionsResponseVo) JsonUtil.jsonToBean(s, AuctionOptionsResponseVo.class);
					if(auctionOptionsResponseVo.success){
						auction_amount_textview.setText(auctionOptionsResponseVo.auction_count);
						// Clearing and refilling the list in place keeps it the same object the
						// adapter already holds before notifyDataSetChanged redraws it.
						auctionOptionVos.clear();
						auctionOptionVos.addAll(auctionOptionsResponseVo.auction_option);
						
						auctionListViewAdapter.setAuctionOptionVos(auctionOptionVos);
						auctionListViewAdapter.notifyDataSetChanged();
					}
					
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * Reads the user entity and token, so callers only call it after Constant.isLogin is true.
	 */
	private void checkAuctionStatus(String pager){
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("tk", ProfileUtil.getTokenData(this).token_code);
		params.put("paper", pager);
		
		
		client.post(NewAuctionDetailActivity.this, API.SERVER_IP + API.AUCTION_CAN_BIND_URL, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String s) {
				LogUtil.d("test", "check status response:"+s);
				
				try {
					((Boolean) JsonUtil.getJsonValue(s,"success")).booleanValue();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Toggle handler: it swaps the short and long description views and flips isExpand to match.
	 */
	public void expandAllView(View v) {
		if (!isExpand) {
			advert_description_textview_short.setVisibility(View.GONE);
			advert_description_textview_long.setVisibility(View.VISIBLE);

			isExpand = true;
		} else {
			advert_description_textview_short.setVisibility(View.VISIBLE);
			advert_description_textview_long.setVisibility(View.GONE);

			isExpand = false;
		}
	}
	
	/**
	 * expandView and hiddenView force one state instead of toggling, and keep isExpand in step so
	 * a later toggle goes the right way.
	 */
	public void expandView(View v){
		advert_description_textview_short.setVisibility(View.GONE);
		advert_description_textview_long.setVisibility(View.VISIBLE);

		isExpand = true;
	}
	
	public void hiddenView(View v){
		advert_description_textview_short.setVisibility(View.VISIBLE);
		advert_description_textview_long.setVisibility(View.GONE);

		isExpand = false;
	}
	
	/**
	 * Same toggle as expandAllView, applied to the rule views and isProtocolExpand.
	 */
	public void expandProtocolAllView(View v) {
		if (!isProtocolExpand) {
			auction_protocol_textview_short.setVisibility(View.GONE);
			auction_protocol_textview_long.setVisibility(View.VISIBLE);

			isProtocolExpand = true;
		} else {
			auction_protocol_textview_short.setVisibility(View.VISIBLE);
			auction_protocol_textview_long.setVisibility(View.GONE);

			isProtocolExpand = false;
		}
	}
	
	public void expandProtocolView(View v){
		auction_protocol_textview_short.setVisibility(View.GONE);
		auction_protocol_textview_long.setVisibility(View.VISIBLE);

		isProtocolExpand = true;
	}
	
	public void hiddenProtocolView(View v){
		auction_protocol_textview_short.setVisibility(View.VISIBLE);
		auction_protocol_textview_long.setVisibility(View.GONE);

		isProtocolExpand = false;
	}
	
	
	/**
	 * Bids auction_score_twice as the score for auction_paper. Response code 2 sends the result to
	 * the bid branch of onResponseSuccess, and nothing is sent while auctionVo is null.
	 */
	private void requestAuctionBind(){
		if(auctionVo != null){
			RequestParams params = new RequestParams();
			params.put("tk", ProfileUtil.getTokenData(mContext).token_code);
			params.put("uid", Constant.getUserEntity(mActivity).id);
			params.put("paper",auctionVo.auction_paper);
			params.put("score", auctionVo.auction_score_twice);
			
			requestByPost(params, API.SERVER_IP + API.AUCTION_BIND_URL, true, 2);
		}
	}

	/**
	 * clickTime is set before the request goes out, so later detail refreshes stop rewriting the
	 * leader text even if the bid fails.
	 */
	public void submitiOrderClick(View v) {
		if(Constant.isLogin(mActivity)){
			clickTime = System.currentTimeMillis(); 
			requestAuctionBind();
		}else{
			Intent loginIntent = new Intent(this, SignInActivity.class);
			// Passes this class name as returnActivity so the sign-in screen has a way to come
			// back here.
			loginIntent.putExtra("returnActivity", NewAuctionDetailActivity.class.getName());
			startActivity(loginIntent);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void advdertClick(int pos) {
		Intent intent = new Intent(mContext, ProductDetailImagePreviewActivity.class);
		// Sends the full image array to the preview whichever page was tapped; pos is not used.
		intent.putExtra("imgs", advertViewPagerAdatper.getImgs());
		startActivity(intent);
	}
	
	private void aunctionStatusAnimation(){
		animation = AnimationUtils.loadAnimation(mContext, R.anim.auction_scale_enter);
		status_imageview.startAnimation(animation);
	}
	
	private void showPictureAnimation(){
		// Loads a fresh animation on each call, so every frame replays the scale-in from the
		// start.
		endTimeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.auction_scale_enter);
		// obtainMessage puts endSecond in arg1, which newHandler turns into the drawable name.
		newHandler.sendMessage(newHandler.obtainMessage(0, endSecond, 0));
	}

	private void advertImgAnimation(){
		
		// The banner slides in, stays for 3000 ms after the slide-in ends, then slides out and is
		// hidden.
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);  
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// A non-daemon Timer is made for each banner showing, and it is cancelled in the
				// slide-out end callback, when the banner is shown again, or at destroy.
				if(advertImgTimer != null){
					advertImgTimer.cancel();
				}
				advertImgTimer = new Timer(false);
				
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {

						// The TimerTask runs on the Timer's thread, so the slide-out is started
						// through runOnUiThread.
						NewAuctionDetailActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_out);  
								animation.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation arg0) {
										
									}
									
									@Override
									public void onAnimationRepeat(Animation arg0) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation arg0) {
										advert_auction_imageview.setVisibility(View.GONE);
										if(advertImgTimer != null){
											advertImgTimer.cancel();
										}
									}
								});
								
								advert_auction_imageview.startAnimation(animation);
							}
						}) ;
					}
				};
				
				// One-shot delay of 3000 ms measured from the end of the slide-in.
				advertImgTimer.schedule(timerTask, 3000);
			}
		});
		
		advert_auction_imageview.startAnimation(animation);
	}

	@Override
	protected void onDestroy() {
		// Cancelling all three timers stops background ticks from posting to the handlers after
		// the activity is gone.
		super.onDestroy();
		
		if(timer != null){
			timer.cancel();
		}
		
		if(checkTimer != null){
			checkTimer.cancel();
		}
		
		if(advertImgTimer != null){
			advertImgTimer.cancel();
		}
		
		// Both HTTP paths are cancelled: this activity's own client and the ConnectionManager
		// client used by requestByPost.
		client.cancelRequests(this, true);
		connectionManager.getClient().cancelRequests(mContext, true);
	}
	
	
	/**
	 * Shape that JsonUtil.jsonToBean fills from the detail response; only auction and success are
	 * read here.
	 */
	public class AuctionDetailResponse{
		public AuctionVo auction;
		public boolean success;
		public String msg;
	}
}
