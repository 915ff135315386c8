/*
 * Plays a repeating 3D flip on the bonus card once the user taps to open it. initViews sets the
 * rotation pivot from the screen size and builds one Rotate3DAnimation. openBonusClick starts a
 * one-second Timer whose background thread posts to handler, which runs the animation on the UI
 * thread and stops the card taking clicks. onPause, onStop and onDestroy each cancel that timer.
 */
package com.android.fm.lock.activity.bonus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.util.anim.Rotate3DAnimation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class BonusOpenActivity extends NewBaseActivity {

	Intent intent;
	// 发送红包的id
	String uid;

	// 来自谁
	TextView txt_open_bonus_name_from;
	// 为谁领取红包
	TextView txt_open_bonus_name_to;
	// 获得的红包数量
	TextView txt_open_bonus_number;

	// 父layout
	View rl_open_bonus;

	// 旋转
	float cX;
	float cY;
	DisplayMetrics dm;

	/**
	 * Replaced on each tap, and the old one is cancelled first, so only one schedule drives the
	 * animation.
	 */
	Timer timer;

	// 定时触发翻转动画
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			startAnimation();
			// After the first tick the card stops taking clicks, but the timer keeps replaying the
			// animation every second.
			rl_open_bonus.setClickable(false);
		};
	};

	Animation animation;
	Rotate3DAnimation rotate3dAnimation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectionManager = ConnectionManager.getInstance(this);
		setContentView(R.layout.activity_bonus_open);
		initBarViews();
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		intent = getIntent();
		uid = intent.getStringExtra("uid");

		rl_open_bonus = findViewById(R.id.rl_open_bonus);
		txt_open_bonus_name_from = (TextView) findViewById(R.id.txt_open_bonus_name_from);
		txt_open_bonus_name_to = (TextView) findViewById(R.id.txt_open_bonus_name_to);
		txt_open_bonus_number = (TextView) findViewById(R.id.txt_open_bonus_number);

		rl_open_bonus.setClickable(true);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The pivot is a quarter of the screen size: on a 1080 by 1920 display, cX is 270 and cY
		// is 480.
		cX = dm.widthPixels / 4.0F;
		cY = dm.heightPixels / 4.0F;
		Log.d("vivo", "dm=" + dm.widthPixels + "      cx=" + cX + "       cy="
				+ cY);

		rotate3dAnimation = new Rotate3DAnimation(cX, cY, true);
	}

	/** 点击开始抢红包 */
	public void openBonusClick(View view) {
		
		// 每秒触发一次动画
		if (timer != null) {
			timer.cancel();
		}
		// Passing true makes the timer thread a daemon, so it does not keep the process alive; the
		// first run has no delay, then it repeats every 1000 ms.
		timer = new Timer(true);
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);

	}

	/** 拆卡缓慢打开卡片 */
	public void startAnimation() {
		if (rotate3dAnimation != null) {
			rotate3dAnimation.setFillAfter(true); // 保持最终状态
			rl_open_bonus.startAnimation(rotate3dAnimation);
		}
	}

	/** 点击领取之后接收返回结果 */
	private void receiveResponse() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		client.post(mActivity, API.BONUS_SERVER_IP, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							String response) {
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("vivo", "onPause");
		// Timer.cancel does nothing on a timer already cancelled, so all three lifecycle hooks can
		// call it.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("vivo", "onStop");
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("vivo", "onDestroy");
		if (timer != null) {
			timer.cancel();
		}
	}

}
