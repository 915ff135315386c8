package com.android.fm.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.activity.SplashImagePreviewActivity;
import com.android.fm.lock.activity.WebActivity;
import com.android.fm.lock.util.ProfileUtil;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private Context app;

	@Before
	public void setUp() {
		Harness.backend();
		app = RuntimeEnvironment.getApplication();
		ProfileUtil.setShowStatus(app, true);
	}

	private SplashActivity splash() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String started() {
		Intent next = Harness.nextStarted(8000);
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void showsTheServersAdvertCountsDownAndOpensTheMainScreen() {
		SplashActivity splash = splash();
		assertTrue(Harness.idleUntil(() -> shown(splash, R.id.advet_imageview) && shown(splash, R.id.time_textview), 8000));
		assertEquals(SlideMenuActivity.class.getName(), started());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutASplashAdvertCountsDownAndOpensTheMainScreen() {
		Harness.backend().withdraw("2", "201", true);
		try {
			SplashActivity splash = splash();
			assertEquals(SlideMenuActivity.class.getName(), started());
			assertTrue(splash.isFinishing());
		} finally {
			Harness.backend().withdraw("2", "201", false);
		}
	}

	@Test
	public void withoutNetworkShowsTheCachedAdvert() {
		SplashActivity online = splash();
		assertTrue(Harness.idleUntil(() -> shown(online, R.id.advet_imageview), 8000));
		started();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity offline = splash();
		assertTrue(shown(offline, R.id.advet_imageview));
		assertEquals(SlideMenuActivity.class.getName(), started());
	}

	@Test
	public void firstRunShowsTheIntroPagesThenTheMainScreen() {
		ProfileUtil.setShowStatus(app, false);
		splash();
		Intent intro = Harness.nextStarted(2000);
		assertEquals(SplashImagePreviewActivity.class.getName(), intro.getComponent().getClassName());
		Activity pages = Harness.open(intro);
		ViewPager pager = (ViewPager) pages.findViewById(R.id.product_detail_preview_view_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		pages.findViewById(R.id.new_version_btn).performClick();
		assertEquals(SlideMenuActivity.class.getName(), started());
		assertTrue(ProfileUtil.getShowStatus(app));
	}

	@Test
	public void advertTapOpensItsPageAndSkipOpensTheMainScreenAtOnce() {
		SplashActivity splash = splash();
		assertTrue(Harness.idleUntil(() -> shown(splash, R.id.advet_imageview), 8000));
		splash.findViewById(R.id.advet_imageview).performClick();
		Intent page = shadowOf(splash).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Harness.backend().baseUrl() + "/page/splash", page.getStringExtra("url"));
		splash.findViewById(R.id.time_textview).performClick();
		assertEquals(SlideMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
