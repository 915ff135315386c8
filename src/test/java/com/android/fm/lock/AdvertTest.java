package com.android.fm.lock;

import static com.android.fm.lock.Harness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.fm.lock.activity.AdvertDetailFullScreenActivity;
import com.android.fm.lock.activity.AdvertListActivity;
import com.android.fm.lock.activity.NewAdvertDetailActivity;
import com.android.fm.lock.activity.NewBusinessDetailActivity;
import com.android.fm.lock.activity.SelectMapPopupWindow;
import com.android.fm.lock.adapter.OrdersFragmentPagerAdapter;
import com.android.fm.lock.db.CacheDBHelper;
import com.android.fm.lock.db.CacheVo;
import com.android.fm.lock.vo.AdvertVo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/**
 * Adverts: the list by category (AdvertListActivity, nothing in the app starts it), the advert's
 * detail with its question, shop and map, and the timed full-screen view.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertTest {

	private final Backend backend = Harness.backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void coinSoundPlays() {
		Harness.nativeGraphicsReady();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.coin), new ShadowMediaPlayer.MediaInfo(0, 0));
	}

	@Test
	public void listShowsServerCategoriesAndCachesTheirAdverts() {
		Intent detail = advertOfTab(3);
		assertEquals(NewAdvertDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", ((CacheVo) detail.getSerializableExtra("cacheVo")).id);
		assertEquals("2", ((CacheVo) advertOfTab(4).getSerializableExtra("cacheVo")).id);
		// each category's adverts are kept in the cache under it
		CacheDBHelper db = new CacheDBHelper(app);
		db.open();
		List<CacheVo> food = db.queryAllCaches("6", "1");
		List<CacheVo> sport = db.queryAllCaches("6", "2");
		db.close();
		assertEquals(1, food.size());
		assertEquals("新品咖啡", food.get(0).title);
		assertEquals(1, sport.size());
		assertEquals("运动鞋促销", sport.get(0).title);
	}

	@Test
	public void detailShowsAdvertShopAndMapAndARightAnswerEarnsPoints() {
		Harness.signIn(Harness.user());
		Activity a = coffeeDetail();
		assertEquals("好味咖啡店", Harness.text(a, R.id.business_name_textview));
		assertEquals("010-00000001", Harness.text(a, R.id.admin_tel_textview));
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
		a.findViewById(R.id.business_name_textview).performClick();
		Intent shop = Harness.nextStarted(WAIT);
		assertEquals(NewBusinessDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("sid"));
		a.findViewById(R.id.admin_address_textview).performClick();
		Intent map = Harness.nextStarted(WAIT);
		assertEquals(SelectMapPopupWindow.class.getName(), map.getComponent().getClassName());
		assertEquals("北京市东城区一号", map.getStringExtra("data"));

		Harness.byText(a, "Quiz").performClick();
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.question_listview);
		View row = list.getAdapter().getView(0, null, list);
		RadioGroup answers = (RadioGroup) row.findViewById(R.id.question_group);
		answers.getChildAt(0).performClick();
		row.findViewById(R.id.submit_button).performClick();
		assertTrue(Harness.idleUntil(() -> "回答错误".equals(Harness.toast()), WAIT));
		answers.getChildAt(1).performClick();
		row.findViewById(R.id.submit_button).performClick();
		assertTrue(Harness.idleUntil(() -> Harness.text(a, R.id.animation_textview).equals("+3"), WAIT));
		assertEquals(0, list.getAdapter().getCount());
		// answered: the server no longer offers it
		Activity again = coffeeDetail();
		Harness.idleUntil(() -> false, 1000);
		Harness.byText(again, "Quiz").performClick();
		assertEquals("该广告暂时未设定有奖问答，敬请期待!", Harness.toast());
	}

	@Test
	public void fullScreenAdvertEarnsPointsWhenTheTimeIsUpOnceADay() {
		Harness.signIn(Harness.user());
		Activity detail = coffeeDetail();
		Harness.byText(detail, "Look").performClick();
		Intent look = Harness.nextStarted(WAIT);
		assertEquals(AdvertDetailFullScreenActivity.class.getName(), look.getComponent().getClassName());
		assertEquals("1", ((AdvertVo) look.getSerializableExtra("advertVo")).id);
		ActivityController<AdvertDetailFullScreenActivity> full = Robolectric.buildActivity(AdvertDetailFullScreenActivity.class, look).setup();
		// the screen goes off and on again while the countdown runs
		assertTrue(Harness.idleUntil(() -> ((ImageView) full.get().findViewById(R.id.adv_imageview)).getDrawable() != null, WAIT));
		full.pause().resume();
		assertTrue(Harness.idleUntil(() -> Harness.text(full.get(), R.id.animation_textview).equals("+5"), WAIT));
		Harness.open(look);
		assertTrue(Harness.idleUntil(() -> "此广告积分奖励1次/天,明日再来！".equals(Harness.toast()), WAIT));
	}

	@Test
	public void writingTheSloganEarnsPointsOnceADay() {
		Harness.signIn(Harness.user());
		Activity a = coffeeDetail();
		View popup = writePopup(a);
		EditText slogan = (EditText) popup.findViewById(R.id.adv_content_edittext);
		slogan.setText("好咖啡每天");
		popup.findViewById(R.id.submit_btn).performClick();
		assertEquals("请填写正确的广告词", Harness.toast());
		slogan.setText("好咖啡每一天");
		popup.findViewById(R.id.submit_btn).performClick();
		assertTrue(Harness.idleUntil(() -> Harness.text(a, R.id.animation_textview).equals("+5"), WAIT));
		// the server's detail now marks it done for today
		View again = writePopup(coffeeDetail());
		((EditText) again.findViewById(R.id.adv_content_edittext)).setText("好咖啡每一天");
		again.findViewById(R.id.submit_btn).performClick();
		assertEquals("此任务已完成", Harness.toast());
	}

	/** The first food advert's detail, opened from the list, once its detail has arrived. */
	private Activity coffeeDetail() {
		Activity a = Harness.open(advertOfTab(3));
		assertTrue(Harness.idleUntil(() -> Harness.text(a, R.id.adv_title_textview).equals("新品咖啡"), WAIT));
		return a;
	}

	/** Opens the detail's write popup: its slogan field and submit button. */
	private View writePopup(Activity a) {
		Harness.byText(a, "Write").performClick();
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	/** Opens the advert list, selects the tab and taps its advert: the screen that tap starts. */
	private Intent advertOfTab(int tab) {
		Activity a = Harness.open(new Intent(app, AdvertListActivity.class));
		AdapterView<?> tabs = (AdapterView<?>) a.findViewById(R.id.adv_type_listview);
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		assertTrue(Harness.idleUntil(() -> tabs.getAdapter().getCount() == 5 && pager.getAdapter().getCount() == 5, WAIT));
		tabs.performItemClick(null, tab, 0);
		Fragment page = ((OrdersFragmentPagerAdapter) pager.getAdapter()).getItem(tab);
		assertTrue(Harness.idleUntil(() -> page.getView() != null && page.getView().findViewById(R.id.view_detail_imgview).getVisibility() == View.VISIBLE, WAIT));
		page.getView().findViewById(R.id.view_detail_imgview).performClick();
		return Harness.nextStarted(WAIT);
	}
}
