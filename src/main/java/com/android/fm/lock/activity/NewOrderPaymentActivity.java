/*
 * Payment screen shown after an order is submitted: it displays the order number from the orderno
 * extra and lets the user pick one of two delivery modes. isExpress decides which button looks
 * selected and whether the address block is visible. It is applied once in initViews and then by
 * the two check handlers. Another address is picked through AddressBookActivity with request code
 * 101 and shown when the result returns; submitting opens the success screen.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.vo.AddressVo;

/**
 * 提交订单后，支付阶段
 */
public class NewOrderPaymentActivity extends NewBaseActivity {
	
	Button youjian_btn;
	Button xianchang_btn;
	View address_view;
	View address_content_view;
	TextView order_no_textview;	
	TextView name_textview;
	TextView phone_textview;
	TextView address_textview;
	
	/**
	 * Defaults to true, so the screen opens with the address block visible and the first button
	 * selected.
	 */
	boolean isExpress = true; // 是否邮件快递
	AddressVo address;
	String orderno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_order_submit);
		connectionManager = ConnectionManager.getInstance(this);
		orderno = getIntent().getStringExtra("orderno");
		
		initBarViews();
		initViews();
		// Called before any address is picked, so address is still null here and the fields keep
		// their layout text.
		initAddressData();
		initData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("支付订单");
		youjian_btn = (Button)findViewById(R.id.youjian_btn);
		xianchang_btn = (Button)findViewById(R.id.xianchang_btn);
		address_view = findViewById(R.id.view4);
		address_content_view = findViewById(R.id.view5);
		
		order_no_textview = (TextView)findViewById(R.id.order_no_textview);
		name_textview = (TextView)findViewById(R.id.name_textview);
		phone_textview = (TextView)findViewById(R.id.phone_textview);
		address_textview = (TextView)findViewById(R.id.address_textview);
		
		if(isExpress){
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
		order_no_textview.setText(orderno);
	}
	
	/**
	 * Sets the same state that initViews derives from isExpress being true; the two handlers and
	 * that branch must stay in step.
	 */
	public void checkExpressClick(View v){
		isExpress = true;
		youjian_btn.setBackgroundResource(R.drawable.n_order_address_selected);
		xianchang_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
		address_view.setVisibility(View.VISIBLE);
		address_content_view.setVisibility(View.VISIBLE);
	}
	
	public void checkNotExpressClick(View v){
		isExpress = false;
		youjian_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
		xianchang_btn.setBackgroundResource(R.drawable.n_order_address_selected);
		address_view.setVisibility(View.GONE);
		address_content_view.setVisibility(View.GONE);
	}
	
	public void selectOtherAddressClick(View v){
		Intent intent = new Intent(mContext, AddressBookActivity.class);
		intent.putExtra("isSelect",true);
		// Request code 101 is what onActivityResult matches; isSelect is passed as true to the
		// address book.
		startActivityForResult(intent, 101);
	}
	
	private void initAddressData(){
		if(address != null){
			name_textview.setText(address.getRealname());
			address_textview.setText(address.getAddress());
			phone_textview.setText(address.getCellphone());
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // resultCode is not checked. A null intent throws and is swallowed, keeping the previous
        // address. A missing data extra sets address to null, so initAddressData leaves the fields
        // as they were.
        if (requestCode == 101) {
            try {
                address = (AddressVo) intent.getSerializableExtra("data");
                initAddressData();
            } catch (Exception e) {
            }
        }
    }
	
	/**
	 * 跳转到提交订单成功的界面
	 * @param v
	 */
	public void submitOrderClick(View v){
		// Opens the success screen without passing the delivery choice or the address.
		startActivity(new Intent(mContext,NewOrderSubmitSuccessActivity.class));
	}

}
