/*
 * Displays a points-exchange order for confirmation and submits it to the server. The order
 * number, count, total, product and a default address all come from intent extras. onCreate reads
 * the extras, then initViews binds the widgets before initData and initAddressData write into
 * them. The shared isExpress flag is flipped by the two delivery buttons and decides whether the
 * address section shows, which delivery label appears, and whether an address is required and
 * sent. A different address can be picked in the address book, and a successful submission opens
 * the success screen and closes this one.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AddressVo;
import com.android.fm.lock.vo.ProductVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

public class NewOrderSubmitActivity extends NewBaseActivity {

	TextView order_no_textview, name_textview, phone_textview,
			address_textview, product_name_textview, product_price_textview,
			express_type_textview, business_name_textview,
			order_price_textview, integral_textview, product_count_textview;
	
	Button youjian_btn,xianchang_btn;
	
	View address_view;
	View address_content_view;
	ImageView product_imgview;
	
	ProductVo product;
	String orderno, order_count, order_price;
	/**
	 * Defaults to express delivery, so the address section starts visible and an address is needed
	 * to submit.
	 */
	boolean isExpress = true;
	/**
	 * Starts as the address passed in the intent and is replaced by any address picked in the
	 * address book; stays null if neither supplies one.
	 */
	AddressVo address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_order_submit);
		connectionManager = ConnectionManager.getInstance(this);
		orderno = getIntent().getStringExtra("orderno");
		order_count = getIntent().getStringExtra("order_count");
		order_price = getIntent().getStringExtra("order_price");
		product = (ProductVo) getIntent().getSerializableExtra("product");
		address= (AddressVo) getIntent().getSerializableExtra("address");
		
		// Views must be bound before initData and initAddressData run, since both write straight
		// into these fields.
		initBarViews();
		initViews();
		initData();
		initAddressData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("订单提交");
		youjian_btn = (Button)findViewById(R.id.youjian_btn);
		xianchang_btn = (Button)findViewById(R.id.xianchang_btn);
		address_view = (View)findViewById(R.id.view4);
		address_content_view = (View)findViewById(R.id.view5);
		
		product_price_textview = (TextView)findViewById(R.id.product_price_textview);
		express_type_textview = (TextView)findViewById(R.id.express_type_textview);
		business_name_textview = (TextView)findViewById(R.id.business_name_textview);
		
		product_imgview = (ImageView)findViewById(R.id.product_imgview);
		order_price_textview = (TextView)findViewById(R.id.order_price_textview);
		product_count_textview = (TextView)findViewById(R.id.product_count_textview);
		integral_textview = (TextView)findViewById(R.id.integral_textview);
		product_name_textview = (TextView)findViewById(R.id.product_name_textview);
		order_no_textview = (TextView)findViewById(R.id.order_no_textview);
		name_textview = (TextView)findViewById(R.id.name_textview);
		phone_textview = (TextView)findViewById(R.id.phone_textview);
		address_textview = (TextView)findViewById(R.id.address_textview);
		
		// Address section is only shown for express delivery
		if(isExpress){
			// The address header and content appear or disappear together.
			address_view.setVisibility(View.VISIBLE);
			address_content_view.setVisibility(View.VISIBLE);
			youjian_btn.setBackgroundResource(R.drawable.n_order_address_selected);
			xianchang_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
		}else{
			address_view.setVisibility(View.GONE);
			address_content_view.setVisibility(View.GONE);
			youjian_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
			xianchang_btn.setBackgroundResource(R.drawable.n_order_address_selected);
			
		}
	}
	
	private void initData(){
		// The order number is shown even without a product; the remaining fields are filled only
		// when a product was passed.
		order_no_textview.setText(orderno);
		if(product!=null){
			// The same order total feeds two views: bare here, and with the points suffix in the
			// order price view below.
			integral_textview.setText(order_price);
			product_name_textview.setText(product.product_name);
			business_name_textview.setText(product.product_provider.store_name);
			product_price_textview.setText(product.product_score+"积分");
			order_price_textview.setText(order_price+"积分");
			product_count_textview.setText("x " + order_count);
			// isExpress still holds its initial value here, so the first label shown matches that
			// default.
			if(isExpress){
				express_type_textview.setText("快递(邮费自理)");
			}else{
				express_type_textview.setText("上门自取");
			}
			
			ImageLoader.getInstance().displayImage(product.product_content.cover,
					product_imgview);
		}
	}
	
	/**
	 * Keeps the button highlight, address visibility and delivery label in step with the flag;
	 * checkNotExpressClick mirrors this with the opposite values.
	 */
	public void checkExpressClick(View view){
		isExpress = true;
		youjian_btn.setBackgroundResource(R.drawable.n_order_address_selected);
		xianchang_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
		address_view.setVisibility(View.VISIBLE);
		address_content_view.setVisibility(View.VISIBLE);
		if(isExpress){
			express_type_textview.setText("快递(邮费自理)");
		}else{
			express_type_textview.setText("上门自取");
		}
	}
	
	public void checkNotExpressClick(View view){
		isExpress=false;
		youjian_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
		xianchang_btn.setBackgroundResource(R.drawable.n_order_address_selected);
		address_view.setVisibility(View.GONE);
		address_content_view.setVisibility(View.GONE);
		if(isExpress){
			express_type_textview.setText("快递(邮费自理)");
		}else{
			express_type_textview.setText("上门自取");
		}
	}
	
	/**
	 * Request code 101 is the one onActivityResult matches to read the chosen address back under
	 * the "data" extra.
	 */
	public void selectOtherAddressClick(View view){
		Intent intent = new Intent(mContext,AddressBookActivity.class);
		intent.putExtra("isSelect", true);
		startActivityForResult(intent,101);
	}
	
	private void initAddressData(){
		if(address!=null){
			name_textview.setText(address.getRealname());
			address_textview.setText(address.getAddress());
			phone_textview.setText(address.getCellphone());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101:
			// If the picker returns without an intent, or with something other than an AddressVo
			// under "data", the exception is caught and the previously shown address stays in
			// place.
			try{
				address =  (AddressVo) data.getSerializableExtra("data");
				initAddressData();
			}catch(Exception e){
				
			}
			break;
		}
	}
	
	public void submitOrderClick(View view){
		orderPaymentRequest();
	}
	
	/**
	 * Filled by JsonUtil.jsonToBean from the server reply; only success and message are read.
	 */
	public class PaymentResponseVo{
		public boolean success;
		public String message;
	}
	
	private void orderPaymentRequest(){
		// An address is required only for express delivery; pickup orders are sent without a
		// deliver parameter.
		if(isExpress && address==null){
			ToastUtil.getInstance(mActivity).showToast("请填写收货地址信息");
		}else{
			RequestParams params = new RequestParams();
			// Every request carries the user id and the saved token, with the order number sent as
			// did.
			params.put("uid", Constant.getUserEntity(mActivity).id);
			params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
			if(isExpress){
				params.put("deliver", address.getId());
			}
			params.put("did", orderno);
			setTitleMessage("正在提交支付请求...");
			// The progress dialog opened here is closed in both the failure and success callbacks.
			showProgressDialog(true);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.shop.example/index.php?fm=" + API.ORDER_EXCHANGE_URL,
					params, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							showProgressDialog(false);
							ToastUtil.getInstance(mActivity)
									.showToast("支付失败");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							LogUtil.d("test",
									"complete pay:" + response);
							showProgressDialog(false);
							LogUtil.d("test", "+++++resposne:"
									+ response);
							try {
								PaymentResponseVo responseVo = (PaymentResponseVo) JsonUtil
										.jsonToBean(response,
												PaymentResponseVo.class);
								// Only a success value of true counts; otherwise the server's
								// message is appended to the failure toast.
								if (responseVo.success) {
									ToastUtil.getInstance(mActivity)
											.showToast("支付成功");
									startActivity(new Intent(mContext,NewOrderSubmitSuccessActivity.class));
									// Finishing removes this screen, so Back from the success
									// screen does not return to the submitted order.
									finish();

								} else {
									ToastUtil.getInstance(mActivity)
											.showToast(
													"支付失败," + responseVo.message);
								}
							} catch (Exception e) {
								// Any exception while parsing or handling the reply is reported as
								// a toast showing its text.
								ToastUtil.getInstance(mActivity).showToast(
										"error:" + e.toString());
							}
						}
					});
		}
		
	}
	

}
