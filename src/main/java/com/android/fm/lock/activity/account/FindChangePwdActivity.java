/*
 * Final step of password recovery. onCreate reads the uid and the token object that
 * FindPwdActivity passes as extras. submitClick checks that the two password fields are non-empty,
 * at least six characters long and equal, then posts the MD5 hash of the first field with uid and
 * token to the reset endpoint. The reply arrives in onResponseSuccess under request code 1: on
 * success the app returns to SignInActivity, and otherwise the server's message is shown.
 */
package com.android.fm.lock.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.MD5andKL;
import com.android.fm.lock.util.ToastUtil;
import com.loopj.android.http.RequestParams;

/**
 * 重置用户密码
 * 
 */
public class FindChangePwdActivity extends NewBaseActivity {

	EditText old_pwd_edittext, new_pwd_edittext;
	Button clear_old_pwd_btn, clear_new_pwd_btn;
	/**
	 * Deserialized from the "vo" extra; resetPwdRequest reads its token_code, so it must be
	 * non-null before a submit.
	 */
	FindPwdActivity.RewriteVo rewrite;

	String uid;
	boolean isResetPwd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_change_pwd);
		connectionManager = ConnectionManager.getInstance(this);
		uid = getIntent().getStringExtra("uid");
		rewrite = (FindPwdActivity.RewriteVo) getIntent().getSerializableExtra("vo");
		initBarViews();
		initViews();
	}

	@Override
	protected void initViews() {
		title_textview.setText("重置密码");
		old_pwd_edittext = (EditText) findViewById(R.id.old_pwd_edittext);
		new_pwd_edittext = (EditText) findViewById(R.id.new_pwd_edittext);
		clear_old_pwd_btn = (Button) findViewById(R.id.clear_old_pwd_btn);
		clear_new_pwd_btn = (Button) findViewById(R.id.clear_new_pwd_btn);
		clear_old_pwd_btn.setVisibility(View.GONE);
		clear_new_pwd_btn.setVisibility(View.GONE);
		old_pwd_edittext.addTextChangedListener(nameTextWatcher);
		new_pwd_edittext.addTextChangedListener(pwdTextWatcher);
	}

	/**
	 * Checks run in order and stop at the first failure with a toast and focus on the offending
	 * field; lengths are measured after trim, so "  12345 " (5 characters once trimmed) is
	 * rejected.
	 */
	public void submitClick(View v) {
		if (old_pwd_edittext.getText().toString().trim().toString()
				.equals("")) {
			old_pwd_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入新密码");
			return;
		}
		if (old_pwd_edittext.getText().toString().trim().toString().length() < 6) {
			old_pwd_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("密码位数不能少于6位");
			return;
		}
		// Both fields are compared after trimming; only a match falls through to the request.
		if (!new_pwd_edittext.getText().toString().trim().toString()
				.equals(old_pwd_edittext.getText().toString().trim().toString())) {
			new_pwd_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("两次密码不一致");
			return;
		}
		// Only the MD5 hash is sent, as the cpp parameter; the plain password never leaves the
		// device.
		resetPwdRequest(MD5andKL.MD5(old_pwd_edittext.getText().toString()));

	}

	private void resetPwdRequest(String pwd1) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("tk", rewrite.token_code);
		params.put("cpp", pwd1);
		// The final argument 1 is the request code that onResponseSuccess filters on.
		requestByPost(params,
				new StringBuilder(API.SERVER_IP).append(
						API.PASSWORD_RESET_URL).toString(), true, 1);
	}

	@Override
	public void onResponseSuccess(String response, int responseCode) {
		super.onResponseSuccess(response, responseCode);
		// Only request code 1 is handled here; other codes get just the superclass handling above.
		if (responseCode == 1) {
			LogUtil.d("test", "response:" + response);
			try {
				// A missing or non-boolean "success" fails here, or when it is unboxed in the if,
				// inside the try, so it ends in the catch with the generic failure toast.
				Boolean success = (Boolean) JsonUtil.getJsonValue(response,
						"success");
				if (success) {
					ToastUtil.getInstance(mActivity).showToast("密码重置成功,请重新登录");
					Intent intent = new Intent(mContext, SignInActivity.class);
					// CLEAR_TOP finishes any activities above an existing SignInActivity in the
					// task, so back does not return to the recovery screens.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					exitAnimation();
				} else {
					String message = (String) JsonUtil.getJsonValue(response,
							"message");
					ToastUtil.getInstance(mActivity).showToast(message);
				}

			} catch (Exception e) {
				LogUtil.d("test", "reset password parse error:" + e);
				ToastUtil.getInstance(mActivity).showToast("密码重置失败,请稍后重试");
			}
		}
	}

	public void clearOldPwdClick(View view) {
		old_pwd_edittext.setText("");
	}

	public void clearNewPwdClick(View view) {
		new_pwd_edittext.setText("");
	}

	/**
	 * Shows the first field's clear button only while it has text; clearOldPwdClick's setText("")
	 * fires this watcher and hides the button again.
	 */
	TextWatcher nameTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length() < 1) {
				clear_old_pwd_btn.setVisibility(View.GONE);
			} else {
				clear_old_pwd_btn.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Same rule for the second field and its clear button, driven by clearNewPwdClick.
	 */
	TextWatcher pwdTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length() < 1) {
				clear_new_pwd_btn.setVisibility(View.GONE);
			} else {
				clear_new_pwd_btn.setVisibility(View.VISIBLE);
			}
		}
	};
}
