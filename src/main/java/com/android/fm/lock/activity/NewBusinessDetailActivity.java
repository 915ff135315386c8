/*
 * Shows one merchant's details: name, logo, phone, address, an expandable description and an image
 * pager. The merchant id comes from the "sid" extra. The base class's deferred init call sends a
 * GET tagged with code 1, and a successful parse stores the shop in vo and refills the views
 * through initData. Click handlers use vo to dial, open the website or map, and preview the
 * images, and most of them do nothing while vo is still null.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.AdvertDetailViewPagerAdapter;
import com.android.fm.lock.adapter.AdvertViewPagerAdatper;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.BusinessDetailVo;
import com.android.fm.lock.widgets.CirclePageIndicator;
import com.android.fm.lock.widgets.NDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商户详情
 */
public class NewBusinessDetailActivity extends NewBaseActivity
implements NDialog.NCustomDialogListener,AdvertViewPagerAdatper.AdvertClickCallback{
	
	TextView expand_textview;
    PopupWindow popupWindow;
    PopupWindow writePopupWindow;
    
    TextView advert_description_textview_short,advert_description_textview_long;
    boolean isExpand = false;
    
    ViewPager viewPager;//图片滚动栏
	AdvertDetailViewPagerAdapter advertViewPagerAdatper;//普通图片滚动栏适配器
	CirclePageIndicator circlePageIndicator;//小圆点
	TextView business_name_textview;
	ImageView business_logo_img;
	
	TextView tel_textview;
	TextView business_address_textview;
	NDialog nDialog;
	
	//服务器获取数据
	String sid;//商户id
	/**
	 * Null until the detail response arrives; most handlers check it first.
	 */
	BusinessDetailVo vo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_business_detail);
		// Assigned before onCreate returns, so it is ready when the base class's deferred
		// sendInitRequest calls requestByGet.
		connectionManager = ConnectionManager.getInstance(this);
		sid = this.getIntent().getStringExtra("sid");
		// Called again now that the layout is set, so title_textview is found; the base call in
		// onCreate ran before any content existed.
		initBarViews();
		initViews();
		// vo is still null here, so this only does something when it runs again after the
		// response.
		initData();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("商户详情");
		expand_textview = (TextView) findViewById(R.id.expand_textview);
		advert_description_textview_short = (TextView) this.findViewById(R.id.advert_description_textview_short);
		advert_description_textview_long = (TextView) this.findViewById(R.id.advert_description_textview_long);
		//广告滚动栏
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		advertViewPagerAdatper = new AdvertDetailViewPagerAdapter(mActivity,this);
		viewPager.setAdapter(advertViewPagerAdatper);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.mIndicator);
		circlePageIndicator.setViewPager(viewPager);
		
		business_name_textview = (TextView) this.findViewById(R.id.business_name_textview);
		business_logo_img = (ImageView) this.findViewById(R.id.business_logo_img);
		tel_textview  = (TextView) this.findViewById(R.id.tel_textview);
		business_address_textview = (TextView) this.findViewById(R.id.business_address_textview);
		
	}
	public void initData(){
		if(vo != null){
			business_name_textview.setText(vo.user_name);
			ImageLoader.getInstance().displayImage(vo.logo, business_logo_img);
			tel_textview.setText(vo.tel);
			business_address_textview.setText(vo.address);
			// Both description views hold the same HTML-rendered text; expansion switches which
			// one is visible.
			if(vo.description != null){
				advert_description_textview_short.setText(Html.fromHtml(vo.description));
				advert_description_textview_long.setText(Html.fromHtml(vo.description));
			}
			if(vo.shop_images != null && vo.shop_images.length > 0){
				advertViewPagerAdatper.setImgs(vo.shop_images);
			}else{//不存在商品图
				// With no shop images, the logo URL becomes a one-page pager.
				String[] imgs = new String[]{vo.logo};
				advertViewPagerAdatper.setImgs(imgs);
				advertViewPagerAdatper.notifyDataSetChanged();
			}
		}
		
	}
	//===============商户详情请求============
	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		// Runs after onCreate, so sid is already read; the request shows the progress dialog and
		// is tagged 1 for onResponseSuccess.
		businessDetailRequest(sid);
	}
	private void businessDetailRequest(String sid){
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		requestByGet(params, API.SERVER_IP+API.BUSINESS_DETAIL_URL,true,1);
	}
	@Override
	public void onResponseSuccess(String response, int responseCode) {
		super.onResponseSuccess(response, responseCode);
		// Code 1 is the tag sent with businessDetailRequest. Parse errors are logged, and a bad
		// response leaves the screen empty.
		if(responseCode == 1){//商户详情
			try {
				LogUtil.d("test", "response:"+response);
				BusinessDetailResponseVo responseVo = (BusinessDetailResponseVo) JsonUtil.jsonToBean(response, BusinessDetailResponseVo.class);
				if(responseVo.success){
					vo = responseVo.shop;
					initData();
				}
			} catch (Exception e) {
				LogUtil.d("test", "parse error:"+e);
			}
		}
	}
	
	/**
	 * Toggles between the short and long views; expandView and hiddenView set each state directly
	 * and keep isExpand in step.
	 */
	public void expandAllView(View v){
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
	
	@Override
	public void OnNSubmitClick() {
		// vo is null until the detail response has arrived, so confirming the dialog before then
		// does nothing.
		if(vo != null && vo.tel != null){
			Intent intent = new Intent();  
		    intent.setAction("android.intent.action.DIAL");  
		    // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		    intent.setData(Uri.parse("tel:"+vo.tel));  
		    startActivity(intent);
		}
	}
	/**
	 * Confirming the dialog calls back into OnNSubmitClick, because this activity is passed as the
	 * listener.
	 */
	public void callBusinessPhoneView(View v){
		nDialog = NDialog.createDialog(mContext, this);
		nDialog.initViews();
		nDialog.setCustomTitle("是否拨打该电话?");
		nDialog.show();
	}
	
	/**
	 * 商家微官网
	 */
	public void gotoWebsiteClick(View v){
		if(vo != null && vo.link_quotient != null){
			Intent intent = new Intent(this,WebActivity.class);
			intent.putExtra("url", vo.link_quotient);
			startActivity(intent);
		}else{
			ToastUtil.getInstance(mActivity).showToast("未提供商家微官网链接");
		}
	}
	
	@Override
	public void advdertClick(int pos) {
		Intent intent = new Intent(mContext,ProductDetailImagePreviewActivity.class);
		intent.putExtra("imgs", advertViewPagerAdatper.getImgs());
		startActivity(intent);
	}
	/**
	 * 进入地图
	 */
	public void gotoMapViewClick(View v){
		// Without loaded details there is no address to pass, so the tap does nothing.
		if(vo == null){
			return;
		}
		Intent intent = new Intent(mContext,SelectMapPopupWindow.class);
		intent.putExtra("data", vo.address);
		startActivity(intent);
	}
	//=============商户详情请求对象==========
	public class BusinessDetailResponseVo{
		public boolean success;
		public BusinessDetailVo shop;
	}
}
