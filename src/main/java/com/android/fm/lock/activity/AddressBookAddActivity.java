/*
 * Collects a new delivery address from three text fields and a default checkbox, checks the fields
 * in order and, if all pass, posts them with the user's token and id. A reply whose "success" is
 * true closes the screen, while false or an unreadable reply shows a failure toast.
 */
package com.android.fm.lock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.fm.lock.R;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.loopj.android.http.RequestParams;

public class AddressBookAddActivity extends NewBaseActivity{

	EditText address_name_edittext;
	EditText phone_edittext;
	EditText address_edittext;
	CheckBox default_CheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book_add);
		connectionManager = ConnectionManager.getInstance(this);
		
		initBarViews();
		initViews();
	}

	@Override
	protected void initViews() {
		title_textview.setText("添加收货地址");
		default_CheckBox = ((CheckBox) findViewById(R.id.default_address_checkbox));
		address_name_edittext = ((EditText) findViewById(R.id.address_name_edittext));
		phone_edittext = ((EditText) findViewById(R.id.phone_edittext));
		address_edittext = ((EditText) findViewById(R.id.address_edittext));
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows a toast and moves focus to
	 * that field. The phone only has to be exactly 11 characters long, because its content is not
	 * checked, so "1234567890a" passes.
	 */
	public void submitClick(View v){
		//提交
		if (address_name_edittext.getText().toString().equals("")) {
			ToastUtil.getInstance(mActivity).showToast("收货人姓名不能为空");
			address_name_edittext.requestFocus();
		}else if (phone_edittext.getText().toString().equals("")) {
			ToastUtil.getInstance(mActivity).showToast("手机号码不能为空");
			phone_edittext.requestFocus();
		}else if(phone_edittext.getText().toString().length() !=11){
			ToastUtil.getInstance(mActivity).showToast("手机格式有误");
			phone_edittext.requestFocus();
		}else if (address_edittext.getText().toString().equals("")) {
			ToastUtil.getInstance(mActivity).showToast("收货详细地址不能为空");
			address_edittext.requestFocus();
		}else {
			RequestParams params = new RequestParams();
			params.put("tk", ProfileUtil.getTokenData(mContext).token_code);
			params.put("uid", Constant.getUserEntity(mActivity).id);
			params.put("realname", address_name_edittext.getText().toString());
			params.put("cellphone", phone_edittext.getText().toString());
			params.put("address", address_edittext.getText().toString());
			// The checkbox is sent as 1 when checked and 0 otherwise.
			params.put("default", default_CheckBox.isChecked() == true ? 1 : 0);
			setTitleMessage("正在提交数据...");
			requestByPost(params, "https://api.example/index.php?fm=" + API.DELIVER_ADD_URL, true, 1);
		}
	}
	
	@Override
	public void onResponseSuccess(String json, int flag) {
		super.onResponseSuccess(json, flag);
		LogUtil.d("test", json);
		if(flag == 1){
			try {
				boolean addressBookAdd;
				// The cast throws if "success" is missing or not a boolean, and the catch then
				// shows the same failure toast as a false value.
				addressBookAdd = (Boolean) JsonUtil.getJsonValue(json , "success");
				if(addressBookAdd){
					ToastUtil.getInstance(mActivity).showToast("添加成功");
					finish();
					exitAnimation();
				}else{
					ToastUtil.getInstance(mActivity).showToast("添加失败");
				}
			} catch (Exception e) {
				ToastUtil.getInstance(mActivity).showToast("添加失败");
			}
		}
	}

}
