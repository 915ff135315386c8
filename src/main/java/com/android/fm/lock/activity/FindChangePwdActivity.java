/*
 * Final step of password recovery: it takes a new password twice, checks it locally and posts its
 * MD5 together with the uid and reset token handed over by FindPwdActivity. onCreate must read
 * both extras before submitting, since resetPwdRequest reads uid and rewrite.token_code. The reply
 * returns through onResponseSuccess under tag 1. On success the user is sent to sign-in; otherwise
 * the server's message is shown. Two text watchers show each field's clear button only while that
 * field has text.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.fm.lock.R;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.MD5andKL;
import com.android.fm.lock.util.ToastUtil;
import com.loopj.android.http.RequestParams;

/**
 * 忘记密码 -> 找回密码 -> 重置密码界面
 *
 */
public class FindChangePwdActivity extends NewBaseActivity {
	
	/**
	 * Despite its name, this field holds the new password; it is the value that is length-checked
	 * and hashed.
	 */
	EditText old_pwd_edittext;				//重置的密码
	/**
	 * Confirmation field; submitClick only compares it, trimmed, against the first field.
	 */
	EditText new_pwd_edittext;  			//确认重置密码
	Button clear_old_pwd_btn;				//清除按钮
	Button clear_new_pwd_btn;				
	String uid;
	FindPwdActivity.RewriteVo rewrite;		//服务器返回的结果加密token字符串
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_change_pwd);
        connectionManager = ConnectionManager.getInstance(this);
        uid = getIntent().getStringExtra("uid");
        // Token record built by FindPwdActivity from the verification reply; its token_code is
        // sent as tk when resetting.
        rewrite = (FindPwdActivity.RewriteVo)getIntent().getSerializableExtra("vo");
        initBarViews();
        initViews();
    }
	
	@Override
	protected void initViews() {
		title_textview.setText("重置密码");
		old_pwd_edittext = (EditText)findViewById(R.id.old_pwd_edittext);
		new_pwd_edittext = (EditText)findViewById(R.id.new_pwd_edittext);
		clear_old_pwd_btn = (Button)findViewById(R.id.clear_old_pwd_btn);
		clear_new_pwd_btn = (Button)findViewById(R.id.clear_new_pwd_btn);
		clear_old_pwd_btn.setVisibility(View.GONE);
		clear_new_pwd_btn.setVisibility(View.GONE);
		
		old_pwd_edittext.addTextChangedListener(nameTextWatcher);
		new_pwd_edittext.addTextChangedListener(pwdTextWatcher);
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
            // Hides the clear button whenever the field becomes empty, including after
            // clearOldPwdClick sets it to an empty string.
            if (s.toString().length() < 1) {
                clear_old_pwd_btn.setVisibility(View.GONE);
            } else {
                clear_old_pwd_btn.setVisibility(View.VISIBLE);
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
                clear_new_pwd_btn.setVisibility(View.GONE);
            } else {
                clear_new_pwd_btn.setVisibility(View.VISIBLE);
            }
        }
    };
    
	boolean isResetPwd = false;
	public void submitClick(View v) {
		 // Checks run in order and stop at the first failure, focusing the field concerned: empty,
		 // shorter than 6 characters after trimming, then a mismatch with the confirmation. For
		 // example "abc12" fails the length check, while "abc123" typed in both fields reaches the
		 // request.
		 if (old_pwd_edittext.getText().toString().trim().toString().equals("")) {       
			 	old_pwd_edittext.requestFocus();
	            ToastUtil.getInstance(this).showToast("请输入新密码");
	        } else if (old_pwd_edittext.getText().toString().trim().toString().length() < 6) {
	        	old_pwd_edittext.requestFocus();
	            ToastUtil.getInstance(this).showToast("密码位数不能少于6位");
		 }else if(!new_pwd_edittext.getText().toString().trim().toString().equals(old_pwd_edittext.getText().toString().trim().toString())){
			 new_pwd_edittext.requestFocus();
			 ToastUtil.getInstance(this).showToast("两次密码不一致");
		}else{
			// The hash is taken of the raw text, not the trimmed text used by the checks above, so
			// surrounding spaces become part of the submitted password.
			resetPwdRequest(MD5andKL.MD5(old_pwd_edittext.getText().toString()));
			
		}
	}
	
	/**
	 * 重置密码
	 * @param pwd1
	 */
	private void resetPwdRequest(String pwd1){
		RequestParams params = new RequestParams();
		params.put("uid",uid);
		params.put("tk",rewrite.token_code);
		params.put("cpp",pwd1);
		// Tag 1 is the value onResponseSuccess matches to recognise this reply.
		requestByPost(params,"http://api.server.example/index.php?fm=" + API.PASSWORD_RESET_URL, true, 1);
	}
	
	@Override
	public void onResponseSuccess(String response, int responseCode) {
		super.onResponseSuccess(response, responseCode);
		if(responseCode == 1){
			LogUtil.d("test", "response:" + response);
			try {
				// A reply without success, or with a non-boolean value there, throws on the cast
				// and lands in the empty catch, so nothing is shown.
				boolean success = (Boolean)JsonUtil.getJsonValue(response, "success");
				if(success){
					ToastUtil.getInstance(mActivity).showToast("密码重置成功,请重新登录");
					Intent intent = new Intent(mContext, SignInActivity.class);
					// If a sign-in screen is already in the task, CLEAR_TOP removes the activities
					// above it, so the recovery screens are not left on the back stack behind it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					exitAnimation();
				}else{
					String message = (String)JsonUtil.getJsonValue(response,"message");
					ToastUtil.getInstance(mActivity).showToast(message);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 清除旧密码
	 * @param view
	 */
	public void clearOldPwdClick(View view){
		old_pwd_edittext.setText("");
	}
	
	/**
	 * 清除确认密码
	 * @param view
	 */
	public void clearNewPwdClick(View view){
		new_pwd_edittext.setText("");
	}

}
