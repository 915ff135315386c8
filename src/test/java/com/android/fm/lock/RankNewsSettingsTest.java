package com.android.fm.lock;

import static com.android.fm.lock.Harness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.android.fm.lock.activity.FeedbackActivity;
import com.android.fm.lock.activity.NewRankActivity;
import com.android.fm.lock.activity.NewsBookActivity;
import com.android.fm.lock.activity.OtherSettingsActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.activity.WallpaperSettingActivity;
import com.android.fm.lock.activity.WebActivity;
import com.android.fm.lock.activity.WebNoTitleActivity;
import com.android.fm.lock.adapter.NewsBookListViewAdapter;
import com.android.fm.lock.adapter.OrdersFragmentPagerAdapter;
import com.android.fm.lock.db.CacheVo;
import com.android.fm.lock.db.ProfileDBHelper;
import com.android.fm.lock.util.ImageLoaderUtils;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.SharedPreferencesUtil;
import com.android.fm.lock.vo.UpdateVo;
import com.android.fm.lock.vo.UserVo;
import com.android.fm.lock.widgets.CustomDialog;
import com.android.fm.lock.widgets.DownloadDialog;
import com.pulltorefresh.pullableview.PullableListView;
import com.shizhefei.db.DBExecutor;

import cn.jpush.android.api.JPushInterface;

import backend.Backend;

/** Ranks, news subscription, settings, wallpapers and web pages against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RankNewsSettingsTest {

	private final Backend backend = Harness.backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void guideSeen() {
		SharedPreferencesUtil.getInstance(app).saveBooleanToShare("showGuide", false);
	}

	@Test
	public void ranksComeFromTheServersPoints() {
		UserVo rival = Harness.user();
		backend.givePoints(rival.id, 900000);
		UserVo me = Harness.user();
		Intent main = Harness.signIn(me);
		backend.givePoints(me.id, 800000);
		Activity m = Harness.open(main);
		Harness.byText(m, "Rank").performClick();
		Intent i = Harness.nextStarted(WAIT);
		assertEquals(NewRankActivity.class.getName(), i.getComponent().getClassName());
		Activity a = Harness.open(i);
		assertTrue(Harness.idleUntil(() -> Harness.byText(a, "您在【我的排行榜】中是第2名，请继续加油!") != null, WAIT));
		// nobody has spent points: the exchange ranking is empty
		a.findViewById(R.id.text3).performClick();
		View exchange = ((OrdersFragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(1).getView();
		assertTrue(Harness.idleUntil(() -> exchange.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, WAIT));
		a.findViewById(R.id.text4).performClick();
		assertTrue(Harness.idleUntil(() -> Harness.byText(a, "您在【总排行榜】中是第2名，请继续努力!") != null, WAIT));
		assertEquals("总排名", Harness.text(a, R.id.title_textview));
		// opening the main screen signed the user in for today: 5 points more
		assertTrue(Harness.idleUntil(() -> Harness.byText(a, "积分:800,005") != null && Harness.byText(a, "积分:900,000") != null, WAIT));
	}

	@Test
	public void myRankIsEmptyUntilTheUserHasPoints() {
		Harness.signIn(Harness.user());
		// by its intent: opening the main screen would sign the user in for points
		Activity a = Harness.open(new Intent(app, NewRankActivity.class));
		String tip = app.getString(R.string.my_rank_temp_tip);
		// the page asks the server 100 ms after it shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(Harness.idleUntil(() -> Harness.byText(a, tip) != null && Harness.byText(a, tip).isShown(), WAIT));
	}

	@Test
	public void newsSubscriptionsAreKeptOnTheServer() {
		Harness.signIn(Harness.user());
		Intent intent = new Intent(app, NewsBookActivity.class);
		Activity a = Harness.open(intent);
		PullableListView list = (PullableListView) a.findViewById(R.id.goods_listview);
		NewsBookListViewAdapter adapter = (NewsBookListViewAdapter) list.getAdapter();
		assertTrue(Harness.idleUntil(() -> adapter.getCount() == 2, WAIT));
		assertEquals("科技", adapter.getList().get(0).title);
		assertFalse(adapter.getList().get(0).subscribe);
		adapter.getView(0, null, list).findViewById(R.id.is_sub_btn).performClick();
		assertTrue(Harness.idleUntil(() -> "订阅成功".equals(Harness.toast()) && adapter.getList().get(0).subscribe, WAIT));
		assertFalse(adapter.getList().get(1).subscribe);
		// a later visit reads the subscription back from the server
		Activity again = Harness.open(intent);
		NewsBookListViewAdapter later = (NewsBookListViewAdapter) ((ListView) again.findViewById(R.id.goods_listview)).getAdapter();
		assertTrue(Harness.idleUntil(() -> later.getCount() == 2 && later.getList().get(0).subscribe, WAIT));
		View row = later.getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.is_sub_btn).getVisibility());
		row.findViewById(R.id.cancle_sub_btn).performClick();
		assertTrue(Harness.idleUntil(() -> "取消成功".equals(Harness.toast()) && !later.getList().get(0).subscribe, WAIT));
	}

	@Test
	public void settingsSwitchesAreKept() {
		ActivityController<OtherSettingsActivity> c = Robolectric.buildActivity(OtherSettingsActivity.class, settingsFromMain()).setup();
		Activity a = c.get();
		row(a, R.id.push_switch_checkbox).performClick();
		row(a, R.id.call_checkbox).performClick();
		row(a, R.id.lock_vol_checkbox).performClick();
		c.pause().stop();
		assertFalse(ProfileUtil.getPushSet(app));
		assertTrue(JPushInterface.isPushStopped(app));
		assertTrue(ProfileUtil.getLockVolSet(app));
		Activity back = Harness.open(new Intent(app, OtherSettingsActivity.class));
		assertFalse(((android.widget.CheckBox) back.findViewById(R.id.push_switch_checkbox)).isChecked());
		assertFalse(((android.widget.CheckBox) back.findViewById(R.id.call_checkbox)).isChecked());
		assertTrue(((android.widget.CheckBox) back.findViewById(R.id.lock_vol_checkbox)).isChecked());
		ProfileDBHelper calls = new ProfileDBHelper(app);
		calls.open();
		assertEquals("0", calls.queryValueById("1"));
		calls.close();
		// push switched back on is resumed when the screen stops
		ActivityController<OtherSettingsActivity> c2 = Robolectric.buildActivity(OtherSettingsActivity.class).setup();
		row(c2.get(), R.id.push_switch_checkbox).performClick();
		c2.pause().stop();
		assertTrue(ProfileUtil.getPushSet(app));
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void clearingTheCacheEmptiesTheCacheFolders() throws Exception {
		File cached = new File(ImageLoaderUtils.createFileDir(app, "vendor/lock_cache"), "wall.png");
		java.nio.file.Files.write(cached.toPath(), new byte[2048]);
		Activity a = Harness.open(new Intent(app, OtherSettingsActivity.class));
		assertTrue(Harness.idleUntil(() -> "缓存暂不需要清理".equals(Harness.text(a, R.id.cache_count_textview)), WAIT));
		row(a, R.id.cache_count_textview).performClick();
		assertTrue(Harness.idleUntil(() -> "暂无缓存".equals(Harness.text(a, R.id.cache_count_textview)), WAIT));
		assertFalse(cached.exists());
	}

	@Test
	public void checkForUpdateDownloadsTheNewerApkAndInstallsIt() {
		Activity a = Harness.open(settingsFromMain());
		((View) Harness.byText(a, "Check for updates").getParent()).performClick();
		assertTrue(Harness.idleUntil(() -> "当前版本是最新版本".equals(Harness.toast()), WAIT));
		UpdateVo newer = new UpdateVo();
		newer.version = 9.2;
		newer.android = backend.baseUrl() + "/fm-9.2.apk";
		newer.content = "新的锁屏样式";
		UpdateVo old = backend.release(newer);
		try {
			((View) Harness.byText(a, "Check for updates").getParent()).performClick();
			assertTrue(Harness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, WAIT));
			Dialog offer = ShadowDialog.getLatestDialog();
			assertEquals("新的锁屏样式", ((TextView) offer.findViewById(R.id.dialog_title_textview)).getText().toString());
			offer.findViewById(R.id.confirm_btn).performClick();
			Dialog download = ShadowDialog.getLatestDialog();
			assertTrue(download instanceof DownloadDialog && download.isShowing());
			Intent install = Harness.nextStarted(WAIT);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(install.getData().getPath().endsWith("vendor9.2.apk") && new File(install.getData().getPath()).length() > 0);
			assertFalse(download.isShowing());
		} finally {
			backend.release(old);
		}
	}

	@Test
	public void feedbackIsKeptOnTheServer() {
		UserVo user = Harness.user();
		Harness.signIn(user);
		Activity a = Harness.open(settingsFromMain());
		Harness.byText(a, "Feedback").performClick();
		Intent i = Harness.nextStarted(WAIT);
		assertEquals(FeedbackActivity.class.getName(), i.getComponent().getClassName());
		Activity f = Harness.open(i);
		EditText text = (EditText) f.findViewById(R.id.feedback_edittext);
		View submit = f.findViewById(R.id.feed_submit_btn);
		text.setText("太短");
		assertFalse(submit.isEnabled());
		text.setText("希望壁纸可以每天更换一次");
		submit.performClick();
		assertTrue(Harness.idleUntil(() -> f.isFinishing(), WAIT));
		assertEquals("感谢您的反馈！！！", Harness.toast());
		assertEquals(Arrays.asList("希望壁纸可以每天更换一次"), backend.feedback(user.id));
	}

	@Test
	public void aboutOpensItsPageWithoutTitle() {
		Activity a = Harness.open(settingsFromMain());
		Harness.byText(a, "About").performClick();
		Intent i = Harness.nextStarted(WAIT);
		assertEquals(WebNoTitleActivity.class.getName(), i.getComponent().getClassName());
		Activity web = Harness.open(i);
		assertEquals(i.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void webPageLoadsTheUrlAndTitlePassedIn() {
		Activity m = Harness.open(new Intent(app, SlideMenuActivity.class));
		View bottom = m.findViewById(R.id.bottom_view).findViewById(R.id.view_detail_imgview);
		assertTrue(Harness.idleUntil(() -> bottom.isShown(), WAIT));
		bottom.performClick();
		Intent i = Harness.nextStarted(WAIT);
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		Activity web = Harness.open(i);
		assertEquals("底部广告", Harness.text(web, R.id.title_textview));
		assertEquals(backend.baseUrl() + "/page/bottom", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void wallpaperScreenShowsTheCachedWallpapers() {
		DBExecutor db = DBExecutor.getInstance(app);
		db.insert(new CacheVo("101", "锁屏壁纸一", backend.baseUrl() + "/images/wall1.png", "", 0, "2"));
		db.insert(new CacheVo("102", "锁屏壁纸二", backend.baseUrl() + "/images/wall2.png", "", 0, "2"));
		db.insert(new CacheVo("301", "首页横幅一", backend.baseUrl() + "/images/banner1.png", "", 0, "3"));
		Activity m = Harness.open(Harness.signIn(Harness.user()));
		Harness.byText(m, "Wallpaper").performClick();
		Intent i = Harness.nextStarted(WAIT);
		assertEquals(WallpaperSettingActivity.class.getName(), i.getComponent().getClassName());
		Activity a = Harness.open(i);
		GridView grid = (GridView) a.findViewById(R.id.wallpaper_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(backend.baseUrl() + "/images/wall2.png", ((CacheVo) grid.getAdapter().getItem(1)).img_url);
	}

	// ---- helpers

	/** The settings screen as the main screen's menu opens it. */
	private Intent settingsFromMain() {
		Activity m = Harness.open(new Intent(app, SlideMenuActivity.class));
		((AdapterView<?>) m.findViewById(R.id.lv)).performItemClick(null, 5, 0);
		Intent i = Harness.nextStarted(WAIT);
		assertEquals(OtherSettingsActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The settings row that holds this view. */
	private static View row(Activity a, int id) {
		return (View) a.findViewById(id).getParent();
	}
}
