package com.android.fm.lock;

import static com.android.fm.lock.Harness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.android.fm.lock.activity.AuctionActivity;
import com.android.fm.lock.activity.MyAuctionActivity;
import com.android.fm.lock.activity.NewAuctionDetailActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.adapter.GoodsAuctionListViewAdapter;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.SharedPreferencesUtil;
import com.android.fm.lock.vo.AuctionRecordVo;
import com.android.fm.lock.vo.AuctionVo;
import com.android.fm.lock.vo.TokenVo;
import com.android.fm.lock.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Auctions: the list and its polling, the detail, bidding and my auctions, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AuctionTest {

	private final Backend backend = Harness.backend();
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void guideSeen() {
		SharedPreferencesUtil.getInstance(app).saveBooleanToShare("showGuide", false);
	}

	/** The screens poll on timers and share one response listener: those of a test end with it. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : screens) {
			c.destroy();
		}
	}

	@Test
	public void listOpensFromMainScreenAndReloadsEveryFiveSeconds() {
		Activity main = open(new Intent(app, SlideMenuActivity.class));
		Harness.byText(main, "Auction").performClick();
		Activity a = open(Harness.nextStarted(WAIT));
		assertTrue(a instanceof AuctionActivity);
		ListView list = (ListView) a.findViewById(R.id.goods_listview);
		assertTrue(Harness.idleUntil(() -> list.getAdapter().getCount() == 2, WAIT));
		View live = row(list, 0);
		assertEquals("甜点礼盒", text(live, R.id.product_name_textview));
		assertEquals("好味咖啡店", text(live, R.id.product_provide_textview));
		assertEquals("起拍积分：100", text(live, R.id.start_integral_textview));
		assertEquals("参与竞拍", text(live, R.id.status_btn));
		assertEquals("即将开始", text(row(list, 1), R.id.status_btn));

		GoodsAuctionListViewAdapter adapter = (GoodsAuctionListViewAdapter) list.getAdapter();
		AuctionVo first = adapter.getAuction().get(0);
		Harness.idleUntil(() -> false, 2000);
		assertSame("reloaded before five seconds", first, adapter.getAuction().get(0));
		assertTrue(Harness.idleUntil(() -> adapter.getAuction().get(0) != first, 6000));
	}

	@Test
	public void detailShowsPricesAndABidJoinsItsHistory() {
		UserVo user = Harness.user();
		backend.givePoints(user.id, 1000);
		Harness.signIn(user);
		Activity d = openDetail();
		assertEquals("100", Harness.text(d, R.id.auction_score_base_textview));
		assertEquals("60元", Harness.text(d, R.id.product_value_textview));
		int price = Integer.parseInt(Harness.text(d, R.id.auction_score_twice_textview));
		int bidders = Integer.parseInt(Harness.text(d, R.id.auction_amount_textview));
		d.findViewById(R.id.auction_main_view).performClick();
		assertTrue(Harness.idleUntil(() -> "竞拍成功".equals(Harness.toast()), WAIT));
		assertTrue(Harness.idleUntil(() -> Harness.text(d, R.id.auction_score_twice_textview).equals(String.valueOf(price + 10)), WAIT));
		assertTrue(Harness.idleUntil(() -> Harness.text(d, R.id.auction_amount_textview).equals(String.valueOf(bidders + 1)), WAIT));
		ListView history = (ListView) d.findViewById(R.id.attend_listview);
		View top = row(history, 0);
		assertEquals(user.cellphone, text(top, R.id.name_textview));
		assertEquals(String.valueOf(price), text(top, R.id.integral_textview));
	}

	@Test
	public void bidIsRefusedBeyondTheUsersPointsOrBelowTheCurrentPrice() {
		Harness.signIn(Harness.user());
		openDetail().findViewById(R.id.auction_main_view).performClick();
		assertTrue(Harness.idleUntil(() -> "积分不足".equals(Harness.toast()), WAIT));

		UserVo user = Harness.user();
		backend.givePoints(user.id, 1000);
		Harness.signIn(user);
		AdapterView<?> rows = listed();
		rows.performItemClick(null, 0, 0);
		Intent stale = Harness.nextStarted(WAIT);
		rows.performItemClick(null, 0, 0);
		Activity d = open(Harness.nextStarted(WAIT));
		d.findViewById(R.id.auction_main_view).performClick();
		assertTrue(Harness.idleUntil(() -> "竞拍成功".equals(Harness.toast()), WAIT));
		// opened from the list as it was before that bid, and bid before the screen reloads it
		created(Robolectric.buildActivity(NewAuctionDetailActivity.class, stale).create()).findViewById(R.id.auction_main_view).performClick();
		assertTrue(Harness.idleUntil(() -> "出价低于当前价格，请刷新后重试".equals(Harness.toast()), WAIT));
	}

	@Test
	public void myAuctionsListTheAuctionsBidOnAndOpenTheirDetail() {
		UserVo user = Harness.user();
		backend.givePoints(user.id, 1000);
		Intent main = Harness.signIn(user);
		Activity d = openDetail();
		String price = Harness.text(d, R.id.auction_score_twice_textview);
		d.findViewById(R.id.auction_main_view).performClick();
		assertTrue(Harness.idleUntil(() -> "竞拍成功".equals(Harness.toast()), WAIT));
		((AdapterView<?>) open(main).findViewById(R.id.lv)).performItemClick(null, 2, 0);
		Activity my = open(Harness.nextStarted(WAIT));
		assertTrue(my instanceof MyAuctionActivity);
		ListView list = (ListView) my.findViewById(R.id.goods_listview);
		assertTrue(Harness.idleUntil(() -> list.getAdapter().getCount() == 1, WAIT));
		View record = row(list, 0);
		assertEquals("甜点礼盒", text(record, R.id.product_name_textview));
		assertEquals("中拍最高积分：" + price, text(record, R.id.start_integral_textview));
		list.performItemClick(null, 0, 0);
		Intent open = Harness.nextStarted(WAIT);
		assertEquals("1", ((AuctionRecordVo) open.getSerializableExtra("auctionRecord")).auction_aid);
		Activity detail = open(open);
		assertTrue(Harness.idleUntil(() -> Harness.text(detail, R.id.product_name_textview).equals("甜点礼盒"), WAIT));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.owner_textview).getVisibility());
		assertTrue(Harness.text(detail, R.id.owner_textview).endsWith("最高积分为" + price + "积分"));
	}

	@Test
	public void myAuctionsWithARevokedSessionAskToSignInAgain() {
		((AdapterView<?>) open(Harness.signIn(Harness.user())).findViewById(R.id.lv)).performItemClick(null, 2, 0);
		Intent my = Harness.nextStarted(WAIT);
		TokenVo token = ProfileUtil.getTokenData(app);
		token.token_code = "revoked";
		ProfileUtil.saveTokenData(app, token);
		Activity m = open(my);
		Intent next = Harness.nextStarted(WAIT);
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MyAuctionActivity.class.getName(), next.getStringExtra("returnActivity"));
		assertEquals("登录已失效,请重新登录", Harness.toast());
		assertTrue(m.isFinishing());
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) {
		try {
			return created(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private Activity created(ActivityController<? extends Activity> c) {
		screens.add(c);
		return c.get();
	}

	/** The auction list's rows, loaded. */
	private AdapterView<?> listed() {
		Activity list = open(new Intent(app, AuctionActivity.class));
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.goods_listview);
		assertTrue(Harness.idleUntil(() -> rows.getAdapter().getCount() > 0, WAIT));
		return rows;
	}

	/** The first auction's detail, opened from the list and loaded. */
	private Activity openDetail() {
		listed().performItemClick(null, 0, 0);
		Activity d = open(Harness.nextStarted(WAIT));
		assertTrue(Harness.idleUntil(() -> Harness.text(d, R.id.product_name_textview).equals("甜点礼盒")
				&& !Harness.text(d, R.id.auction_amount_textview).isEmpty(), WAIT));
		return d;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
