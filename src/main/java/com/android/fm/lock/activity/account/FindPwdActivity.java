/*
 * Forgot-password screen, the first step of recovery. It loads an image captcha keyed by a device
 * id, sends an SMS code once the phone number and image code pass local checks, then verifies
 * phone plus SMS code and hands the returned uid and token to FindChangePwdActivity. Each of these
 * requests carries k, a current-time string passed through Rsa.encryptByPublic and URL-encoded.
 * After a successful SMS send the image-code row gives way to the SMS row, and a Timer drives a
 * 60-second countdown through two Handlers on the main thread; onDestroy cancels that Timer.
 */
package com.android.fm.lock.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.Rsa;
import com.android.fm.lock.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import m.framework.utils.DeviceHelper;

import okhttp3.Call;

/**
 * 忘记密码页面
 * 
 */
public class FindPwdActivity extends NewBaseActivity {

	EditText phone_edittext, code_edittext, img_code_edittext;
	Button getcode_btn, clear_phone_btn, clear_code_btn, submit_btn,
			clear_img_code_btn;
	View  sms_code_view, sms_line_view,
			img_code_line_view, img_code_view;
	ImageView img_code_imageview;
	/**
	 * One Timer lives as long as the activity; timerTask is replaced on each successful SMS send,
	 * and the old task is cancelled first so two tasks never decrement sec together.
	 */
	Timer timer;

	TimerTask timerTask;

	/**
	 * k is rebuilt before every request, so each URL carries the time of its own request.
	 */
	String k = "";
	/**
	 * Device id used for the captcha image currently shown; sendSmsRequest sends this same value
	 * instead of reading a new id, keeping the SMS request's euid equal to the one in the captcha
	 * URL.
	 */
	String imgCodeEuid;
	String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_findpwd);
		connectionManager = ConnectionManager.getInstance(this);
		timer = new Timer();
		initBarViews();
		initViews();
	}

	@Override
	protected void initViews() {
		getcode_btn = (Button) findViewById(R.id.getcode_btn);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		phone_edittext = (EditText) findViewById(R.id.phone_edittext);
		phone_edittext.addTextChangedListener(phoneTextWatcher);
		code_edittext = (EditText) findViewById(R.id.code_edittext);
		code_edittext.addTextChangedListener(codeTextWatcher);
		sms_code_view = findViewById(R.id.sms_code_view);
		sms_line_view = findViewById(R.id.sms_line_view);
		img_code_line_view = findViewById(R.id.img_code_line_view);
		img_code_view = findViewById(R.id.img_code_view);
		clear_code_btn = (Button) findViewById(R.id.clear_code_btn);
		img_code_edittext = (EditText) findViewById(R.id.img_code_edittext);
		img_code_edittext.addTextChangedListener(imgcodeTextWatcher);
		clear_img_code_btn = (Button) findViewById(R.id.clear_img_code_btn);
		img_code_imageview = (ImageView) findViewById(R.id.img_code_imageview);
		clear_phone_btn = (Button) findViewById(R.id.clear_phone_btn);

		// Load the image code with the device id and an RSA-encrypted timestamp key

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission and can return null or empty, in which
		// case the current time in milliseconds stands in as the id.
		String euid = tm.getDeviceId();
		if (euid == null || euid.equals("")) {
			euid = System.currentTimeMillis() + "";
		}
		imgCodeEuid = euid;

		try {
			k = System.currentTimeMillis() + "@lockvendor";
			// UTF-8 is always supported by Java, so this catch is not expected to run.
			k = URLEncoder.encode(Rsa.encryptByPublic(k), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// ImageLoader fetches the image and sets it on img_code_imageview asynchronously; because
		// k includes the current time, each load builds a different URL.
		ImageLoader.getInstance().displayImage(
				API.IMAGE_CODE_URL + "&euid=" + euid + "&k=" + k,
				img_code_imageview);

	}

	/**
	 * Click handler that repeats the captcha load from initViews with a new k; imgCodeEuid is
	 * updated so the next SMS request matches the new image.
	 */
	public void getImgCode(View view) {
		// Reload the image code with a fresh encrypted timestamp key
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String euid = tm.getDeviceId();
		if (euid == null || euid.equals("")) {
			euid = System.currentTimeMillis() + "";
		}
		imgCodeEuid = euid;

		try {
			k = System.currentTimeMillis() + "@lockvendor";
			k = URLEncoder.encode(Rsa.encryptByPublic(k), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ImageLoader.getInstance().displayImage(
				API.IMAGE_CODE_URL + "&euid=" + euid + "&k=" + k,
				img_code_imageview);
	}

	/**
	 * Checks for the verify step, stopping at the first failure: non-empty phone, exactly 11
	 * characters (counted on the untrimmed text), non-empty SMS code.
	 */
	public void registerClick(View v) {
		if (phone_edittext.getText().toString().trim().toString().equals("")) {
			phone_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入手机号");
			return;
		}
		if (phone_edittext.getText().toString().length() != 11) {
			phone_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("手机号格式有误");
			return;
		}
		if (code_edittext.getText().toString().trim().toString().equals("")) {
			code_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入验证码");
			return;
		}
		setTitleMessage("正在验证信息...");
		valUserRequest(phone_edittext.getText().toString(), code_edittext
				.getText().toString());
	}

	/**
	 * 验证验证码是否正确
	 * 
	 * @param phone
	 * @param code
	 */
	private void valUserRequest(String phone, String code) {
		RequestParams rp = new RequestParams();
		rp.put("euid", DeviceHelper.getInstance(mActivity).getDeviceId());
		rp.put("sms", code);
		rp.put("cp", phone_edittext.getText().toString());
		try {
			k = System.currentTimeMillis() + "@lockvendor";
			k = URLEncoder.encode(Rsa.encryptByPublic(k), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rp.put("k", k);
		// The verify URL uses the DeviceHelper device id rather than imgCodeEuid, together with
		// the phone and code passed in as parameters.
		String euid = DeviceHelper.getInstance(mActivity).getDeviceId();
		final String cp = phone;
		String sms = code;
		// The progress dialog opened here is closed in both onResponse and onError, so every
		// outcome dismisses it.
		showProgressDialog(true);
		StringCallback callback = new StringCallback() {

			@Override
			public void onResponse(String response) {
				LogUtil.e("test", "send code response received");
				showProgressDialog(false);
				try {

					// A parse failure, or a null result hitting .success, is caught below and
					// shows the generic verification failure toast.
					RewriteResponse rewriteResponse = (RewriteResponse) JsonUtil
							.jsonToBean(response, RewriteResponse.class);

					if (rewriteResponse.success) {
						Intent intent = new Intent(mContext,
								FindChangePwdActivity.class);
						// uid and the Serializable RewriteVo become the "uid" and "vo" extras that
						// FindChangePwdActivity reads in onCreate; this activity is not finished,
						// so back returns here.
						intent.putExtra("uid", rewriteResponse.uid);
						intent.putExtra("vo", rewriteResponse.rewrite);
						startActivity(intent);
					} else {
						String msg = rewriteResponse.message;
						ToastUtil.getInstance(mActivity).showToast(msg);
					}
				} catch (Exception e) {
					ToastUtil.getInstance(mActivity).showToast("验证失败，请重试");
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				showProgressDialog(false);
				ToastUtil.getInstance(mActivity).showToast("验证失败，请重试");
			}
		};
		// All parameters are concatenated into the GET URL; only k has been URL-encoded.
		OkHttpUtils
				.get()
				.url(new StringBuilder(API.SERVER_IP).append(API.FORGOT_CHECK_URL).append("&euid=")
						.append(euid).append("&cp=").append(cp).append("&sms=").append(sms)
						.append("&k=").append(k).toString()).build()
				.execute(callback);
	}

	/**
	 * 发送验证码
	 * 
	 * @param phone
	 */
	private void sendSmsRequest(String phone) {
		Map<String, String> params = new HashMap<String, String>();
		// Reuses the id from the latest captcha load so the typed image code goes out with the
		// same euid as its image.
		String euid = imgCodeEuid;
		final String cp = phone;
		// The image code is trimmed; the phone is sent as given once getCodeClick's checks pass.
		String code = img_code_edittext.getText().toString().trim();
		try {
			k = System.currentTimeMillis() + "@lockvendor";
			k = URLEncoder.encode(Rsa.encryptByPublic(k), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("euid", euid);
		params.put("cp", cp);
		params.put("code", code);
		params.put("k", k);
		showProgressDialog(true);
		StringCallback callback = new StringCallback() {

			@Override
			public void onResponse(String response) {
				LogUtil.e("test", "send code response:" + response);
				showProgressDialog(false);
				try {
					// A missing "success" key or a non-boolean value throws here and ends in the
					// catch, which shows the send-failed toast.
					boolean status = (Boolean) JsonUtil.getJsonValue(response,
							"success");
					if (status) {
						// Switches the form to the SMS step: SMS row and submit button shown,
						// image-code row and get-code button hidden.
						sms_line_view.setVisibility(View.VISIBLE);
						sms_code_view.setVisibility(View.VISIBLE);
						code_edittext.requestFocus();
						img_code_line_view.setVisibility(View.GONE);
						img_code_view.setVisibility(View.GONE);
						submit_btn.setVisibility(View.VISIBLE);
						getcode_btn.setVisibility(View.GONE);
						String cellphone = (String) JsonUtil.getJsonValue(
								response, "cellphone");
						ToastUtil.getInstance(mActivity).showToast(
								"短信已发送，请注意查收");
						getcode_btn.setEnabled(false);
						getcode_btn.setBackgroundColor(getResources().getColor(
								R.color.gray));
						// Resets the countdown. The task runs at once and then every 1000 ms: the
						// first run shows "59 S", and the run that takes sec from 1 to 0 posts
						// both the countdown text and the reset message.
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
						timer.schedule(timerTask, 0, 1000);
					} else {
						String message = (String) JsonUtil.getJsonValue(
								response, "message");
						ToastUtil.getInstance(mActivity).showToast(message);
					}
				} catch (Exception e) {
					ToastUtil.getInstance(mActivity).showToast(
							"error:短信发送失败，请联系客服");
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				showProgressDialog(false);
				ToastUtil.getInstance(mActivity).showToast("短信发送失败，请检查网络");
			}
		};
		OkHttpUtils
				.get()
				.url(new StringBuilder(API.SERVER_IP).append(API.FORGOT_URL).append(
						"&euid=").append(euid).append("&cp=").append(cp)
						.append("&code=").append(code).append("&k=").append(k)
						.toString()).build().execute(callback);
	}

	@Override
	public void onResponseSuccess(String response, int responseCode) {
		super.onResponseSuccess(response, responseCode);
	}

	public void clearPhoneClick(View view) {
		phone_edittext.setText("");
	}

	public void clearCodeClick(View view) {
		code_edittext.setText("");
	}

	public void clearImgCodeClick(View view) {
		img_code_edittext.setText("");
	}

	/**
	 * Before sending the SMS it requires a non-empty phone of exactly 11 characters and a
	 * non-empty image code, each failure focusing its field with a toast.
	 */
	public void getCodeClick(View view) {
		if (phone_edittext.getText().toString().trim().toString().equals("")) {
			phone_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入手机号");
			return;
		}
		if (phone_edittext.getText().toString().length() != 11) {
			phone_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("手机号格式有误");
			return;
		}
		if (img_code_edittext.getText().toString().trim().equals("")) {
			img_code_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入图片验证码");
			return;
		}

		sendSmsRequest(phone_edittext.getText().toString());
	}

	/**
	 * Like the other two watchers, it shows a field's clear button only while the field has text,
	 * and the clear*Click handlers hide it again by setting the text to "".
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

	Random random = new Random();

	/**
	 * Seconds left in the SMS countdown, decremented by the timer task and displayed by
	 * codeHandler.
	 */
	int sec = 60;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; it labels
	 * getcode_btn with the current sec.
	 */
	Handler codeHandler = new Handler() {
		public void handleMessage(Message msg) {
			getcode_btn.setText(sec + " S");
		}
	};

	/**
	 * Posted when sec reaches 0; restores getcode_btn's enabled state, normal drawable and label.
	 */
	Handler codeInitHandler = new Handler() {
		public void handleMessage(Message msg) {
			getcode_btn.setEnabled(true);
			getcode_btn.setBackgroundResource(R.drawable.get_code_xml);
			getcode_btn.setText("获取验证码");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timer.cancel discards all scheduled tasks, so no countdown messages are posted after the
		// activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	public void exitClick(View v) {
		finish();
		exitAnimation();
	}

	/**
	 * Serializable so it can travel as an Intent extra; token_code is sent as tk by
	 * FindChangePwdActivity.
	 */
	public class RewriteVo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String token_valid;
		public String token_code;
	}

	/**
	 * Shape that JsonUtil.jsonToBean fills in valUserRequest: success picks the branch, uid and
	 * rewrite are forwarded, and message is shown on failure.
	 */
	public class RewriteResponse {
		public boolean success;
		public String uid;
		public RewriteVo rewrite;
		public String message;
	}
}
