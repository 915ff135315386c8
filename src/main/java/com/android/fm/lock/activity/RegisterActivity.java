/*
 * Drives a sign-up screen in two stages. First the user enters a phone number and an image
 * captcha, and getCodeClick sends them to the server for an SMS code. Then the user enters
 * passwords, the SMS code and an optional invitation code, and registerClick submits them. The
 * captcha image, the SMS request and the registration each send a device identifier plus a freshly
 * generated key k. The SMS request reuses the exact identifier the captcha image was loaded with.
 * A Timer counts down the resend button off the UI thread and reports each tick through two
 * Handlers.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.account.NewProfileNormalActivity;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.MD5andKL;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.Rsa;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.TokenVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import m.framework.utils.DeviceHelper;

import okhttp3.Call;

/**
 * Every request callback here runs its UI work directly (toasts, visibility changes), so it relies
 * on OkHttpUtils delivering StringCallback results on the main thread.
 */
public class RegisterActivity extends NewBaseActivity {
	Button getcode_btn;
	Button register_btn;
	EditText phone_edittext;
	EditText pwd_edittext;
	EditText confirm_pwd_edittext;
	EditText wel_code_edittext;
	EditText code_edittext;

	Button clear_phone_btn;
	Button clear_confirm_pwd_btn;
	Button clear_pwd_btn;
	Button clear_wel_code_btn;
	Button clear_code_btn;

	View sms_code_view;
	View sms_line_view;
	View img_code_line_view;
	View img_code_view;
	EditText img_code_edittext;
	Button clear_img_code_btn;
	ImageView img_code_imageview;

	TextView sign_in_textview;

	/**
	 * Invitation code passed in the launching intent's "code" extra; initViews copies it into the
	 * invitation field only when isScan is true.
	 */
	String code = "";

	Timer timer;
	TimerTask timerTask;

	/**
	 * Marks entry from a scan; also forced true later when the intent carries a data URI.
	 */
	boolean isScan = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_register);
		connectionManager = ConnectionManager.getInstance(this);
		// The extras must be read before initViews, because initViews checks isScan and code to
		// prefill the invitation field.
		code = getIntent().getStringExtra("code");
		timer = new Timer();
		returnActivity = getIntent().getStringExtra("returnActivity");
		isNext = getIntent().getBooleanExtra("isNext", true);
		isScan = getIntent().getBooleanExtra("isScan", false);
		initBarViews();
		initViews();

		Intent intent = getIntent();
		if (intent != null) {
			String tSchema = intent.getScheme();
			String tAction = intent.getAction();

			String tDataString = intent.getDataString();

			Uri myURI = intent.getData();

			// Deep-link entry: the URI's "code" query parameter fills the invitation field. This
			// runs after initViews, so it overwrites any value set from the extra.
			if (myURI != null) {
				Log.d("test", tSchema);
				Log.d("test", tAction);
				Log.d("test", tDataString);
				String tValue = myURI.getQueryParameter("code");
				isScan = true;
				wel_code_edittext.setText(tValue);
			}
		}
	}

	@Override
	protected void initViews() {
		getcode_btn = (Button) findViewById(R.id.getcode_btn);
		register_btn = (Button) findViewById(R.id.register_btn);
		phone_edittext = (EditText) findViewById(R.id.phone_edittext);
		phone_edittext.addTextChangedListener(phoneTextWatcher);
		pwd_edittext = (EditText) findViewById(R.id.pwd_edittext);
		pwd_edittext.addTextChangedListener(pwdTextWatcher);
		confirm_pwd_edittext = (EditText) findViewById(R.id.confirm_pwd_edittext);
		confirm_pwd_edittext.addTextChangedListener(confirmPwdTextWather);
		wel_code_edittext = (EditText) findViewById(R.id.wel_code_edittext);
		wel_code_edittext.addTextChangedListener(welCodeTextWatcher);
		code_edittext = (EditText) findViewById(R.id.code_edittext);
		code_edittext.addTextChangedListener(codeTextWatcher);

		clear_phone_btn = (Button) findViewById(R.id.clear_phone_btn);
		clear_confirm_pwd_btn = (Button) findViewById(R.id.clear_confirm_pwd_btn);
		clear_pwd_btn = (Button) findViewById(R.id.clear_pwd_btn);
		clear_wel_code_btn = (Button) findViewById(R.id.clear_wel_code_btn);
		clear_code_btn = (Button) findViewById(R.id.clear_code_btn);

		sms_code_view = (View) findViewById(R.id.sms_code_view);
		sms_line_view = (View) findViewById(R.id.sms_line_view);
		img_code_line_view = (View) findViewById(R.id.img_code_line_view);
		img_code_view = (View) findViewById(R.id.img_code_view);
		img_code_edittext = (EditText) findViewById(R.id.img_code_edittext);
		img_code_edittext.addTextChangedListener(imgcodeTextWatcher);
		clear_img_code_btn = (Button) findViewById(R.id.clear_img_code_btn);
		img_code_imageview = (ImageView) findViewById(R.id.img_code_imageview);
		sign_in_textview = (TextView) findViewById(R.id.sign_in_textview);
		sign_in_textview
				.setText(Html
						.fromHtml("<font color='#a4a4a4'>已经是滑客会员？ </font><font color='#ffffff'>立即登录</font>"));

		// code comes straight from getStringExtra and is dereferenced here whenever isScan is
		// true.
		if (isScan && !code.equals("")) {
			wel_code_edittext.setText(code);
		}

		String euid = DeviceHelper.getInstance(mActivity).getDeviceId();

		// Without a device ID, the current time in milliseconds stands in as the identifier.
		// imgCodeEuid keeps it so the later SMS request can send the same value the captcha was
		// issued for.
		if (euid == null || euid.equals("")) {
			euid = System.currentTimeMillis() + "";
		}
		imgCodeEuid = euid;

		try {

			// The key is a millisecond timestamp joined to a fixed tag, RSA-encrypted with the
			// public key and URL-encoded for the query string. Every request regenerates it, so no
			// two requests share a k.
			k = System.currentTimeMillis() + "@huako";
			k = URLEncoder.encode(Rsa.encryptByPublic(k), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Parameters are appended with "&", so IMAGE_CODE_URL must already end in a query string.
		ImageLoader.getInstance().displayImage(
				API.IMAGE_CODE_URL + "&euid=" + euid + "&k=" + k,
				img_code_imageview);
		LogUtil.e("test", k);

	}

	/**
	 * Reloads the captcha with a new k. The euid changes only when the timestamp fallback is in
	 * use. imgCodeEuid is updated so the next SMS request matches the newest image.
	 */
	public void getImgCode(View view) {
		String euid = DeviceHelper.getInstance(mActivity).getDeviceId();

		if (euid == null || euid.equals("")) {
			euid = System.currentTimeMillis() + "";
		}
		imgCodeEuid = euid;
		try {

			k = System.currentTimeMillis() + "@huako";
			k = URLEncoder.encode(Rsa.encryptByPublic(k), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.e("test", k);
		ImageLoader.getInstance().displayImage(
				API.IMAGE_CODE_URL + "&euid=" + euid + "&k=" + k,
				img_code_imageview);
	}

	public void signInClick(View view) {
		finish();
		enterAnimation();
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure, focusing that field. The
	 * 11-character phone check uses the untrimmed text, so a padded number fails. A password
	 * mismatch clears the confirm field. The SMS code is only checked for being non-empty.
	 */
	public void registerClick(View v) {
		if (phone_edittext.getText().toString().trim().toString().equals("")) {
			phone_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入手机号");
		} else if (phone_edittext.getText().toString().length() != 11) {
			phone_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("手机号格式有误");
		} else if (pwd_edittext.getText().toString().trim().toString()
				.equals("")) {
			pwd_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入密码");
		} else if (!pwd_edittext.getText().toString().trim().toString()
				.equals(confirm_pwd_edittext.getText().toString().trim())) {
			confirm_pwd_edittext.requestFocus();
			confirm_pwd_edittext.setText("");
			ToastUtil.getInstance(this).showToast("两次密码不一致");
		} else if (code_edittext.getText().toString().trim().toString()
				.equals("")) {
			code_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入验证码");
		} else {
			progressDialog.setTitle("提交注册信息...");
			progressDialog.show();
			regiterRequest();
		}
	}

	/**
	 * Uses the stored imgCodeEuid rather than reading the device ID again, so the server can match
	 * the typed code to the captcha image it served.
	 */
	private void getSmsRequest() {
		/*
		 * euid——用户终端设备的唯一标识字符串 cp——注册的手机号 code——用户输入的图片验证码
		 */
		String euid = imgCodeEuid;
		String cp = phone_edittext.getText().toString();
		String code = img_code_edittext.getText().toString().trim();
		try {

			k = System.currentTimeMillis() + "@huako";
			k = URLEncoder.encode(Rsa.encryptByPublic(k), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		showProgressDialog(true);
		StringCallback callback = new StringCallback() {

			@Override
			public void onResponse(String response) {
				LogUtil.e("test", "send code response:" + response);
				showProgressDialog(false);
				try {
					boolean status = (Boolean) JsonUtil.getJsonValue(response,
							"success");
					// On success the captcha row is replaced by the SMS row and the register
					// button takes the place of the get-code button. The response's "cellphone" is
					// stored in phone.
					if (status) {
						sms_line_view.setVisibility(View.VISIBLE);
						sms_code_view.setVisibility(View.VISIBLE);
						code_edittext.requestFocus();
						img_code_line_view.setVisibility(View.GONE);
						img_code_view.setVisibility(View.GONE);
						register_btn.setVisibility(View.VISIBLE);
						getcode_btn.setVisibility(View.INVISIBLE);

						phone = (String) JsonUtil.getJsonValue(response,
								"cellphone");

						ToastUtil.getInstance(mActivity).showToast("短信已发送，请注意查收");
						getcode_btn.setEnabled(false);
						getcode_btn.setBackgroundColor(getResources().getColor(
								R.color.gray));
						// Any earlier countdown task is cancelled first, so two tasks never
						// decrement sec together. The task runs immediately and then every 1000
						// ms. For example, the first tick moves sec from 60 to 59 and shows "59
						// S"; the 60th tick reaches 0 and posts the reset message. From then on,
						// each later tick sees sec == 0 and posts the reset again until the task
						// is cancelled.
						sec = 60;
						if (timerTask != null) {
							timerTask.cancel();
						}
						timerTask = new TimerTask() {

							@Override
							public void run() {
								if (sec > 0) {
									sec--;
									codeHandler.sendEmptyMessage(0);
								}
								if (sec == 0) {
									codeInitHandler.sendEmptyMessage(0);
								}
							}
						};
						timer.schedule(timerTask, 0, 1 * 1000);
					} else {
						String msg = (String) JsonUtil.getJsonValue(response,
								"message");
						ToastUtil.getInstance(mActivity).showToast(msg);
					}
				} catch (Exception e) {
					ToastUtil.getInstance(mActivity).showToast(
							"error:短信发送失败，请联系客服");
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				showProgressDialog(false);
				ToastUtil.getInstance(mActivity).showToast(
						"error:短信发送失败，请联系客服");
			}
		};

		OkHttpUtils
				.get()
				.url(API.SERVER_IP + API.VERFIY_URL + "&euid=" + euid + "&cp="
						+ cp + "&code=" + code + "&k=" + k).build()
				.execute(callback);
	}

	public void clearPhoneClick(View view) {
		phone_edittext.setText("");
	}

	public void clearPwdClick(View view) {
		pwd_edittext.setText("");
	}

	public void clearConPwdClick(View view) {
		confirm_pwd_edittext.setText("");
	}

	public void clearImgCodeClick(View view) {
		img_code_edittext.setText("");
	}

	public void clearWelCodeClick(View view) {
		wel_code_edittext.setText("");
	}

	public void clearCodeClick(View view) {
		code_edittext.setText("");
	}

	/**
	 * Reads the device ID directly, without the timestamp fallback used for the captcha. The
	 * password goes out as the MD5 of the untrimmed confirm field. The invitation code is appended
	 * as invcode only when that field is non-empty; otherwise the two URLs are identical.
	 */
	private void regiterRequest() {
		String euid = DeviceHelper.getInstance(mActivity).getDeviceId();
		String cp = phone_edittext.getText().toString();
		String cpp = MD5andKL.MD5(confirm_pwd_edittext.getText().toString());
		String sms = code_edittext.getText().toString();
		String invcode = "";
		if (!wel_code_edittext.getText().toString().equals("")) {
			invcode = wel_code_edittext.getText().toString();
		}
		try {

			k = System.currentTimeMillis() + "@huako";
			k = URLEncoder.encode(Rsa.encryptByPublic(k), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		showProgressDialog(true);
		StringCallback callback = new StringCallback() {

			@Override
			public void onResponse(String response) {
				showProgressDialog(false);
				LogUtil.d("test", "reg response:" + response);
				try {
					boolean success = (Boolean) JsonUtil.getJsonValue(response,
							"success");
					// Both the raw "success" value and the parsed LoginResponse.success must be
					// true. The user entity, the score and a TokenVo built from token_code and
					// token_valid are then persisted before NewProfileNormalActivity starts with
					// opt "1". This activity is not finished here.
					if (success) {
						SignInActivity.LoginResponse loginResponse = (SignInActivity.LoginResponse) JsonUtil
								.jsonToBean(response, SignInActivity.LoginResponse.class);
						if (loginResponse.success) {
							Constant.setUserEntity(mActivity,
									loginResponse.user);
							ProfileUtil.saveAccountVo(mActivity,
									loginResponse.score);
							TokenVo tokenVo = new TokenVo();
							tokenVo.token_code = loginResponse.token_code;
							tokenVo.token_valid = loginResponse.token_valid;
							Constant.saveToken(mActivity, tokenVo);
							ToastUtil.getInstance(mActivity).showToast("注册成功");
							Intent intent = new Intent(mContext,
									NewProfileNormalActivity.class);
							intent.putExtra("opt", "1");
							startActivity(intent);
						} else {
							ToastUtil.getInstance(mActivity).showToast(
									loginResponse.message);
						}
					} else {
						String message = (String) JsonUtil.getJsonValue(
								response, "message");
						ToastUtil.getInstance(mActivity).showToast(message);
					}
				} catch (Exception e) {
					ToastUtil.getInstance(mActivity).showToast("注册失败");
				}

			}

			@Override
			public void onError(Call call, Exception e) {
				showProgressDialog(false);
				ToastUtil.getInstance(mActivity).showToast("注册失败");
			}
		};

		LogUtil.e("test", "euid:" + euid);
		LogUtil.e("test", "cp:" + cp);
		LogUtil.e("test", "key:" + k);
		LogUtil.e("test", "invcode:" + invcode);
		if (invcode.equals("")) {

			OkHttpUtils
					.get()
					.url(API.SERVER_IP + API.REGISTER_URL + "&euid=" + euid
							+ "&cp=" + cp + "&cpp=" + cpp + "&sms=" + sms
							+ "&k=" + k).build().execute(callback);
		} else {
			OkHttpUtils
					.get()
					.url(API.SERVER_IP + API.REGISTER_URL + "&euid=" + euid
							+ "&cp=" + cp + "&cpp=" + cpp + "&sms=" + sms
							+ "&k=" + k + "&invcode=" + invcode).build()
					.execute(callback);
		}
	}

	/**
	 * Only delegates to the base class; registration responses arrive through the OkHttp callbacks
	 * instead.
	 */
	@Override
	public void onResponseSuccess(String response, int responseCode) {
		super.onResponseSuccess(response, responseCode);
	}

	/**
	 * Each of these watchers shows its field's clear button while the field has text and hides it
	 * once the field is emptied.
	 */
	TextWatcher phoneTextWatcher = new TextWatcher() {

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
				clear_phone_btn.setVisibility(View.GONE);
			} else {
				clear_phone_btn.setVisibility(View.VISIBLE);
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

	TextWatcher confirmPwdTextWather = new TextWatcher() {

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
				clear_confirm_pwd_btn.setVisibility(View.GONE);
			} else {
				clear_confirm_pwd_btn.setVisibility(View.VISIBLE);
			}

		}
	};

	TextWatcher welCodeTextWatcher = new TextWatcher() {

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
				clear_wel_code_btn.setVisibility(View.GONE);
			} else {
				clear_wel_code_btn.setVisibility(View.VISIBLE);
			}

		}
	};

	TextWatcher imgcodeTextWatcher = new TextWatcher() {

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
				clear_img_code_btn.setVisibility(View.GONE);
			} else {
				clear_img_code_btn.setVisibility(View.VISIBLE);
			}

		}
	};

	TextWatcher codeTextWatcher = new TextWatcher() {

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
				clear_code_btn.setVisibility(View.GONE);
			} else {
				clear_code_btn.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Same phone checks as registerClick, plus a non-empty image captcha. The SMS request is sent
	 * only when all three checks pass.
	 */
	public void getCodeClick(View view) {
		if (phone_edittext.getText().toString().trim().toString().equals("")) {
			phone_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入手机号");
		} else if (phone_edittext.getText().toString().length() != 11) {
			phone_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("手机号格式有误");
		} else if (img_code_edittext.getText().toString().trim().equals("")) {
			img_code_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入图片验证码");
		} else {
			getSmsRequest();
		}
	}

	/**
	 * Holds the cellphone value returned by a successful SMS request.
	 */
	String phone = "";
	String phoneCode = "";

	Random random = new Random();
	/**
	 * Countdown seconds for the resend button. The timer thread writes it and codeHandler reads it
	 * on the UI thread.
	 */
	int sec = 60;

	/**
	 * Created during activity construction on the main thread, so messages sent from the Timer
	 * thread are handled on the UI thread where the button can be changed.
	 */
	Handler codeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			getcode_btn.setText(sec + " S");
		}
	};
	/**
	 * Restores the button's enabled state, background and label when the countdown reaches zero.
	 */
	Handler codeInitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			getcode_btn.setEnabled(true);
			getcode_btn.setBackgroundResource(R.drawable.get_code_xml);
			getcode_btn.setText("获取验证码");
		}
	};

	/**
	 * Most recent request key; overwritten before every captcha, SMS and registration request.
	 */
	String k;
	String imgCodeEuid;

	/**
	 * Cancelling the Timer discards its scheduled task, so no further messages reach the handlers
	 * after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}

	/**
	 * Closes the screen with the exit transition, whereas signInClick uses the enter transition.
	 */
	public void exitClick(View v) {
		finish();
		exitAnimation();
	}
}
