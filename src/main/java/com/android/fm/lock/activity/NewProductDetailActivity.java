/*
 * Shows one product's detail screen (image pager, price, stock, delivery options, provider info,
 * HTML description and comments) and lets the user start an exchange order. onCreate takes either
 * a serialized ProductVo under "product" or a bare "pid" string from the intent, and draws the
 * ProductVo at once if one is present. sendInitRequest then fetches the full detail and the
 * comments by that id, and onRestart fetches the detail again; each successful detail reply
 * replaces productVo and redraws through initProductDetailData. Ordering runs from
 * submitiOrderClick through requestOrderSubmit (response code 2) to onResponseSuccess, which opens
 * the order submission screen.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.account.order.NewOrderSubmitActivity;
import com.android.fm.lock.adapter.AdvertDetailViewPagerAdapter;
import com.android.fm.lock.adapter.AdvertViewPagerAdatper;
import com.android.fm.lock.adapter.ProductCommentsListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AddressVo;
import com.android.fm.lock.vo.OrdersSubmitVo;
import com.android.fm.lock.vo.ProductCommentResponseVo;
import com.android.fm.lock.vo.ProductCommentsVo;
import com.android.fm.lock.vo.ProductVo;
import com.android.fm.lock.widgets.CirclePageIndicator;
import com.android.fm.lock.widgets.MyListView;
import com.android.fm.lock.widgets.MyScrollView;
import com.android.fm.lock.widgets.NDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Also serves as the confirm listener for the dial dialog and as the tap callback for pager
 * images.
 */
public class NewProductDetailActivity extends NewBaseActivity implements NDialog.NCustomDialogListener,AdvertViewPagerAdatper.AdvertClickCallback{
	ViewPager viewPager;
	AdvertDetailViewPagerAdapter advertViewPagerAdatper;
	CirclePageIndicator circlePageIndicator;
	
	TextView product_name_textview,product_provider_textview;
	TextView product_price_textview,product_market_price_textview,product_stock_textview,product_service_textview,product_provider_address_textview;
	TextView advert_description_textview_short,advert_description_textview_long,expand_textview;
	TextView recharge_textview;
	ImageView recharge_type_img;
	WebView product_description_webview;
	
	View recharge_view,empty_comment_view;
	MyListView comment_listview;
	ProductCommentsListViewAdapter commentsListViewAdapter;
	NDialog nDialog;
	MyScrollView scrollview;

	/**
	 * True while the long description is showing; expandAllView flips it, while expandView and
	 * hiddenView set it outright.
	 */
	boolean isExpand = false;
	/**
	 * Stays null until the intent supplies a product or a detail reply arrives; most click
	 * handlers read its fields directly.
	 */
	ProductVo productVo = null;
	/**
	 * Starts as an empty AddressVo and is replaced only when an order reply carries a delivery
	 * address; it is always passed on to the order screen.
	 */
	AddressVo addressVo = new AddressVo();
	/**
	 * Bound to the comment adapter before any request so the list starts empty; a successful
	 * comment reply swaps in its own list.
	 */
	List<ProductCommentsVo> commentsVos = new ArrayList<ProductCommentsVo>();
	
	/**
	 * Fallback product id used when no ProductVo came with the intent; the empty default is
	 * overwritten by the "pid" extra, which is null when that extra is absent.
	 */
	String pid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_product_detail);
		connectionManager = ConnectionManager.getInstance(this);
		productVo = (ProductVo) getIntent().getSerializableExtra("product");
		pid = getIntent().getStringExtra("pid");
		initBarViews();
		initViews();
		// Draws the passed-in product right away so the screen is filled while the detail request
		// is still running.
		if(productVo != null){
			initProductDetailData();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("商品详情");
    	scrollview = (MyScrollView) findViewById(R.id.scrollview);
    	recharge_view = (View) findViewById(R.id.recharge_view);
    	empty_comment_view = (View) findViewById(R.id.empty_comment_view);
    	recharge_type_img = ((ImageView) findViewById(R.id.recharge_type_img));
    	
    	product_description_webview = (WebView) findViewById(R.id.product_description_webview);
        // Overview mode without a wide viewport, plus single-column layout, fits the HTML
        // description to the screen width.
        WebSettings webSettings = product_description_webview.getSettings();
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
   	 	webSettings.setJavaScriptEnabled(true);
   	 	webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
   	 	webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        int size =  (int) getResources().getDimension(R.dimen.webview_textSize);
        webSettings.setDefaultTextEncodingName("UTF-8");
        
        
        
        // Created before the list is found so it can be bound to the shared commentsVos list.
        commentsListViewAdapter = new ProductCommentsListViewAdapter(mActivity);
        
    	comment_listview = (MyListView) findViewById(R.id.comment_listview);
    	commentsListViewAdapter.setCommentsVos(commentsVos);
    	comment_listview.setAdapter(commentsListViewAdapter);
    	expand_textview = (TextView) findViewById(R.id.expand_textview);
    	advert_description_textview_short = (TextView) findViewById(R.id.advert_description_textview_short);
    	advert_description_textview_long = (TextView) findViewById(R.id.advert_description_textview_long);
    	
    	viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Passing this as callback routes image taps to advdertClick.
        advertViewPagerAdatper = new AdvertDetailViewPagerAdapter(mActivity,this);
    	viewPager.setAdapter(advertViewPagerAdatper);
    	circlePageIndicator = (CirclePageIndicator) findViewById(R.id.mIndicator);
    	// Ties the dot indicator to the pager so it follows page changes.
    	circlePageIndicator.setViewPager(viewPager);
    	
    	product_name_textview = (TextView) findViewById(R.id.product_name_textview);
    	product_price_textview = (TextView) findViewById(R.id.product_price_textview);
    	product_market_price_textview = (TextView) findViewById(R.id.product_market_price_textview);
    	product_stock_textview = (TextView) findViewById(R.id.product_stock_textview);
    	product_service_textview = (TextView) findViewById(R.id.product_service_textview);
    	product_provider_address_textview = (TextView) findViewById(R.id.product_provider_address_textview);
    	
    	recharge_textview = (TextView) findViewById(R.id.recharge_textview);
    	product_provider_textview = (TextView) findViewById(R.id.product_provider_textview);
    	product_provider_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the provider URL in whatever app handles ACTION_VIEW; a missing provider
				// or an empty or null URL shows a toast instead.
				if(productVo.product_provider != null && productVo.product_provider.url != null && !"".equals(productVo.product_provider.url) ){
					Uri uri = Uri.parse(productVo.product_provider.url);  
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(intent);
				}else{
					ToastUtil.getInstance(mActivity).showToast("该商户暂未设置链接，无法访问");
				}
				
			}
		});
	}
	
	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		//商品详情请求
		requestProductDetail();
		
		//评论请求
		if(productVo != null){
			commentsRequest(productVo.id);
		}else{
			commentsRequest(pid);
		}
		
	}
	
	private void initProductDetailData(){
		if(productVo != null){
			// A non-null explanation is loaded as HTML; otherwise the two description text views
			// are blanked.
			if(productVo.product_content.explanation != null){
				// Putting the charset inside the MIME type makes the WebView decode the UTF-8 text
				// correctly.
				product_description_webview.loadData(productVo.product_content.explanation, "text/html; charset=UTF-8", null);//这种写法可以正确解码
			}else{
				advert_description_textview_long.setText("");
				advert_description_textview_short.setText("");
			}
			product_name_textview.setText(productVo.product_name);
			product_market_price_textview.setText(productVo.product_value + "元");
			DecimalFormat df;
			// Groups thousands with no decimals, so a score of 12500 prints as "12,500".
			df=new DecimalFormat("#,##0"); 
			// Default text, kept only when neither cash nor score is positive; the branches below
			// overwrite it and set the matching icon.
			product_price_textview.setText(productVo.product_score + "积分");
			// With cash 10 and score 1500 this shows "10 现金 + 1,500 积分"; cash alone or score alone
			// uses the single-currency branches.
			if(productVo.product_cash > 0 && productVo.product_score > 0){
				recharge_type_img.setImageResource(R.drawable.icon_integeral_cash);
				product_price_textview.setText( productVo.product_cash + " 现金 + " + df.format(productVo.product_score) + " 积分" );
			}else if(productVo.product_cash >0){
				recharge_type_img.setImageResource(R.drawable.icon_recharge_cash);
				product_price_textview.setText(productVo.product_cash + " 现金");
			}else if(productVo.product_score > 0){
				recharge_type_img.setImageResource(R.drawable.icon_recharge_integral);
				product_price_textview.setText(df.format(productVo.product_score) + " 积分");
			}
			// Remaining stock is product_count minus product_purchase, with null read as "0"; for
			// example 50 - 50 = 0 greys out the button and makes it unclickable. Non-numeric
			// strings make parseInt throw.
			if((Integer.parseInt(productVo.product_count != null ? productVo.product_count : "0") - Integer.parseInt(productVo.product_purchase != null ? productVo.product_purchase : "0")) > 0){
				product_stock_textview.setText("库存充足");
				recharge_view.setBackgroundColor(mActivity.getResources().getColor(R.color.red01));
				recharge_textview.setText("立即兑换");
				recharge_view.setClickable(true);
			}else{
				recharge_view.setBackgroundColor(mActivity.getResources().getColor(R.color.gray1));
				recharge_view.setClickable(false);
				product_stock_textview.setText("库存不足");
				recharge_textview.setText("抱歉，该库存不足，无法兑换");
			}
			product_provider_textview.setText(productVo.product_provider.store_name != null ? productVo.product_provider.store_name:"");
			product_provider_address_textview.setText(productVo.product_provider.address != null ? productVo.product_provider.address:"");
			// More than one change type means both pickup and mail; a single 1 means mail only and
			// a single 0 pickup only, while any other single value leaves the text unchanged. A
			// null or empty array disables the button.
			if(productVo.product_change_type != null && productVo.product_change_type.length > 1){
				product_service_textview.setText("支持自取，支持邮寄(邮费自理)");
			}else if(productVo.product_change_type != null && productVo.product_change_type.length == 1){
				if(productVo.product_change_type[0] == 1){
					product_service_textview.setText("仅支持邮寄(邮费自理)");
				}
				if(productVo.product_change_type[0] == 0){
					product_service_textview.setText("仅支持自取");
				}
			}else{
				recharge_view.setBackgroundColor(mActivity.getResources().getColor(R.color.gray1));
				recharge_view.setClickable(false);
			}
			//设置广告图片
			String[] imgs = {productVo.product_content.cover};
			advertViewPagerAdatper.setImgs(imgs);
			if( productVo.product_content != null && productVo.product_content.images.length > 0){
				advertViewPagerAdatper.setImgs(productVo.product_content.images);
			}else{
				advertViewPagerAdatper.setImgs(imgs);
			}
			// Tells the pager to rebuild its pages from the newly set image array.
			advertViewPagerAdatper.notifyDataSetChanged();
		}
	}
	/**
	 * 商品详情请求
	 */
	private void requestProductDetail(){
		// The progress dialog is closed again in both onSuccess and onFailure.
		showProgressDialog(true);
		RequestParams params = new RequestParams();		

		setTitleMessage("");
		if(productVo != null){
			params.put("pid", productVo.id);	
		}else{
			params.put("pid", pid);	
		}
		
		httpClient.post(mContext, API.SERVER_IP + API.PRODUCT_DETAIL_URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				showProgressDialog(false);
				// Returns to the top so the refreshed content is seen from its start.
				scrollview.smoothScrollTo(0, 0);
				try {
					ProductDetailResponse detailResponse = (ProductDetailResponse) JsonUtil.jsonToBean(response, ProductDetailResponse.class);
					// On success the reply's product replaces productVo and is redrawn; otherwise
					// the content and the order button are hidden and the server message is
					// toasted. Any exception, including one thrown while drawing, shows the
					// network error toast.
					if(detailResponse.success){
						productVo = detailResponse.product;
						scrollview.setVisibility(View.VISIBLE);
						recharge_view.setVisibility(View.VISIBLE);
						initProductDetailData();
					}else{
						scrollview.setVisibility(View.GONE);
						recharge_view.setVisibility(View.GONE);
						ToastUtil.getInstance(mActivity).showToast(detailResponse.message);
					}
				} catch (Exception e) {
					ToastUtil.getInstance(mActivity).showToast("网络异常，请检查网络后重试");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showProgressDialog(false);
			}
		});
	}
	/**
	 * 生成订单请求，未登录时跳转到登录页
	 * @param count
	 */
	private void  requestOrderSubmit(String count){
		// A user who is not logged in is sent to SignInActivity with this class name as
		// "returnActivity".
		if(Constant.isLogin(mActivity)){
			if(productVo != null){
				RequestParams params = new RequestParams();
				params.put("uid", Constant.getUserEntity(mActivity).id);
				params.put("token", ProfileUtil.getTokenData(mActivity).token_code);
				params.put("pid", productVo.id);
				params.put("count", count);
				setTitleMessage("正在生成订单...");
				LogUtil.e("test","order params: pid=" + productVo.id + ", count=" + count);
				// Response code 2 is what onResponseSuccess checks to recognise this order reply.
				requestByPost(params,  API.BONUS_SERVER_IP + "api/trade/order", true,2);
			}
		}else{
			Intent intent = new Intent(this, SignInActivity.class);
			intent.putExtra("returnActivity", NewProductDetailActivity.class.getName());
			startActivity(intent);
		}
	}
	/**
	 * 展开或合拢
	 */
	public void expandAllView(View v){
		// Toggles between the short and long description views and keeps isExpand in step.
		if(!isExpand){
			advert_description_textview_short.setVisibility(View.GONE);
			advert_description_textview_long.setVisibility(View.VISIBLE);
			isExpand = true;
		}else{
			advert_description_textview_short.setVisibility(View.VISIBLE);
			advert_description_textview_long.setVisibility(View.GONE);
			isExpand = false;
		}
	}
	/**
	 * 展开
	 */
	public void expandView(View v){
		advert_description_textview_short.setVisibility(View.GONE);
		advert_description_textview_long.setVisibility(View.VISIBLE);
		isExpand = true;
	}
	/**
	 * 合拢
	 */
	public void hiddenView(View v){
		advert_description_textview_short.setVisibility(View.VISIBLE);
		advert_description_textview_long.setVisibility(View.GONE);
		isExpand = false;
	}
	/**
	 * 拨号
	 */
	@Override
	public void OnNSubmitClick() {
		// Nothing happens when the provider has no phone number; ACTION_DIAL only opens the dialer
		// with the number filled in and does not place the call.
		if(productVo.product_provider.tel != null){
			Intent intent = new Intent();
			//意图1  用来指向拔打电话这个动作
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + productVo.product_provider.tel));
			startActivity(intent);
		}
	}
	/**
	 * 呼叫商家
	 * @param v
	 */
	public void callBusinessPhoneView(View v){
		// A new dialog is built on every click; confirming it calls OnNSubmitClick.
		nDialog = NDialog.createDialog(mContext, this);
		nDialog.initViews();
		nDialog.setCustomTitle("是否拨打该电话?");
		nDialog.show();
	}
	public void writeAdvClick(View v){
	}
	public void lookAdvClick(View v){
		startActivity(new Intent(mContext, AdvertDetailFullScreenActivity.class));
	}
	public void businessDetailClick(View v){
		Intent intent = new Intent(mContext, NewBusinessDetailActivity.class);
		// The provider's shop_id goes to the business screen as a string under "sid".
		intent.putExtra("sid", String.valueOf(productVo.product_provider.shop_id));
		startActivity(intent);
	}
	/**
	 * 提交兑换订单
	 * @param v
	 */
	public void submitiOrderClick(View v){
		// Uses the same stock formula as initProductDetailData; an order is always for a quantity
		// of "1".
		int allowCount = Integer.parseInt(this.productVo.product_count != null ? this.productVo.product_count : "0") - Integer.parseInt(this.productVo.product_purchase !=null ? this.productVo.product_purchase : "0") ;
		if( allowCount > 0 ){
			requestOrderSubmit("1");
		}else{
			ToastUtil.getInstance(mActivity).showToast("抱歉，商品库存不足");
		}
	}
	
	/**
	 * 生成订单请求后成功的结果进行处理
	 */
	@Override
	public void onResponseSuccess(String response, int responseCode) {
		// The base class handles the reply first; this override acts only on the order reply.
		super.onResponseSuccess(response, responseCode);
		LogUtil.e("test", "response:"+response);
		if(responseCode == 2 ){
			//商品订单请求成功
			OrdersSubmitVo submitVo = (OrdersSubmitVo) JsonUtil.jsonToBean(response, OrdersSubmitVo.class);
			if(submitVo.success){
				// A non-null delivery address replaces addressVo; otherwise the earlier value, at
				// first an empty AddressVo, is sent on.
				if(submitVo.data.deliver!= null){
					LogUtil.d("test", submitVo.data.deliver.getAddress());
					addressVo = submitVo.data.deliver;
				}
					Intent intent = new Intent(mContext, NewOrderSubmitActivity.class);
					intent.putExtra("orderno", submitVo.data.detail);
					// Null amounts are passed to the order screen as "0".
					intent.putExtra("order_count", submitVo.data.order_count != null ? submitVo.data.order_count : "0");
					intent.putExtra("order_price", submitVo.data.order_price != null ? submitVo.data.order_price : "0");
					intent.putExtra("order_cash", submitVo.data.cash != null ? submitVo.data.cash : "0");
					intent.putExtra("product", submitVo.data.product);
					intent.putExtra("address", addressVo);
					startActivity(intent);
			}else{
				ToastUtil.getInstance(mActivity).showToast(submitVo.message);
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches the detail again whenever the activity returns from the stopped state, for
		// example after the order screen, so stock and price are current.
		requestProductDetail();
	}
	/**
	 * Uses its own AsyncHttpClient and no progress dialog; network failures and parse errors are
	 * silently ignored.
	 */
	private void commentsRequest(String pid) {
		RequestParams params = new RequestParams();
		params.put("pid", pid);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(API.SERVER_IP + API.PRODUCT_COMMENT_URL,params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				try{
					LogUtil.d("test", "product comments :"+response);
					scrollview.smoothScrollTo(0, 0);
					ProductCommentResponseVo vo = (ProductCommentResponseVo) JsonUtil.jsonToBean(response, ProductCommentResponseVo.class);
					if(vo.success){
						// An empty list or a failed reply shows the empty-comment view; a
						// non-empty list replaces the adapter data. The empty view is never hidden
						// again here.
						if(vo.comments.size() > 0){
							commentsListViewAdapter.setCommentsVos(vo.comments);
							commentsListViewAdapter.notifyDataSetChanged();
						}else{
							empty_comment_view.setVisibility(View.VISIBLE);
						}
					}else{
						empty_comment_view.setVisibility(View.VISIBLE);
					}
				}catch (Exception e){
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
		});
	}
	/**
	 * Shape that JsonUtil fills from the detail reply: a success flag, a message and the product.
	 */
	class ProductDetailResponse{
		public boolean success;
		public String message;
		public ProductVo product;
	}
	@Override
	public void advdertClick(int pos) {
		// The tapped position is ignored; the preview screen gets the whole current image array.
		Intent intent = new Intent(mContext, ProductDetailImagePreviewActivity.class);
		intent.putExtra("imgs", advertViewPagerAdatper.getImgs());
		startActivity(intent);
	}
	/**
	 * 定位
	 */
	public void gotoMapViewClick(View v ){
		Intent intent = new Intent(mContext, SelectMapPopupWindow.class);
		// The provider address string is handed to the map screen under "data".
		intent.putExtra("data", productVo.product_provider.address);
		startActivity(intent);
	}
}
