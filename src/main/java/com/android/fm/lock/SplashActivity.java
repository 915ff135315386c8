package com.android.fm.lock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.activity.SplashImagePreviewActivity;
import com.android.fm.lock.activity.WebActivity;
import com.android.fm.lock.db.CacheVo;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.FileUtils;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.NetworkUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.vo.AdvertSeatResponseVo;
import com.android.fm.lock.vo.AdvertSeatVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shizhefei.db.DBExecutor;
import com.shizhefei.db.sql.Sql;
import com.shizhefei.db.sql.SqlFactory;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 闪屏图片
 *
 */
public class SplashActivity extends NewBaseActivity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	ImageView normal_splash_imageview;
	DBExecutor dbExecutor;
	ImageView advet_imageview;
	TextView time_textview;
	Timer timer;
	AlphaAnimation alphaAnimation;
	ScaleAnimation scaleAnimation;
	Handler handler;
	TimerTask timerTask;
	int sec = 3;
	AdvertSeatResponseVo seatResponseVo;
	String shareHb = "/share_bonus_right1.jpg";
	String shareLogo = "/logo.jpg";
	FileUtils fileUtils;
	DisplayImageOptions imageOptions;
	boolean isClose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Log.d("TAG", TAG);

		ShareSDK.initSDK(this);
		fileUtils = new FileUtils(mContext);
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Copies bundled images to files in the background so they can be shared later; each file
		// is written only when it is missing.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (fileUtils.getBitmap(shareHb) == null) {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_bonus_right1);
					try {
						// Saved at quality 50; the logo uses the helper's default.
						fileUtils.savaBitmap(shareHb, bitmap, 50);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileUtils.getBitmap(shareLogo) == null) {

					Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

					try {
						fileUtils.savaBitmap(shareLogo, bitmap1);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		time_textview = (TextView) findViewById(R.id.time_textview);
		normal_splash_imageview = (ImageView) findViewById(R.id.normal_splash_imageview);
		advet_imageview = (ImageView) findViewById(R.id.advet_imageview);
		dbExecutor = DBExecutor.getInstance(this);
		handler = new Handler();
		// Outside debug builds, the preview screen replaces this splash until ProfileUtil reports
		// it as shown.
		if (!Constant.isDebug) {
			if (!ProfileUtil.getShowStatus(this)) {
				startActivity(new Intent(this, SplashImagePreviewActivity.class));
				finish();
				return;
			}
		}

		// With any network, fresh ads are fetched and then shown from the cache; without one, the
		// last cached ads are shown.
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			if (isClose == false) {
				splashAdvertRequest();
			}
		} else {
			if (isClose == false) {
				loadSplashCacheBanner();
			}
		}

	}

	protected void animation() {
		AnimationSet animationSet = new AnimationSet(true);

		alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(200);
		alphaAnimation.setFillAfter(true);

		// Scales to twice the width and 1.5 times the height while fading out over 200 ms.
		scaleAnimation = new ScaleAnimation(1, 2, 1, 1.5f);
		scaleAnimation.setDuration(200);
		scaleAnimation.setFillAfter(true);

		animationSet.setFillAfter(true);

		// The set is built but never started here, so this listener only fires if a caller starts
		// the animation.
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isClose == false) {
					Intent intent = new Intent(SplashActivity.this, SlideMenuActivity.class);
					startActivity(intent);
					SplashActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					finish();
				}
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu are swallowed so the splash cannot be left early with them.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void splashAdvertRequest() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setConnectTimeout(10000);
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(SplashActivity.this).token_code);
		params.put("uid", Constant.getUserEntity(this).id);
		// tp 2 is the value sent for this ad area request.
		params.put("tp", 2);

		client.post(API.SERVER_IP + API.ADVERT_AREA_URL, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (isClose == false) {
					Intent intent = new Intent(SplashActivity.this, SlideMenuActivity.class);
					startActivity(intent);
					SplashActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					finish();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				LogUtil.d("test", response);
				try {
					seatResponseVo = JsonUtil.jsonToBean(response, AdvertSeatResponseVo.class);
					if (seatResponseVo.success) {
						if (seatResponseVo.ad_list.size() > 0) {
							if (seatResponseVo.ad_list.size() > 0) {

								List<AdvertSeatVo> ad_list = seatResponseVo.ad_list;
								// Old type "8" rows are deleted before rewriting, so the cache
								// holds only the ads from this response.
								Sql delQuery = SqlFactory.delete(CacheVo.class).where("type", "=", "8");
								boolean delFlag = dbExecutor.execute(delQuery);
								LogUtil.e("test", "delete cache splash ...." + delFlag);
								for (int i = 0; i < ad_list.size(); i++) {
									CacheVo temp = new CacheVo();
									temp.title = ad_list.get(i).ad_title;
									temp.img_url = ad_list.get(i).ad_images;
									temp.type = "8";
									temp.id = ad_list.get(i).id;
									temp.view_times = 1;
									temp.isclick = ad_list.get(i).ad_isskip;
									temp.website = ad_list.get(i).ad_link;
									// Looked up again after the delete, so in practice a match is
									// rare and the row is inserted with view_times 1.
									Sql sql = SqlFactory.find(CacheVo.class).where("id", "=", temp.id).and("type", "=", "8");
									CacheVo queryCacheVo = dbExecutor.executeQueryGetFirstEntry(sql);
									if (queryCacheVo != null) {
										temp.view_times = queryCacheVo.view_times;

										Sql updateSql = SqlFactory.update(CacheVo.class, new String[] { "view_times", "website", "title", "img_url" },
												new Object[] { temp.view_times, temp.website, temp.title, temp.img_url }).where("id", "=", queryCacheVo.id);

										dbExecutor.execute(updateSql);
									} else {

										boolean insert = dbExecutor.insert(temp);
										LogUtil.d("test", "insert:" + insert);
									}
								}

								// 缓存全部写入后只启动一次倒计时
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (isClose == false) {
											loadSplashCacheBanner();
										}
									}
								});

							}
						} else {
							if (isClose == false) {
								showNormalImg();
							}
						}
					} else {
						if (isClose == false) {
							showNormalImg();
						}
					}
				} catch (Exception e) {
					// A parse or database error falls back to the default splash image and its
					// countdown, so the screen still moves on to SlideMenuActivity.
					if (isClose == false) {
						showNormalImg();
					}
					return;
				}
			}

		});
	}

	private void loadSplashCacheBanner() {
		Sql querySql = SqlFactory.find(CacheVo.class).where("type", "=", "8");
		List<CacheVo> cacheVos = dbExecutor.executeQuery(querySql);
		// An empty cache falls back to the default splash image, so the screen always ends in a
		// countdown.
		if (cacheVos.size() > 0) {
			time_textview.setVisibility(View.VISIBLE);
			advet_imageview.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(cacheVos.get(0).img_url, advet_imageview, imageOptions);

			// Daemon timer, so it never keeps the process alive; onDestroy cancels it as well.
			timer = new Timer(true);
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// sec starts at 3 and the task first runs after 1 s, so the jump to
					// SlideMenuActivity happens about 3 s after the countdown starts.
					sec--;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Equality test: if a second countdown were ever started, sec would
							// pass 0 and neither timer would fire the exit.
							if (sec == 0) {
								Intent intent = new Intent(SplashActivity.this, SlideMenuActivity.class);
								startActivity(intent);
								SplashActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
								finish();
								if (timer != null) {
									timer.cancel();
								}
							}
						}
					});
				}
			};
			// 延迟1000ms，循环间隔1000ms
			timer.schedule(timerTask, 1000, 1000);

		} else {
			if (isClose == false) {
				showNormalImg();
			}
		}
	}

	private void showNormalImg() {
		advet_imageview.setVisibility(View.GONE);
		normal_splash_imageview.setVisibility(View.VISIBLE);
		timer = new Timer(true);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				sec--;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (sec == 0) {
							Intent intent = new Intent(SplashActivity.this, SlideMenuActivity.class);
							startActivity(intent);
							SplashActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							finish();
							if (timer != null) {
								timer.cancel();
							}
						}
					}
				});
			}
		};

		// 延迟1000ms，循环间隔1000ms
		timer.schedule(timerTask, 1000, 1000);
	}

	public void advertClick(View v) {
		// Assumes ad_list is not empty; the cached path can show an ad while seatResponseVo stays
		// null, and then a tap does nothing.
		if (seatResponseVo != null && seatResponseVo.ad_list.get(0).ad_isskip.equals("1")) {
			Intent intent3 = new Intent(this, WebActivity.class);
			intent3.putExtra("url", seatResponseVo.ad_list.get(0).ad_link);
			startActivity(intent3);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 关闭广告
	 * 
	 * @param v
	 */
	public void closeAdvClick(View v) {
		// Cancelling first stops the countdown from also launching SlideMenuActivity after this
		// manual exit.
		if (timer != null) {
			timer.cancel();
		}
		startActivity(new Intent(SplashActivity.this, SlideMenuActivity.class));
		SplashActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		finish();
		// Set after finish() so that late network or animation callbacks see the ad was closed and
		// do not start SlideMenuActivity a second time.
		isClose = true;
	}
 @Override
protected void onResume() {
     super.onResume();
     JPushInterface.onResume(mActivity);
     
}
@Override
protected void onPause() {
	 super.onPause();
	 JPushInterface.onPause(mActivity);
}
}
