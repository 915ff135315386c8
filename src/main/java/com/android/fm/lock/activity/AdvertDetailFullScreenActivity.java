/*
 * Shows one advert's image full screen, runs a 3-second countdown once the image is on screen,
 * then asks the server to award points for viewing it. The image comes from the downloader's cache
 * or, with a network, from a 480x800 download, and only a displayed image starts the timer. When
 * the countdown ends, isLookOver unlocks the exit button and scoreOptionRequest runs. On a
 * successful award, the coin layer, the coin sound and the "+score" text animation run together,
 * and the activity finishes when the sound completes. counter survives pause and resume, so a
 * restarted timer continues the same countdown.
 */
package com.android.fm.lock.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.ImageDownLoader;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.NetworkUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AdvertVo;
import com.android.fm.lock.widgets.CoinAnimationView;
import com.android.fm.lock.widgets.NumberProgressBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class AdvertDetailFullScreenActivity extends FragmentActivity {

	/**
	 * Passed in by the launching Intent under the "advertVo" extra; its ad_images locates the
	 * image and its id is sent as "aid".
	 */
	AdvertVo advertVo;
	ImageView adv_imageview;
	ImageDownLoader mImageDownLoader;
	NumberProgressBar bnp;
	private Timer timer;
	/**
	 * Ticks counted so far, each one 100 ms; reaching 30 ends the countdown.
	 */
	private int counter = 0;
	/**
	 * Set only when onPause cancels a running timer, so onResume restarts the timer only if one
	 * existed.
	 */
	private boolean timerPaused = false;
	/**
	 * Becomes true after 30 ticks; until then exitClick ignores taps and onResume may restart the
	 * timer.
	 */
	boolean isLookOver = false;
	Context context;
	/**
	 * 金币旋转层
	 */
	CoinAnimationView coin_view;
	/**
	 * 跳动数字
	 */
	TextView animation_textview;
	// 设置动画，3个动作，
	ScaleAnimation scaleAnimation;// 缩放
	TranslateAnimation translateAnimation;// 平移
	AlphaAnimation alphaAnimation;// 透明度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, since window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advert_full_screen_detail);
		context = this;
		mImageDownLoader = new ImageDownLoader(context);
		advertVo = (AdvertVo) getIntent().getSerializableExtra("advertVo");
		initViews();
	}

	private void initViews() {
		// Built here but added to the layout only after a successful score response.
		coin_view = new CoinAnimationView(context);
		animation_textview = (TextView) findViewById(R.id.animation_textview);
		adv_imageview = (ImageView) findViewById(R.id.adv_imageview);
		bnp = (NumberProgressBar) findViewById(R.id.number_progressbar);
		bnp.setSuffix("S");
		// A max of 30 matches the 30 ticks, so the bar fills exactly when the countdown ends.
		bnp.setMax(30);
		bnp.setmPercent(3);
		counter = 0;
		Bitmap mBitmap = mImageDownLoader.getBitmapCache(advertVo.ad_images);
		// Starting the timer only once a bitmap is shown means the countdown never runs over an
		// empty view; with no cache and no network, nothing starts and exit stays locked.
		if (mBitmap != null) {
			startTimer();
			adv_imageview.setImageBitmap(mBitmap);
		} else {
			if (NetworkUtil.isNetworkAvailable(context)) {
				mImageDownLoader.loadImage(advertVo.ad_images, 480, 800,
						new ImageDownLoader.AsyncImageLoaderListener() {
							@Override
							public void onImageLoader(Bitmap bitmap) {
								if (adv_imageview != null && bitmap != null) {
									startTimer();
									adv_imageview.setImageBitmap(bitmap);
								}
							}
						});
			}
		}
	}

	/**
	 * Bound to a view's click and ignored until the countdown has finished.
	 */
	public void exitClick(View v) {
		if (isLookOver) {
			finish();
		}
	}

	/**
	 * 开启计时器
	 */
	private void startTimer() {
		timer = new Timer();
		// The task runs on the Timer's own thread, so every view change and counter update is
		// posted to the UI thread. With period 100 ms and no delay, 30 ticks take about 3 s.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						bnp.incrementProgressBy(1);
						counter++;
						if (counter == 30) {
							isLookOver = true;
							bnp.setVisibility(View.GONE);
							// Cancelling from inside the task stops further ticks, so the request
							// below is sent once per countdown.
							timer.cancel();
							scoreOptionRequest(201);
						}

					}
				});
			}
		}, 0, 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling on pause stops the countdown; a cancelled Timer cannot be rescheduled, so
		// onResume starts a new one that continues from the current counter.
		if (timer != null) {
			timer.cancel();
			timerPaused = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (timerPaused) {
			timerPaused = false;
			if (!isLookOver) {
				startTimer();
			}
		}
	}

	/**
	 * Posts the user id, the given type, the advert id and the stored token. The response is
	 * parsed as NewAdvertDetailActivity.OptionVo, whose success flag picks between the reward
	 * animation and a 4000 ms toast.
	 */
	private void scoreOptionRequest(int type) {
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("type", type);
		params.put("aid", advertVo.id);
		params.put("tk", ProfileUtil.getTokenData(this).token_code);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(API.SERVER_IP + API.SCORE_OPTION_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						LogUtil.d("test", "opt response:" + response);
						NewAdvertDetailActivity.OptionVo opt = (NewAdvertDetailActivity.OptionVo) JsonUtil
								.jsonToBean(response,
										NewAdvertDetailActivity.OptionVo.class);
						if (opt.success) {
							// Adds the coin layer on top of the existing content rather than
							// replacing it.
							addContentView(coin_view, new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							playSound();
							initAnimation();
							animation_textview.setText("+" + opt.score);
						} else {
							ToastUtil.getInstance(
									AdvertDetailFullScreenActivity.this)
									.showToast("此广告积分奖励1次/天,明日再来！", 4000);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {

					}
				});
	}

	/**
	 * 播放声音
	 */
	private void playSound() {
		// Once the sound finishes, the player is released and the activity is closed, so the
		// reward display lasts as long as the sound.
		MediaPlayer mediaPlayer01 = MediaPlayer.create(this.getBaseContext(),
				R.raw.coin);
		mediaPlayer01.start();
		mediaPlayer01
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						finish();
						coin_view.isStart = false;
						coin_view.setVisibility(View.GONE);
					}
				});
	}

	private void initAnimation() {
		// Passing true makes all three animations share the set's interpolator. The text fades
		// from 0.1 to full opacity and grows from 0.5x to 1.5x about its centre over 500 ms. It
		// also slides down by animation_distance over 1000 ms, so the whole set lasts 1000 ms.
		AnimationSet as = new AnimationSet(true);// 创建动画集合，并使用默认插值器
		scaleAnimation = new ScaleAnimation(0.50f, 1.5f, 0.50f, 1.50f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(500);
		translateAnimation = new TranslateAnimation(0, 0, 0, getResources()
				.getDimension(R.dimen.animation_distance));
		translateAnimation.setDuration(1000);
		alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(500);
		// With fill-after off the text returns to its layout position at the end; onAnimationEnd
		// hides it anyway.
		as.setFillAfter(false);// 动画执行完后是否停留在执行完的状态
		as.addAnimation(alphaAnimation);
		as.addAnimation(scaleAnimation);
		as.addAnimation(translateAnimation);
		as.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				animation_textview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				animation_textview.setVisibility(View.GONE);
			}
		});
		animation_textview.startAnimation(as);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the coin layer's isStart flag whenever the activity leaves the screen.
		if (coin_view != null) {
			coin_view.isStart = false;
		}
	}

}
