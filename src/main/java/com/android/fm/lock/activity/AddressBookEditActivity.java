/*
 * Edits one delivery address passed in under the "address" extra. The fields are filled from it,
 * checked in the same order as when adding, and posted along with its id under "deliver". A reply
 * whose "success" is true closes the screen, and the list screen reloads when it is shown again.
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
import com.android.fm.lock.vo.AddressVo;
import com.loopj.android.http.RequestParams;

public class AddressBookEditActivity extends NewBaseActivity {

	/**
	 * Stays null when the extra is missing, and the fields then start empty.
	 */
	AddressVo address = null;
	EditText address_name_edittext;
	EditText phone_edittext;
	EditText address_edittext;
	CheckBox default_CheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book_edit);
		connectionManager = ConnectionManager.getInstance(this);
		address = (AddressVo) getIntent().getSerializableExtra("address");

		initBarViews();
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		title_textview.setText("编辑收货地址");
		default_CheckBox = ((CheckBox) findViewById(R.id.default_address_checkbox));
		address_name_edittext = ((EditText) findViewById(R.id.address_name_edittext));
		phone_edittext = ((EditText) findViewById(R.id.phone_edittext));
		address_edittext = ((EditText) findViewById(R.id.address_edittext));
	}

	private void initData() {
		if (address != null) {
			address_name_edittext.setText(address.getRealname());
			phone_edittext.setText(address.getCellphone());
			address_edittext.setText(address.getAddress());
			// An inuse value of "1" marks the default address and ticks the box. Any other value
			// leaves it unticked.
			if (address.getInuse().equals("1")) {
				default_CheckBox.setChecked(true);
			} else {
				default_CheckBox.setChecked(false);
			}
		}
	}

	/**
	 * Uses the same checks as the add screen: name, then a phone that is non-empty and exactly 11
	 * characters, then address. The first failure shows a toast and focuses its field.
	 */
	public void submitClick(View v) {
		// 提交
		if (address_name_edittext.getText().toString().equals("")) {
			ToastUtil.getInstance(mActivity).showToast("收货人姓名不能为空");
			address_name_edittext.requestFocus();
		} else if (phone_edittext.getText().toString().equals("")) {
			ToastUtil.getInstance(mActivity).showToast("手机号码不能为空");
			phone_edittext.requestFocus();
		}else if(phone_edittext.getText().toString().length() !=11){
			ToastUtil.getInstance(mActivity).showToast("手机格式有误");
			phone_edittext.requestFocus();
		} else if (address_edittext.getText().toString().equals("")) {
			ToastUtil.getInstance(mActivity).showToast("收货详细地址不能为空");
			address_edittext.requestFocus();
		} else {
			RequestParams params = new RequestParams();
			params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
			params.put("uid", Constant.getUserEntity(mActivity).id);
			// deliver tells the server which stored address to overwrite. It is taken from the
			// address passed in, not from the fields.
			params.put("deliver", address.getId());
			params.put("realname", address_name_edittext.getText().toString());
			params.put("cellphone", phone_edittext.getText().toString());
			params.put("address", address_edittext.getText().toString());
			// default is sent as 1 when the box is ticked and 0 otherwise.
			params.put("default", default_CheckBox.isChecked() == true ? 1 : 0);
			setTitleMessage("正在提交数据...");
			requestByPost(params, "https://api.example/index.php?fm=" + API.DELIVER_EDIT_URL, true, 1);
		}
	}

	@Override
	public void onResponseSuccess(String json, int flag) {
		super.onResponseSuccess(json, flag);
		LogUtil.d("test", json);
		try {
			// A missing or non-boolean "success" field makes the cast throw, which the catch
			// handles by showing the failure toast.
			if (flag == 1) {
				boolean addressBookEdit = (Boolean) JsonUtil.getJsonValue(json, "success");
				if (addressBookEdit) {
					ToastUtil.getInstance(mActivity).showToast("修改成功");
					// Only a true "success" closes the screen. A false value keeps the entered
					// values on screen for another try.
					finish();
				}else{
					ToastUtil.getInstance(mActivity).showToast("修改失败");
				}
			}
		} catch (Exception e) {
			ToastUtil.getInstance(mActivity).showToast("修改失败");
		}
	}

}
