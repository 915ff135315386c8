/*
 * Form for adding a delivery address. The user types a name and an 11-character phone number,
 * picks a region through ChoiceRegionActivity, types the street and may mark the address as
 * default. submitClick checks the fields in order and stops at the first empty or malformed one,
 * then posts them with the session token and user id. The region and street are joined with a
 * space into one address value. The title shows a progress message while the request runs, is
 * reset on each failure path, and on success the screen closes so the list screen refetches on
 * resume.
 */
package com.android.fm.lock.activity.account.address;

import android.app.Activity;
import android.content.Intent;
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
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class AddressBookAddActivity extends NewBaseActivity {

	EditText address_name_edittext;
	EditText phone_edittext;
	EditText region_edittext;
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
		default_CheckBox = (CheckBox) findViewById(R.id.default_address_checkbox);

		address_name_edittext = (EditText) findViewById(R.id.address_name_edittext);
		phone_edittext = (EditText) findViewById(R.id.phone_edittext);
		region_edittext = (EditText) findViewById(R.id.region_edittext);
		address_edittext = (EditText) findViewById(R.id.street_edittext);
	}
	
	/**
	 * Any RESULT_OK result is taken as a region pick whatever the request code; the three names
	 * are joined with single spaces, e.g. province, city and district become "Province City
	 * District".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			Bundle bundle = data.getExtras();
			String ProviceName = bundle.getString("ProviceName");
			String CityName = bundle.getString("CityName");
			String DistrictName = bundle.getString("DistrictName");
			region_edittext.setText(ProviceName+" "+CityName+" "+DistrictName);
		}
	}

	/**
	 * submitClick also calls this when the region is empty, so a missing region opens the picker
	 * directly instead of only focusing a field.
	 */
	public void choiceRegion(View v){
		Intent intent = new Intent(this,ChoiceRegionActivity.class);
		startActivityForResult(intent, 1);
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
		} else if (region_edittext.getText().toString().equals("")) {
			ToastUtil.getInstance(mActivity).showToast("地区信息不能为空");
			choiceRegion(v);
		} else if (address_edittext.getText().toString().equals("")) {
			ToastUtil.getInstance(mActivity).showToast("街道信息不能为空");
			address_edittext.requestFocus();
		} else {
			RequestParams params = new RequestParams();
			params.put("tk", ProfileUtil.getTokenData(mContext).token_code);
			params.put("uid", Constant.getUserEntity(mActivity).id);
			params.put("realname", address_name_edittext.getText().toString());
			params.put("cellphone", phone_edittext.getText().toString());
			// For example, region "Province City District" and street "Main Road" are sent as
			// "Province City District Main Road".
			params.put("address", region_edittext.getText().toString()+" "+address_edittext.getText().toString());
			// The checkbox is sent as 1 when checked and 0 otherwise.
			params.put("default", default_CheckBox.isChecked() ? 1 : 0);
			setTitleMessage("正在提交数据...");
			httpClient.post(API.SERVER_IP + API.DELIVER_ADD_URL,params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							title_textview.setText("添加收货地址");
							ToastUtil.getInstance(mActivity).showToast("网络异常，添加失败");
						}
	
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							try {
								// If the success value can't be read as a Boolean, the cast or
								// unboxing throws, and the catch below reports it as a failed add.
								boolean status = (Boolean)JsonUtil.getJsonValue(response, "success");
								if(status){
									ToastUtil.getInstance(mActivity).showToast("添加成功");
									finish();
									exitAnimation();
								} else {
									title_textview.setText("添加收货地址");
									ToastUtil.getInstance(mActivity).showToast("添加失败");
								}
							} catch (Exception e) {
								title_textview.setText("添加收货地址");
								ToastUtil.getInstance(mActivity).showToast("添加失败");
							}
						}
					});
		}
	}

}
