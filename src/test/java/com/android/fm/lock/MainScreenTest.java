package com.android.fm.lock;

import static com.android.fm.lock.Harness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.android.fm.lock.activity.AuctionActivity;
import com.android.fm.lock.activity.DailySignActivity;
import com.android.fm.lock.activity.MyAuctionActivity;
import com.android.fm.lock.activity.NewGoodsMallActivity;
import com.android.fm.lock.activity.NewProductDetailActivity;
import com.android.fm.lock.activity.NewRankActivity;
import com.android.fm.lock.activity.OtherSettingsActivity;
import com.android.fm.lock.activity.ShakeActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.activity.WebActivity;
import com.android.fm.lock.activity.WebNoTitleActivity;
import com.android.fm.lock.activity.account.AccountBonusCenterActivity;
import com.android.fm.lock.activity.account.CodeCardActivity;
import com.android.fm.lock.activity.account.NewProfileDetailActivity;
import com.android.fm.lock.activity.account.ProfileInvitationActivity;
import com.android.fm.lock.activity.bonus.BonusActivity;
import com.android.fm.lock.util.SharedPreferencesUtil;
import com.android.fm.lock.vo.UpdateVo;
import com.android.fm.lock.vo.UserVo;
import com.android.fm.lock.widgets.CustomDialog;
import com.android.fm.lock.widgets.DownloadDialog;
import com.android.fm.lock.widgets.NDialogSign;
import com.android.fm.lock.widgets.ResideLayout;
import com.zbar.lib.CaptureActivity;

import backend.Backend;

/** The main screen (SlideMenuActivity) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Backend backend = Harness.backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void guideSeen() {
		SharedPreferencesUtil.getInstance(app).saveBooleanToShare("showGuide", false);
	}

	@Test
	public void headerShowsSignedInUsersProfilePointsAndCash() {
		UserVo user = Harness.user();
		user.nickname = "小明";
		backend.giveCash(user.id, 12.5);
		ActivityController<SlideMenuActivity> main = Robolectric.buildActivity(SlideMenuActivity.class, Harness.signIn(user)).setup();
		Activity a = main.get();
		assertTrue(Harness.idleUntil(() -> Harness.text(a, R.id.nick_textview).equals("昵称:小明") && Harness.text(a, R.id.total_score_textview).equals("12.5"), WAIT));
		assertEquals("账号：" + user.cellphone, Harness.text(a, R.id.phone_textview));
		assertEquals("等级：" + app.getResources().getStringArray(R.array.level_array)[0], Harness.text(a, R.id.level_textview));
		assertEquals(View.GONE, a.findViewById(R.id.not_sign_view).getVisibility());
		// opening the screen signed the user in for today (5 points); back on the screen the server's points show
		main.pause().stop().restart().start().resume();
		assertTrue(Harness.idleUntil(() -> Harness.text(a, R.id.userd_score_textview).equals("5") && Harness.text(a, R.id.today_score_textview).equals("5"), WAIT));
	}

	@Test
	public void bannersAndBottomAdvertComeFromServerAndBannersAreCached() {
		ActivityController<SlideMenuActivity> c = Robolectric.buildActivity(SlideMenuActivity.class, main()).create();
		ViewPager banner = (ViewPager) c.get().findViewById(R.id.banner_viewpager);
		assertEquals(0, banner.getAdapter().getCount());
		Activity a = c.start().postCreate(null).resume().visible().get();
		View bottom = a.findViewById(R.id.bottom_view).findViewById(R.id.view_detail_imgview);
		assertTrue(Harness.idleUntil(() -> banner.getAdapter().getCount() == 2 && bottom.isShown(), WAIT));
		bottom.performClick();
		Intent web = Harness.nextStarted(WAIT);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(backend.baseUrl() + "/page/bottom", web.getStringExtra("url"));
		// a later start shows the cached banners before it asks the server (create() sends no request yet)
		Activity cached = Robolectric.buildActivity(SlideMenuActivity.class, main()).create().get();
		assertEquals(2, ((ViewPager) cached.findViewById(R.id.banner_viewpager)).getAdapter().getCount());
	}

	@Test
	public void hotProductsComeFromServerAndAreCached() {
		Activity a = Harness.open(main());
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.lv1);
		assertTrue(Harness.idleUntil(() -> grid.getAdapter().getCount() == 3, WAIT));
		AdapterView<?> cached = (AdapterView<?>) Robolectric.buildActivity(SlideMenuActivity.class, main()).create().get().findViewById(R.id.lv1);
		assertEquals(3, cached.getAdapter().getCount());
		assertEquals("咖啡券", ((TextView) cached.getAdapter().getView(0, null, cached).findViewById(R.id.item_title_textview)).getText().toString());
		cached.performItemClick(null, 0, 0);
		assertOpens(NewProductDetailActivity.class);
	}

	@Test
	public void badgeCountsActiveRedPackets() {
		int active = backend.addBonus(1);
		Activity a = Harness.open(main());
		assertTrue(Harness.idleUntil(() -> Harness.text(a, R.id.bonus_count_textview).equals(String.valueOf(active)), WAIT));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bonus_count_textview).getVisibility());
	}

	@Test
	public void dailySignPromptOncePerDayLeadsToShake() {
		Intent main = Harness.signIn(Harness.user());
		Harness.open(main);
		assertTrue(Harness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NDialogSign, WAIT));
		Dialog prompt = ShadowDialog.getLatestDialog();
		((AdapterView<?>) prompt.findViewById(R.id.gv_qiandao_dialog)).performItemClick(null, 0, 0);
		assertEquals(ShakeActivity.class.getName(), Harness.nextStarted(WAIT).getComponent().getClassName());
		Harness.open(main);
		Harness.idleUntil(() -> false, 3000);
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}

	@Test
	public void newerVersionOnServerOffersDownload() {
		UpdateVo newer = new UpdateVo();
		newer.version = 9.1;
		newer.android = backend.baseUrl() + "/fm.apk";
		newer.content = "更快更稳";
		UpdateVo old = backend.release(newer);
		try {
			Harness.open(main());
			assertTrue(Harness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, WAIT));
			Dialog offer = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本9.1", ((TextView) offer.findViewById(R.id.dialog_tip_title_textview)).getText().toString());
			offer.findViewById(R.id.confirm_btn).performClick();
			Dialog download = ShadowDialog.getLatestDialog();
			assertTrue(download instanceof DownloadDialog && download.isShowing());
			// the stand-in serves the apk: let the download end (it then starts the install) before the next test
			assertTrue(Harness.idleUntil(() -> !download.isShowing(), WAIT));
		} finally {
			backend.release(old);
		}
	}

	@Test
	public void finishedShareEarnsPointsOncePerDay() {
		Activity a = Harness.open(Harness.signIn(Harness.user()));
		Harness.more(a, 0);
		assertTrue(Harness.idleUntil(() -> "分享成功,奖励10积分".equals(Harness.toast()), WAIT));
		Harness.more(a, 0);
		Harness.idleUntil(() -> false, 2000);
		assertEquals("分享成功", Harness.toast());
	}

	@Test
	public void scanOpensScannerAndMainScreenStays() {
		Activity a = Harness.open(main());
		Harness.more(a, 1);
		Intent scan = Harness.nextStarted(WAIT);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertTrue(Harness.open(scan).isFinishing());
		assertFalse(a.isFinishing());
		assertNull(Harness.nextStarted(1000));
	}

	@Test
	public void menuAndTilesAskForSignInFirstWhereNeeded() {
		Activity a = Harness.open(main());
		AdapterView<?> menu = (AdapterView<?>) a.findViewById(R.id.lv);
		Object[][] menuTargets = { { 0, NewProfileDetailActivity.class }, { 1, AccountBonusCenterActivity.class },
				{ 2, MyAuctionActivity.class }, { 3, CodeCardActivity.class } };
		for (Object[] t : menuTargets) {
			menu.performItemClick(null, (Integer) t[0], 0);
			assertSignInFirst((Class<?>) t[1]);
		}
		menu.performItemClick(null, 5, 0);
		assertOpens(OtherSettingsActivity.class);
		Object[][] tiles = { { "Rank", NewRankActivity.class }, { "Earn", ProfileInvitationActivity.class },
				{ "Exchange", ProfileInvitationActivity.class } };
		for (Object[] t : tiles) {
			Harness.byText(a, (String) t[0]).performClick();
			assertSignInFirst((Class<?>) t[1]);
		}
		a.findViewById(R.id.rl_img2).performClick();
		assertSignInFirst(WebActivity.class);
		Object[][] open = { { "Bonus", BonusActivity.class }, { "About", WebNoTitleActivity.class },
				{ "Mall", NewGoodsMallActivity.class }, { "Auction", AuctionActivity.class }, { "More", NewGoodsMallActivity.class } };
		for (Object[] t : open) {
			Harness.byText(a, (String) t[0]).performClick();
			assertOpens((Class<?>) t[1]);
		}
	}

	@Test
	public void signedInTilesOpenTheirScreens() {
		Activity a = Harness.open(Harness.signIn(Harness.user()));
		((AdapterView<?>) a.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		assertOpens(NewProfileDetailActivity.class);
		Object[][] tiles = { { "Rank", NewRankActivity.class }, { "Earn", ProfileInvitationActivity.class },
				{ "Exchange", ProfileInvitationActivity.class }, { "Task", DailySignActivity.class } };
		for (Object[] t : tiles) {
			Harness.byText(a, (String) t[0]).performClick();
			assertOpens((Class<?>) t[1]);
		}
	}

	@Test
	public void firstRunGuideShowsTwoTipsThenLoadsTheScreenAndTheSignPrompt() {
		SharedPreferencesUtil.getInstance(app).saveBooleanToShare("showGuide", true);
		Activity a = Harness.open(Harness.signIn(Harness.user()));
		PopupWindow tip1 = shadowOf(app).getLatestPopupWindow();
		assertTrue(tip1.isShowing());
		ViewPager banner = (ViewPager) a.findViewById(R.id.banner_viewpager);
		Harness.idleUntil(() -> false, 2000);
		assertEquals(0, banner.getAdapter().getCount());
		tip1.getContentView().performClick();
		PopupWindow tip2 = shadowOf(app).getLatestPopupWindow();
		assertTrue(tip2 != tip1 && tip2.isShowing());
		assertTrue(((ResideLayout) a.findViewById(R.id.dl)).isOpen());
		tip2.getContentView().performClick();
		assertFalse(((ResideLayout) a.findViewById(R.id.dl)).isOpen());
		assertFalse(SharedPreferencesUtil.getInstance(app).getBooleanFromShare("showGuide", true));
		assertTrue(Harness.idleUntil(() -> banner.getAdapter().getCount() == 2, WAIT));
		assertTrue(Harness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NDialogSign, WAIT));
	}

	// ---- helpers

	private Intent main() {
		return new Intent(app, SlideMenuActivity.class);
	}

	private static void assertSignInFirst(Class<?> target) {
		Intent i = Harness.nextStarted(WAIT);
		assertEquals(SignInActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(target.getName(), i.getStringExtra("returnActivity"));
	}

	private static void assertOpens(Class<?> target) {
		assertEquals(target.getName(), Harness.nextStarted(WAIT).getComponent().getClassName());
	}
}
