/*
 * Shows a full-screen pager of splash images, starting at the page from the "pos" extra. onCreate
 * builds the pager and posts a usage report with the app version, model, user id, device id and OS
 * release, and only logs the reply. The exit button is visible only on the last page.
 * exitNewVersionClick marks the splash as shown and opens SlideMenuActivity; the task in initTimer
 * does the same after a delay, and its timer is cancelled when leaving the last page or in onStop.
 */
package com.android.fm.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.SplashViewPagerAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class SplashImagePreviewActivity extends Activity {

	SplashViewPagerAdapter imagePagerAdapter;
	Button close_btn;
	Button new_version_btn;
	ViewPager viewPager;
	int currentPosition = 0;
	Handler handler = new Handler();
	Timer timer;
	TimerTask timerTask;
	Handler timerHandler = new Handler();
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so these calls come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_splash);
		currentPosition = getIntent().getIntExtra("pos", 0);
		registerComponent();
		statisicsUpdateRequest();
	}

	private void registerComponent() {
		imagePagerAdapter = new SplashViewPagerAdapter(this);
		viewPager = (ViewPager) findViewById(R.id.product_detail_preview_view_pager);
		viewPager.setAdapter(imagePagerAdapter);
		// The page listener is attached after this call, so the button keeps its layout visibility
		// until the first page change.
		viewPager.setCurrentItem(currentPosition);
		new_version_btn = (Button) findViewById(R.id.new_version_btn);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				LogUtil.d("test", "position:" + position);
				// the last page shows the button that leaves the splash
				if (currentPosition == imagePagerAdapter.getCount() - 1) {
					new_version_btn.setVisibility(View.VISIBLE);
				} else {
					new_version_btn.setVisibility(View.GONE);
					// Leaving the last page stops a pending timer; a cancelled Timer cannot be
					// reused, so initTimer creates a new one each time.
					if (timer != null) {
						timer.cancel();
					}

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initTimer() {
		// Daemon timer, so it does not keep the process alive; the task first runs after 2000 ms
		// and repeats every 2000 ms until cancelled.
		timer = new Timer(true);
		timerTask = new TimerTask() {
			public void run() {
				LogUtil.d("test", "initTimer...");
				ProfileUtil.setShowStatus(SplashImagePreviewActivity.this, true);
				startActivity(new Intent(SplashImagePreviewActivity.this, SlideMenuActivity.class));
				overridePendingTransition(R.anim.scale_splash_enter, R.anim.scale_splash_exit);
				finish();
			}
		};
		timer.schedule(timerTask, 2000, 2000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Null when initTimer has never run.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void statisicsUpdateRequest() {
		RequestParams params = new RequestParams();
		PackageManager manager = this.getPackageManager();
		// If the package lookup fails, the version parameter is omitted and the report is still
		// sent.
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			params.put("version", version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		params.put("model", Build.MODEL);
		// The uid is added only when a user entity is stored.
		if (Constant.getUserEntity(this) != null) {
			params.put("uid", Constant.getUserEntity(this).id);
		}
		params.put("imei", tm.getDeviceId());
		params.put("system", Build.VERSION.RELEASE);
		LogUtil.d("test", params.toString());
		AsyncHttpClient client = new AsyncHttpClient();
		// Both handlers only log, so the outcome of the report never changes what the screen does.
		client.post(API.SERVER_IP + "android/system/renew", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						LogUtil.d("test", "statisics failed");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						LogUtil.d("test", "statisics" + responseString);
					}
				});

	}
	/**
	 * Same steps as the timer task: set the shown flag, open SlideMenuActivity with the scale
	 * animation, then finish.
	 */
	public void exitNewVersionClick(View v){
		ProfileUtil.setShowStatus(this, true);
		startActivity(new Intent(this, SlideMenuActivity.class));
		overridePendingTransition(R.anim.scale_splash_enter, R.anim.scale_splash_exit);
		finish();
	}
}
