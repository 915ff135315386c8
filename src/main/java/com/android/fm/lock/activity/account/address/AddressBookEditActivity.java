/*
 * Form for changing one delivery address, which the list screen passes in as the serializable
 * extra "address". onCreate reads that object before building views, then initData copies its
 * name, phone, address and default flag into the fields. submitClick applies the same field checks
 * as the add form, without a region step. It then posts the edited values with the address id as
 * deliver. Success closes the screen, and every other outcome shows a toast and keeps the form
 * open.
 */
package com.android.fm.lock.activity.account.address;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AddressVo;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class AddressBookEditActivity extends NewBaseActivity {
	
	EditText address_name_edittext;
	EditText phone_edittext;
	EditText address_edittext;
	CheckBox default_CheckBox;
	
	/**
	 * Stays null if the screen is opened without the extra, which leaves the fields blank.
	 */
	AddressVo address = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book_edit);
		connectionManager = ConnectionManager.getInstance(this);
		address = (AddressVo) getIntent().getSerializableExtra("address");
		initBarViews();
		initViews();
		// initData must follow initViews because it writes into the fields that initViews looks
		// up.
		initData();
	}
	
	@Override
	protected void initViews() {
		title_textview.setText("编辑收货地址");
		default_CheckBox = (CheckBox) findViewById(R.id.default_address_checkbox);
		
		address_name_edittext = (EditText) findViewById(R.id.address_name_edittext);
		phone_edittext = (EditText) findViewById(R.id.phone_edittext);
		address_edittext = (EditText) findViewById(R.id.address_edittext);
	}
	
	private void initData(){
		if(address != null){
			address_name_edittext.setText(address.getRealname());
			phone_edittext.setText(address.getCellphone());
			address_edittext.setText(address.getAddress());
			// Only the exact string "1" in inuse marks the address as default; any other value
			// unchecks the box.
			if(address.getInuse().equals("1")){
				default_CheckBox.setChecked(true);
			}else{
				default_CheckBox.setChecked(false);
			}
		}
	}
	
	public void submitClick(View v) {
		if (address_name_edittext.getText().toString().equals("")) {
			ToastUtil.getInstance(mActivity).showToast("收货人姓名不能为空");
			address_name_edittext.requestFocus();
		} else if (phone_edittext.getText().toString().equals("")) {
			ToastUtil.getInstance(mActivity).showToast("手机号码不能为空");
			phone_edittext.requestFocus();
		} else if (phone_edittext.getText().toString().length() != 11) {
			ToastUtil.getInstance(mActivity).showToast("手机格式有误");
			phone_edittext.requestFocus();
		} else if (address_edittext.getText().toString().equals("")) {
			ToastUtil.getInstance(mActivity).showToast("收货详细地址不能为空");
			address_edittext.requestFocus();
		} else {
			RequestParams params = new RequestParams();
			params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
			params.put("uid", Constant.getUserEntity(mActivity).id);
			// The id sent as deliver tells the server which address to replace; it is the one
			// loaded in onCreate.
			params.put("deliver", address.getId());
			params.put("realname", address_name_edittext.getText().toString());
			params.put("cellphone", phone_edittext.getText().toString());
			// Unlike the add form, the address is sent as the single edited text, since region and
			// street are not split on this screen.
			params.put("address", address_edittext.getText().toString());
			params.put("default", default_CheckBox.isChecked() ? 1 : 0);
			setTitleMessage("正在提交数据...");
			httpClient.post(API.SERVER_IP + API.DELIVER_EDIT_URL,params,
					new TextHttpResponseHandler() {
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							ToastUtil.getInstance(mActivity).showToast("修改失败");
						}
	
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							try {
								// If the success value can't be read as a Boolean, the cast or
								// unboxing throws, and the catch below shows the failure toast.
								boolean status = (Boolean)JsonUtil.getJsonValue(response, "success");
								if(status){
									ToastUtil.getInstance(mActivity).showToast("修改成功");
									finish();
								}else{
									ToastUtil.getInstance(mActivity).showToast("修改失败");
								}
							} catch (Exception e) {
								ToastUtil.getInstance(mActivity).showToast("修改失败");
							}
						}
					});
		}
	}

}
