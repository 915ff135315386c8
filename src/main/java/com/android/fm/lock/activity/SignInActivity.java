/*
 * Logs the user in with a phone number and password. onCreate opens the "UserInfo" preferences,
 * binds the views, and refills both fields when the remember checkbox was saved as checked.
 * signClick checks the input, stores the checkbox state and calls requestSignIn. requestSignIn
 * sends a GET with the number, the MD5 of the password and an encrypted timestamp token. On
 * success the callback stores the user, account and token, saves the credentials if remember is
 * checked, and calls returnActivity; two text watchers show each clear button only while its field
 * has text.
 */
package com.android.fm.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.account.FindPwdActivity;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.MD5andKL;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.Rsa;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AccountVo;
import com.android.fm.lock.vo.TokenVo;
import com.android.fm.lock.vo.UserVo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SignInActivity extends NewBaseActivity {
	EditText sign_in_username_edittext;
	EditText sign_in_pwd_edittext;
	TextView find_pwd_textview;
	TextView signup_textview;
	Button clear_name_btn;
	Button clear_pwd_btn;
	CheckBox rembPassword;
	SharedPreferences sharedPreferences;
	/**
	 * Set from the fields only after a successful login, and written to preferences only when the
	 * remember checkbox is checked.
	 */
	String userName, password;

	/**
	 * Mapped from the JSON reply: success picks the branch in onResponse, message is shown on
	 * failure, and token_code and token_valid are copied into a TokenVo.
	 */
	public class LoginResponse {
		public boolean success;
		public String uid;
		public AccountVo score;
		public UserVo user;
		public String message;
		public String token_code;
		public String token_valid;
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_sign_in);
		// These preferences hold the ISCHECK flag and, once a checked login succeeds, user_name
		// and password; initDate reads them, so it must run after this line and after initViews
		// has bound rembPassword.
		sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		connectionManager = ConnectionManager.getInstance(this);
		initBarViews();
		initViews();
		initDate();
		// returnActivity and isNext are not declared here, so they come from the base class;
		// isNext defaults to true when the extra is absent.
		returnActivity = getIntent().getStringExtra("returnActivity");
		isNext = getIntent().getBooleanExtra("isNext", true);	
	}

	private void initDate() {
		// The watchers are already attached, so a prefilled non-empty field also makes its clear
		// button visible.
		if(sharedPreferences.getBoolean("ISCHECK", false)){
			rembPassword.setChecked(true);
			sign_in_username_edittext.setText(sharedPreferences.getString("user_name", ""));
			sign_in_pwd_edittext.setText(sharedPreferences.getString("password", ""));
		}
	}

	@Override
	protected void initViews() {
		sign_in_username_edittext = (EditText) findViewById(R.id.sign_in_username_edittext);
		sign_in_pwd_edittext = (EditText) findViewById(R.id.sign_in_pwd_edittext);
		clear_name_btn = (Button) findViewById(R.id.clear_name_btn);
		clear_pwd_btn = (Button) findViewById(R.id.clear_pwd_btn);
		// Both buttons start hidden and are toggled only by the watchers below.
		clear_name_btn.setVisibility(View.GONE);
		clear_pwd_btn.setVisibility(View.GONE);
		sign_in_username_edittext.addTextChangedListener(nameTextWatcher);
		sign_in_pwd_edittext.addTextChangedListener(pwdTextWatcher);
		find_pwd_textview = (TextView) findViewById(R.id.find_pwd_textview);
		signup_textview = (TextView) findViewById(R.id.signup_textview);
		// Two font runs give the prompt and the action different colours within one TextView.
		signup_textview.setText(Html
				.fromHtml("<font color='#a4a4a4'>还不是滑客会员？ </font><font color='#ffffff'>立即注册</font>"));
		// OR-ing keeps the existing paint flags and adds only the underline.
		find_pwd_textview.setPaintFlags(find_pwd_textview.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		find_pwd_textview.setOnClickListener(clickListener);
		rembPassword = (CheckBox) findViewById(R.id.cb_true);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the find-password view is given this listener, so the identity check routes its
			// clicks to FindPwdActivity.
			if (v == find_pwd_textview) {
				startActivity(new Intent(mContext, FindPwdActivity.class));
				enterAnimation();
			}
		}
	};
	public void signUpClick(View v) {
		startActivity(new Intent(mContext, RegisterActivity.class));
		enterAnimation();
	}
	/**
	 * Only flips the checkbox; its state is read in signClick and again when the login reply
	 * arrives.
	 */
	public void changeCheckBox(View v) {
		 if(rembPassword.isChecked()){
			rembPassword.setChecked(false);
		}else{
			rembPassword.setChecked(true);
		}
	}

	public void signClick(View v) {

		// Trimmed before comparing, so input that is only spaces counts as empty; the username is
		// checked first, so at most one toast shows and focus moves to the first empty field.
		if (sign_in_username_edittext.getText().toString().trim().toString()
				.equals("")) {
			sign_in_username_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入手机号码");
		} else if (sign_in_pwd_edittext.getText().toString().trim().toString()
				.equals("")) {
			sign_in_pwd_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入密码");
		} else {
			setTitleMessage("正在登录...");
			// The flag is committed before the request, so it persists even if the login then
			// fails; the credentials themselves are written only on success.
			if (rembPassword.isChecked()) {
				sharedPreferences.edit().putBoolean("ISCHECK", true).commit();
			} else {
				sharedPreferences.edit().putBoolean("ISCHECK", false).commit();
			}
			requestSignIn();
		}

	}

	private void requestSignIn() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cp", sign_in_username_edittext.getText().toString());
		params.put("cpp",
				MD5andKL.MD5(sign_in_pwd_edittext.getText().toString()));

		// The URL is built from these locals: cp is URL-encoded below and cpp is the MD5 result of
		// the raw password.
		String cp = sign_in_username_edittext.getText().toString();
		String cpp = MD5andKL.MD5(sign_in_pwd_edittext.getText().toString());
		// If encoding throws, k stays empty and cp may stay unencoded, yet the request is still
		// sent.
		String k = "";
		try {
			// timestamped token, encrypted with the server's public key
			cp = URLEncoder.encode(cp, "UTF-8");
			k = System.currentTimeMillis() + "@huako";
			// URL-encoding lets the encrypted value travel inside the query string.
			k = URLEncoder.encode(Rsa.encryptByPublic(k), "UTF-8");
			params.put("k", k);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Shown before sending and hidden first thing in both callbacks, so it closes on error, on
		// failure and on success.
		showProgressDialog(true);
		StringCallback callback = new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				showProgressDialog(false);
				ToastUtil.getInstance(mActivity).showToast("登录异常");
			}

			@Override
			public void onResponse(String response) {
				showProgressDialog(false);
				try {
					// A parse error or a null reply lands in the catch below and shows the same
					// generic error toast as a network error.
					LoginResponse responseVo = (LoginResponse) JsonUtil
							.jsonToBean(response, LoginResponse.class);
					if (responseVo.success) {
						// User, account and token are stored before returnActivity runs, so the
						// next screen can read them.
						Constant.setUserEntity(mActivity, responseVo.user);
						ProfileUtil.saveAccountVo(mActivity, responseVo.score);
						TokenVo tokenVo = new TokenVo();
						tokenVo.token_code = responseVo.token_code;
						tokenVo.token_valid = responseVo.token_valid;
						Constant.saveToken(mActivity, tokenVo);
						ToastUtil.getInstance(mActivity).showToast("登录成功");
						// Reread from the fields when the reply arrives, not captured when the
						// request was sent.
						userName = sign_in_username_edittext.getText()
								.toString();
						password = sign_in_pwd_edittext.getText().toString();
						if (rembPassword.isChecked()) {
							SharedPreferences.Editor sharedata = sharedPreferences
									.edit();
							sharedata.putString("user_name", userName);
							sharedata.putString("password", password);
							sharedata.commit();
						}
						returnActivity();
					} else {
						ToastUtil.getInstance(mActivity).showToast(
								responseVo.message);
					}

				} catch (Exception e) {
					ToastUtil.getInstance(mActivity).showToast("登录异常");
				}
			}
		};
		// Values are appended with "&", so API.LOGIN_URL must already hold a query part, e.g.
		// "...?a=b&cp=...&cpp=...&k=...".
		OkHttpUtils.get()
				.url(API.SERVER_IP + API.LOGIN_URL + "&cp=" + cp + "&cpp="
						+ cpp + "&k=" + k).build().execute(callback);
	}

	/**
	 * The login above goes through OkHttpUtils rather than these callbacks; this override only
	 * adds a debug log.
	 */
	@Override
	public void onResponseSuccess(String response, int responseCode) {
		super.onResponseSuccess(response, responseCode);
		LogUtil.d("test", "response:" + response);
	}

	@Override
	public void onResponseFailed(String msg) {
		super.onResponseFailed(msg);
	}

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
			// An empty field hides its clear button; any character shows it.
			if (s.toString().length() < 1) {
				clear_name_btn.setVisibility(View.GONE);
			} else {
				clear_name_btn.setVisibility(View.VISIBLE);
			}
		}
	};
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
				clear_pwd_btn.setVisibility(View.GONE);
			} else {
				clear_pwd_btn.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Setting empty text fires the watcher, which hides the clear button.
	 */
	public void clearNameClick(View view) {
		sign_in_username_edittext.setText("");
	}

	public void clearPwdClick(View view) {
		sign_in_pwd_edittext.setText("");
	}

	public void exitClick(View v) {
		finish();
		exitAnimation();
	}

	/**
	 * Both fields' tokens are used so the keyboard closes whichever field had focus.
	 */
	public void closeSoftIputClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(sign_in_pwd_edittext.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(sign_in_username_edittext.getWindowToken(), 0);
	}
}
