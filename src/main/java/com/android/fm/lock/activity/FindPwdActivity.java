/*
 * First step of password recovery: the user enters a phone number and an image captcha, requests
 * an SMS code, then submits that code for verification. getCodeClick validates the input and calls
 * sendSmsRequest (tag 2). A successful reply swaps the captcha row for the SMS row and starts a
 * 60-second countdown driven by a Timer whose ticks are posted to two Handlers. registerClick then
 * calls valUserRequest (tag 1); a successful reply is parsed into RewriteResponse, and its uid and
 * RewriteVo are passed to FindChangePwdActivity. The timer created in onCreate serves every
 * countdown and is cancelled in onDestroy.
 */
package com.android.fm.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.fm.lock.R;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import m.framework.utils.DeviceHelper;

/**
 * 
 * 忘记密码 -> 找回密码
 * 
 * @ClassName: FindPwdActivity
 * 
 */
public class FindPwdActivity extends NewBaseActivity {

	EditText phone_edittext; // 输入的手机号
	EditText code_edittext; // 输入的验证码
	EditText img_code_edittext; // 图像验证码
	Button getcode_btn; // 获取验证码（发送短信）按钮
	Button submit_btn; // 提交按钮
	View sms_code_view; // 手机验证码布局
	View sms_line_view; // 手机验证码布局的分割线
	View img_code_view; // 图像验证码布局
	View img_code_line_view; // 图像验证码布局的分割线

	Button clear_phone_btn; // 清除手机号码
	Button clear_code_btn; // 清除验证码
	Button clear_img_code_btn; // 清除图片验证码
	ImageView img_code_imageview; // 图片验证码

	/**
	 * Filled from the cellphone field of a successful SMS reply.
	 */
	String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_findpwd);
		connectionManager = ConnectionManager.getInstance(this);
		// Single timer for the activity; each countdown schedules a new task on it.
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

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The captcha image is keyed by the telephony device id, or by the current time in
		// milliseconds when that id is null or empty.
		String euid = tm.getDeviceId();
		if (euid == null || euid.equals("")) {
			euid = String.valueOf(System.currentTimeMillis());
		}

		ImageLoader.getInstance().displayImage(
				"http://api.server.example/index.php?fm=" + "android/system/verifycode" + "&euid="
						+ euid, img_code_imageview);

	}

	/**
	 * 获取图像验证码
	 * 
	 * @param view
	 */
	public void getImgCode(View view) {
		// Repeats the load done in initViews, so tapping the image asks for the captcha again
		// under the same key rules.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String euid = tm.getDeviceId();
		if (euid == null || euid.equals("")) {
			euid = String.valueOf(System.currentTimeMillis());
		}

		ImageLoader.getInstance().displayImage(
				"http://api.server.example/index.php?fm=" + "android/system/verifycode" + "&euid="
						+ euid, img_code_imageview);
	}

	/**
	 * 验证验证码
	 * 
	 * @param v
	 */
	public void registerClick(View v) {
		// Checks stop at the first failure: empty phone, raw length other than 11, then empty SMS
		// code. The length test uses the untrimmed text, so ten digits plus a trailing space count
		// as 11.
		if (phone_edittext.getText().toString().trim().toString().equals("")) {
			phone_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入手机号");
		} else if (phone_edittext.getText().toString().length() != 11) {
			phone_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("手机号格式有误");
		} else if (code_edittext.getText().toString().trim().toString()
				.equals("")) {
			code_edittext.requestFocus();
			ToastUtil.getInstance(this).showToast("请输入验证码");
		} else {
			setTitleMessage("正在验证信息...");
			progressDialog.show();
			valUserRequest(phone_edittext.getText().toString(), code_edittext
					.getText().toString());
		}
	}

	/**
	 * 验证验证码正确
	 * 
	 * @param phone
	 * @param code
	 */
	private void valUserRequest(final String phone, final String code) {
		RequestParams rp = new RequestParams();
		rp.put("euid", DeviceHelper.getInstance(mActivity).getDeviceId());
		rp.put("sms", code);
		// The phone number is read from the field again rather than from the parameter. Here euid
		// comes from DeviceHelper, not from the TelephonyManager lookup used for the captcha.
		rp.put("cp", phone_edittext.getText().toString());
		// Tag 1 routes the reply to the verification branch of onResponseSuccess.
		requestByPost(rp, "http://api.server.example/index.php?fm=" + API.FORGOT_CHECK_URL, true, 1);

	}

	/**
	 * 记录服务器返回的 加密token用于重置密码接口
	 * 
	 */
	public class RewriteVo implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Filled by JsonUtil.jsonToBean from the rewrite object of the verification reply. The
		 * whole object travels as the vo extra to FindChangePwdActivity, which sends token_code as
		 * tk.
		 */
		public String token_valid; // 该token的有效期
		public String token_code; // 重置密码接口需要的token
	}

	/**
	 * 服务器返回解析
	 * 
	 */
	public class RewriteResponse {
		/**
		 * Shape of the verification reply; success decides between opening the reset screen and
		 * showing message.
		 */
		public boolean success;
		public String message;
		public String uid;
		public RewriteVo rewrite;
	}

	/**
	 * 发送短信
	 * 
	 * @param phone
	 */
	private void sendSmsRequest(String phone) {
		RequestParams params = new RequestParams();
		params.put("euid", DeviceHelper.getInstance(mActivity).getDeviceId());
		params.put("cp", phone);
		// The trimmed image captcha text is sent as code alongside the phone number.
		params.put("code", img_code_edittext.getText().toString().trim());
		LogUtil.d("test", params.toString());
		// Tag 2 routes the reply to the SMS branch of onResponseSuccess.
		requestByPost(params, "http://api.server.example/index.php?fm=" + API.FORGOT_URL, true, 2);
	}

	@Override
	public void onResponseSuccess(String response, int responseCode) {
		super.onResponseSuccess(response, responseCode);
		if (responseCode == 1) {
			try {
				RewriteResponse rewriteResponse = (RewriteResponse) JsonUtil
						.jsonToBean(response, RewriteResponse.class);
				// Parse failures in this branch are swallowed without feedback, unlike the SMS
				// branch below, which shows an error toast.
				if (rewriteResponse.success) {
					Intent intent = new Intent(mContext,
							FindChangePwdActivity.class);
					intent.putExtra("uid", rewriteResponse.uid);
					intent.putExtra("vo", rewriteResponse.rewrite);
					startActivity(intent);
				} else {
					String msg = rewriteResponse.message;
					ToastUtil.getInstance(mActivity).showToast(msg);
				}
			} catch (Exception e) {

			}
		}
		if (responseCode == 2) {
			Log.d("test", response);
			try {
				boolean status = (Boolean) JsonUtil.getJsonValue(response,
						"success");
				if (status) {
					// On success the captcha row is hidden and the SMS code row and submit button
					// are shown, leaving only the code to enter.
					sms_line_view.setVisibility(View.VISIBLE);
					sms_code_view.setVisibility(View.VISIBLE);
					code_edittext.requestFocus();
					img_code_line_view.setVisibility(View.GONE);
					img_code_view.setVisibility(View.GONE);
					submit_btn.setVisibility(View.VISIBLE);
					getcode_btn.setVisibility(View.GONE);
					phone = (String) JsonUtil.getJsonValue(response,
							"cellphone");
					ToastUtil.getInstance(mActivity).showToast("短信已发送，请注意查收");
					// The button is disabled and greyed even though it was just hidden, so its
					// countdown text matters only if it is shown again.
					getcode_btn.setEnabled(false);
					getcode_btn.setBackgroundColor(getResources().getColor(
							R.color.gray));
					// Restarting at 60 and cancelling any earlier task keeps only one countdown
					// ticking after each send.
					sec = 60;
					if (timerTask != null) {
						timerTask.cancel();
					}
					// Runs on the timer's background thread, so it only changes sec and posts
					// messages; the handlers touch the views on the main thread. The first tick
					// comes at once: 60 becomes 59 and "59 S" is posted. After 60 ticks sec is 0
					// and the button is restored. The task is not cancelled at zero, so the
					// restore message repeats each second and reapplies the same state.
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
					String msg = (String) JsonUtil.getJsonValue(response,
							"message");
					ToastUtil.getInstance(mActivity).showToast(msg);
				}
			} catch (Exception e) {
				// Any parse or cast failure in this branch ends up here.
				ToastUtil.getInstance(mActivity).showToast("error:短信发送失败，请联系客服");
			}
		}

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
	 * 获取短信验证码
	 * 
	 * @param view
	 */
	public void getCodeClick(View view) {
		// Same phone checks as registerClick, but the third check is for the image captcha,
		// because the SMS request needs it.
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
			sendSmsRequest(phone_edittext.getText().toString());
		}
	}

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

	TimerTask timerTask;
	Timer timer;
	Random random = new Random();
	/**
	 * Seconds left in the SMS countdown; written by the timer thread and read by codeHandler.
	 */
	int sec = 60;

	/**
	 * 更新验证码倒计时显示
	 */
	Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created as a field on the main thread, so this runs on the UI thread. It reads sec
			// when the message is handled, which may already be lower than when the message was
			// posted.
			getcode_btn.setText(String.valueOf(sec) + " S");
		}
	};

	/**
	 * 倒计时结束，恢复获取验证码按钮
	 */
	Handler codeInitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enables the button and restores its drawable background, undoing the grey colour
			// set when the countdown started.
			getcode_btn.setEnabled(true);
			getcode_btn.setBackgroundResource(R.drawable.get_code_xml);
			getcode_btn.setText("获取验证码");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any countdown task so it no longer posts to the handlers after the activity is
		// gone.
		if (timer != null)
			timer.cancel();
	}
	
	public void exitClick(View v){
		finish();
		exitAnimation();
	}

}
