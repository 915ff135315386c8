package com.android.fm.lock;

import static com.android.fm.lock.Harness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.amap.api.location.AMapLocation;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.activity.WebActivity;
import com.android.fm.lock.activity.bonus.BonusActivity;
import com.android.fm.lock.activity.bonus.BonusDetailsActivity;
import com.android.fm.lock.adapter.LockViewPagerAdatper;
import com.android.fm.lock.application.FMApplication;
import com.android.fm.lock.db.CacheVo;
import com.android.fm.lock.db.ProfileDBHelper;
import com.android.fm.lock.service.LockService;
import com.android.fm.lock.util.ImageDownLoader;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.SharedPreferencesUtil;
import com.android.fm.lock.vo.UserVo;
import com.fima.glowpadview.GlowPadView;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

/** The lock engine (LockService and its receivers) and the lock screen against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	private static final int UNLOCK = 0, ENTER = 1, OPEN = 2, STYLE = 3;	// the glow pad's targets, in ring order

	private final Backend backend = Harness.backend();
	private final Application app = RuntimeEnvironment.getApplication();

	/** LockService as FMApplication starts it. */
	private void startLockService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LockService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(LockService.class, started).create().startCommand(0, 1);
	}

	/** The screen goes off; returns the lock screen it opens, once its pages are these. */
	private LockScreenActivity screenOff(String... pages) {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Intent next = Harness.nextStarted(WAIT);
		assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
		LockScreenActivity a = (LockScreenActivity) Harness.open(next);
		Harness.idleUntil(() -> new HashSet<String>(titles(a)).equals(Set.of(pages)), WAIT);
		assertEquals(Set.of(pages), new HashSet<String>(titles(a)));
		return a;
	}

	private static List<String> titles(LockScreenActivity a) {
		List<String> titles = new ArrayList<String>();
		for (CacheVo v : ((LockViewPagerAdatper) ((ViewPager) a.findViewById(R.id.pager)).getAdapter()).getAdvList()) {
			titles.add(v.title);
		}
		return titles;
	}

	/** Drags the glow pad's handle out to a target and lets go. */
	private static void drag(LockScreenActivity a, int target) {
		GlowPadView pad = (GlowPadView) a.findViewById(R.id.glow_pad_view);
		float cx = pad.getWidth() / 2f, cy = pad.getHeight() / 2f, r = Math.min(cx, cy);
		float x = (float) (cx + r * Math.cos(Math.PI / 2 * target)), y = (float) (cy - r * Math.sin(Math.PI / 2 * target));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Lets the lock screen's "+10" animation run to its end. */
	private static void animate() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void screenOffOpensTheLockScreenWithClockDateTodaysNewsAndTheDoubleScreenAdvert() {
		backend.publishNews("今日新闻");
		startLockService();
		LockScreenActivity a = screenOff("今日新闻", "双屏广告");
		assertTrue(Harness.idleUntil(() -> Harness.text(a, R.id.time_textview).matches("\\d\\d:\\d\\d"), WAIT));
		assertTrue(Harness.text(a, R.id.date_textview).matches("\\d+月\\d+日  星期.") );
	}

	@Test
	public void wallpaperStyleOnWifiCachesPicturesForOfflineAndDropsWithdrawnAdverts() {
		ProfileUtil.setLockStyle(app, false);
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		startLockService();
		LockScreenActivity online = screenOff("锁屏壁纸一", "锁屏壁纸二", "双屏广告");
		ImageDownLoader pictures = new ImageDownLoader(app);
		assertTrue(Harness.idleUntil(() -> titles(online).size() == 3 && pictures.getBitmapCache(backend.baseUrl() + "/images/wall2.png") != null
				&& pictures.getBitmapCache(backend.baseUrl() + "/images/double1.png") != null, WAIT));
		online.finish();
		shadowOf(net).setActiveNetworkInfo(null);
		backend.withdraw("1", "101", true);
		try {
			screenOff("锁屏壁纸二", "双屏广告");
		} finally {
			backend.withdraw("1", "101", false);
		}
	}

	@Test
	public void birthdayCardLeadsThePagerOfASignedInUserOnTheBirthday() {
		UserVo user = Harness.user();
		Harness.signIn(user);
		ProfileUtil.setLockStyle(app, false);
		startLockService();
		screenOff("锁屏壁纸一", "锁屏壁纸二", "双屏广告").finish();
		user.birthday = new SimpleDateFormat("1990/MM/dd").format(new Date());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		LockScreenActivity a = (LockScreenActivity) Harness.open(Harness.nextStarted(WAIT));
		// the cached pages stay beside the card as it arrives
		boolean[] alone = new boolean[1];
		Harness.idleUntil(() -> (alone[0] |= titles(a).equals(List.of("祝你生日快乐"))) && false, 3000);
		assertFalse(alone[0]);
		assertEquals("祝你生日快乐", titles(a).get(0));
		assertEquals(Set.of("祝你生日快乐", "锁屏壁纸一", "锁屏壁纸二", "双屏广告"), new HashSet<String>(titles(a)));
	}

	@Test
	public void weatherOfTheLocatedCityIsShownAndCachedAndAnUnknownCityKeepsTheCachedWeather() {
		ActivityController<SlideMenuActivity> main = Robolectric.buildActivity(SlideMenuActivity.class).setup();
		AMapLocation here = new AMapLocation("");
		here.setCity("北京");
		main.get().onLocationChanged(here);
		ProfileUtil.setLockStyle(app, false);
		startLockService();
		LockScreenActivity a = screenOff("锁屏壁纸一", "锁屏壁纸二", "双屏广告");
		assertTrue(Harness.idleUntil(() -> Harness.text(a, R.id.city_textview).equals("北京"), WAIT));
		assertEquals("晴", Harness.text(a, R.id.weather_textview));
		assertEquals("12°", Harness.text(a, R.id.avg_temp_textview));
		a.finish();
		here.setCity("无名城");
		try {
			LockScreenActivity b = screenOff("锁屏壁纸一", "锁屏壁纸二", "双屏广告");
			assertTrue(Harness.idleUntil(() -> Harness.text(b, R.id.city_textview).equals("北京"), WAIT));
		} finally {
			FMApplication.getInstance().mBdLocation = null;
		}
	}

	@Test
	public void signedInUnlockEnterAndOpenEachEarnTenPoints() {
		UserVo user = Harness.user();
		Harness.signIn(user);
		ProfileUtil.setLockStyle(app, false);
		startLockService();
		LockScreenActivity a = screenOff("锁屏壁纸一", "锁屏壁纸二", "双屏广告");
		drag(a, UNLOCK);
		assertEquals("+10", Harness.text(a, R.id.animation_textview));
		animate();
		assertTrue(a.isFinishing());
		assertTrue(Harness.idleUntil(() -> backend.score(user.id) == 10, WAIT));
		LockScreenActivity b = screenOff("锁屏壁纸一", "锁屏壁纸二", "双屏广告");
		drag(b, ENTER);
		animate();
		assertEquals(SlideMenuActivity.class.getName(), Harness.nextStarted(WAIT).getComponent().getClassName());
		assertTrue(Harness.idleUntil(() -> backend.score(user.id) == 20, WAIT));
		LockScreenActivity c = screenOff("锁屏壁纸一", "锁屏壁纸二", "双屏广告");
		CacheVo current = ((LockViewPagerAdatper) ((ViewPager) c.findViewById(R.id.pager)).getAdapter()).getAdvList().get(0);
		drag(c, OPEN);
		animate();
		Intent web = Harness.nextStarted(WAIT);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(current.website, web.getStringExtra("url"));
		assertTrue(Harness.idleUntil(() -> backend.score(user.id) == 30, WAIT));
	}

	@Test
	public void signedOutTargetsUnlockOpenTheCurrentPageEnterTheAppAndSwitchTheStyle() {
		ProfileUtil.setLockStyle(app, false);
		startLockService();
		LockScreenActivity a = screenOff("锁屏壁纸一", "锁屏壁纸二", "双屏广告");
		drag(a, UNLOCK);
		assertEquals("请登录乐屏 注册会员才可得积分", Harness.toast());
		assertTrue(a.isFinishing());
		LockScreenActivity b = screenOff("锁屏壁纸一", "锁屏壁纸二", "双屏广告");
		CacheVo current = ((LockViewPagerAdatper) ((ViewPager) b.findViewById(R.id.pager)).getAdapter()).getAdvList().get(0);
		drag(b, OPEN);
		Intent web = Harness.nextStarted(WAIT);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(current.website.isEmpty() ? "http://www.fmlock.example" : current.website, web.getStringExtra("url"));
		drag(b, ENTER);
		assertEquals(SlideMenuActivity.class.getName(), Harness.nextStarted(WAIT).getComponent().getClassName());
		LockScreenActivity c = screenOff("锁屏壁纸一", "锁屏壁纸二", "双屏广告");
		drag(c, STYLE);
		ShadowDialog.getLatestDialog().findViewById(R.id.news_style_textview).performClick();
		assertTrue(ProfileUtil.getLockStyle(app));
		assertTrue(c.isFinishing());
		assertEquals(LockScreenActivity.class.getName(), Harness.nextStarted(WAIT).getComponent().getClassName());
	}

	@Test
	public void shakingTurnsToTheNextPageAndFromTheLastBackToTheFirst() {
		ProfileUtil.setLockStyle(app, false);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		startLockService();
		LockScreenActivity a = screenOff("锁屏壁纸一", "锁屏壁纸二", "双屏广告");
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		List<CacheVo> pages = ((LockViewPagerAdatper) pager.getAdapter()).getAdvList();
		for (int expected : new int[] { 1, 2, 0 }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 20, 0, 0 }).build());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected, pager.getCurrentItem());
		}
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 3, 9, 1 }).build());
		assertEquals(0, pager.getCurrentItem());
		drag(a, OPEN);
		Intent web = Harness.nextStarted(WAIT);
		assertEquals(pages.get(0).website.isEmpty() ? "http://www.fmlock.example" : pages.get(0).website, web.getStringExtra("url"));
	}

	@Test
	public void callTipShowsTheCallAdvertAndEarnsPointsDuringACallWhenTheScreenDoesNotLock() {
		UserVo user = Harness.user();
		Harness.signIn(user);
		startLockService();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		try {
			assertTrue(Harness.idleUntil(() -> tip(windows) != null && tip(windows).getText().toString().equals("来电广告"), WAIT));
			assertTrue(Harness.idleUntil(() -> backend.score(user.id) == 5, WAIT));
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			assertNull(Harness.nextStarted(500));
		} finally {
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		}
		assertNull(tip(windows));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals(LockScreenActivity.class.getName(), Harness.nextStarted(WAIT).getComponent().getClassName());
		// switched off (as the settings screen does), a call shows no tip
		new ProfileDBHelper(app).open().updateProfile("1", "0");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		Harness.idleUntil(() -> false, 500);
		assertNull(tip(windows));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
	}

	/** The call tip's text on the overlay window, or null when no overlay is shown. */
	private static TextView tip(WindowManager windows) {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			if (v.findViewById(R.id.btn_close) != null) {
				return (TextView) v.findViewById(R.id.text);
			}
		}
		return null;
	}

	@Test
	public void theMinuteTickRestartsLockServiceOnlyWhenItIsNotRunning() {
		startLockService();
		while (shadowOf(app).getNextStartedService() != null) {
			// the call-state listener's own start on registering
		}
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, LockService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aLockServiceThatIsDestroyedAndRestartedListensOnce() {
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(LockService.class, started).create().destroy();
		Robolectric.buildService(LockService.class, started).create();	// the system's sticky restart
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A push notification the user opens, as the push service hands it to the app. */
	private Intent pushOpened(String extra) {
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName()).setPackage(app.getPackageName());
		Bundle extras = new Bundle();
		extras.putString(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(push.putExtras(extras));
		return Harness.nextStarted(WAIT);
	}

	@Test
	public void anOpenedPushGoesToTheBonusDetailTheBonusListOrTheSplash() {
		Intent list = pushOpened("{\"notification_type\":\"1\",\"bonus_id\":\"7\"}");
		assertEquals(BonusActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(SplashActivity.class.getName(), pushOpened("{\"notification_type\":\"2\"}").getComponent().getClassName());
		Harness.signIn(Harness.user());
		Intent detail = pushOpened("{\"notification_type\":\"1\",\"bonus_id\":\"7\"}");
		assertEquals(BonusDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("7", detail.getStringExtra("id"));
		assertTrue(detail.getBooleanExtra("auto", false));
	}

	@Test
	public void theMainScreenRemovesAWithdrawnBanner() {
		SharedPreferencesUtil.getInstance(app).saveBooleanToShare("showGuide", false);
		ViewPager shown = (ViewPager) Robolectric.buildActivity(SlideMenuActivity.class).setup().get().findViewById(R.id.banner_viewpager);
		assertTrue(Harness.idleUntil(() -> shown.getAdapter().getCount() == 2, WAIT));
		backend.withdraw("3", "302", true);
		backend.fail("android/ad/seat", true);	// the seat's own refresh keeps the cache: only the withdrawn-adverts request can remove it
		try {
			ViewPager banner = (ViewPager) Robolectric.buildActivity(SlideMenuActivity.class).setup().get().findViewById(R.id.banner_viewpager);
			assertTrue(Harness.idleUntil(() -> banner.getAdapter().getCount() == 1, WAIT));
		} finally {
			backend.fail("android/ad/seat", false);
			backend.withdraw("3", "302", false);
		}
	}
}
