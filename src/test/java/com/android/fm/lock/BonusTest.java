package com.android.fm.lock;

import static com.android.fm.lock.Harness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.stream.IntStream;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.android.fm.lock.activity.ImagePreviewActivity;
import com.android.fm.lock.activity.account.AccountBonusActivity;
import com.android.fm.lock.activity.account.AccountBonusCenterActivity;
import com.android.fm.lock.activity.account.AccountBonusCenterPostActivity;
import com.android.fm.lock.activity.account.AccountBonusCenterReceivedActivity;
import com.android.fm.lock.activity.account.AccountBonusLogsActivity;
import com.android.fm.lock.activity.account.NewProfileDetailActivity;
import com.android.fm.lock.activity.bonus.BonusActivity;
import com.android.fm.lock.activity.bonus.BonusDetailsActivity;
import com.android.fm.lock.activity.bonus.BonusGetRecordActivity;
import com.android.fm.lock.activity.bonus.BonusOpenActivity;
import com.android.fm.lock.activity.bonus.BonusReceiveLogsActivity;
import com.android.fm.lock.activity.bonus.BonusRelevanceActivity;
import com.android.fm.lock.activity.bonus.BonusSendActivity;
import com.android.fm.lock.adapter.BonusLogsListAdapter;
import com.android.fm.lock.util.SharedPreferencesUtil;
import com.android.fm.lock.vo.BonusResponseVo;
import com.android.fm.lock.vo.UserVo;
import com.android.fm.lock.widgets.NDialogBonusDetail;
import com.android.fm.lock.widgets.NDialogBonusMessage;
import com.android.fm.recevier.JPushReceiver;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

/** Red packets: grab list, detail, push claim, send with attached images, bonus account screens. */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {

	private final Backend backend = Harness.backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void guideSeen() {
		SharedPreferencesUtil.getInstance(app).saveBooleanToShare("showGuide", false);
	}

	@Test
	public void grabFromListSplitsPacketThenDetailShowsShareLuckAndTakesMessage() {
		String id = backend.addBonus(null, 2, 10, 2);
		Activity list = grabList(Harness.signIn(Harness.user()));
		ListView rows = (ListView) list.findViewById(R.id.listview);
		assertTrue(Harness.idleUntil(() -> row(rows, id) > 0, WAIT));
		rows.performItemClick(null, row(rows, id), 0);
		NDialogBonusDetail open = (NDialogBonusDetail) ShadowDialog.getLatestDialog();
		open.findViewById(R.id.open_bonus_btn).performClick();
		Intent detail = Harness.nextStarted(WAIT);
		assertEquals(BonusDetailsActivity.class.getName(), detail.getComponent().getClassName());
		String got = open.txt_merchant_bonus_total.getText().toString().replaceAll("[^0-9.]", "");
		assertTrue(got, Float.parseFloat(got) > 0 && Float.parseFloat(got) < 10);

		Activity d = Harness.open(detail);
		assertTrue(Harness.idleUntil(() -> Harness.text(d, R.id.txt_bonus_result).contains(String.format("%.2f", Float.parseFloat(got))), WAIT));
		assertEquals(String.format("已领取1/2 ,  剩余%s 现金", (float) Math.round((10 - Float.parseFloat(got)) * 100) / 100), Harness.text(d, R.id.txt_bonus_situation));
		ListView claims = (ListView) d.findViewById(R.id.received_log_listview);
		assertTrue(Harness.idleUntil(() -> claims.getAdapter().getCount() == 1, WAIT));
		assertTrue(((BonusLogsListAdapter) claims.getAdapter()).getList().get(0).isBestLucky);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Harness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NDialogBonusMessage, WAIT));
		Dialog message = ShadowDialog.getLatestDialog();
		((EditText) message.findViewById(R.id.message_edittext)).setText("谢谢老板");
		message.findViewById(R.id.confirm_btn).performClick();
		assertTrue(Harness.idleUntil(() -> "留言成功".equals(Harness.toast()), WAIT));
		assertTrue(Harness.idleUntil(() -> claims.getAdapter().getCount() == 1 && Harness.byText(d, "谢谢老板") != null, WAIT));
	}

	@Test
	public void staleListGrabsAreRefusedWhenExpiredFinishedOrAlreadyClaimed() {
		UserVo a = Harness.user();
		String expired = backend.addBonus(null, 2, 5, 5);
		String single = backend.addBonus(null, 2, 1, 1);
		String twice = backend.addBonus(null, 2, 5, 5);
		Intent main = Harness.signIn(a);
		Activity stale = grabList(main);
		ListView rows = (ListView) stale.findViewById(R.id.listview);
		assertTrue(Harness.idleUntil(() -> row(rows, twice) > 0, WAIT));

		backend.ageBonus(expired, 24 * 3600);
		assertEquals("红包已过期", grab(rows, expired));

		Harness.signIn(Harness.user());
		grabFromNewList(main, single);
		Harness.signIn(a);
		assertEquals("红包已被领完", grab(rows, single));

		grabFromNewList(main, twice);
		assertEquals("您已经领过这个红包了", grab(rows, twice));
	}

	@Test
	public void listFiltersByTabAndPagesOn() {
		String points = backend.addBonus(null, 1, 100, 2);
		for (int i = 0; i < 30; i++) {
			backend.addBonus(null, 2, 1, 1);
		}
		Harness.byText(Harness.open(Harness.signIn(Harness.user())), "Bonus").performClick();
		Intent tile = Harness.nextStarted(WAIT);
		assertEquals(BonusActivity.class.getName(), tile.getComponent().getClassName());
		ActivityController<BonusActivity> screen = Robolectric.buildActivity(BonusActivity.class, tile).setup();
		Activity list = screen.get();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		assertTrue(Harness.idleUntil(() -> rows.getAdapter().getCount() == 12, WAIT));
		Harness.idleUntil(() -> false, 1000);	// the first page is asked for twice (start and resume): both replies land before load more
		int firstPage = rows.getAdapter().getCount();
		assertEquals(-1, row(rows, points));
		((ViewGroup) rows.getAdapter().getView(firstPage - 1, null, rows)).getChildAt(0).performClick();
		assertTrue(Harness.idleUntil(() -> rows.getAdapter().getCount() > firstPage, WAIT));
		// back on the screen it reloads the two pages shown as one; load more then brings the third
		screen.pause().stop().restart().start().resume();
		assertTrue(Harness.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), WAIT));
		((ViewGroup) rows.getAdapter().getView(rows.getCount() - 1, null, rows)).getChildAt(0).performClick();
		assertTrue(Harness.idleUntil(() -> rows.getCount() == firstPage + 20, WAIT));
		assertEquals(30, IntStream.range(1, 31).mapToObj(i -> ((BonusResponseVo) rows.getItemAtPosition(i)).id).distinct().count());
		// a grab reloads the first page, where the grabbed packet no longer stands (finished ones go last)
		String grabbed = ((BonusResponseVo) rows.getItemAtPosition(1)).id;
		assertTrue(grab(rows, grabbed).startsWith("抢到"));
		assertTrue(Harness.idleUntil(() -> rows.getAdapter().getCount() == firstPage && row(rows, grabbed) == -1, WAIT));
		list.findViewById(R.id.title_integral_textview).performClick();
		assertTrue(Harness.idleUntil(() -> row(rows, points) > 0, WAIT));
		assertTrue(Harness.text(list, R.id.bonus_receive_count_textview).contains("现金红包未领取"));
	}

	@Test
	public void pushClaimsOncePerUserUntilPacketIsFinished() {
		String id = backend.addBonus(null, 1, 100, 1);
		Harness.signIn(Harness.user());
		Activity d = pushed(id);
		assertTrue(Harness.idleUntil(() -> Harness.text(d, R.id.txt_bonus_result).equals("已领取 100 积分"), WAIT));
		Activity again = pushed(id);
		assertTrue(Harness.idleUntil(() -> Harness.text(again, R.id.txt_bonus_situation).startsWith("已领取1/1"), WAIT));

		Harness.signIn(Harness.user());
		Activity late = pushed(id);
		assertTrue(Harness.idleUntil(() -> late.findViewById(R.id.bonus_status_imageview).getVisibility() == View.VISIBLE, WAIT));
		assertTrue(Harness.idleUntil(() -> late.findViewById(R.id.txt_bonus_result).getVisibility() == View.GONE, WAIT));
		assertEquals("已领取1/1 ,  剩余0 积分", Harness.text(late, R.id.txt_bonus_situation));
	}

	@Test
	public void sendTakesCashFromBalanceAndAttachesImagesAndLinkForFansOnly() {
		UserVo user = Harness.user();
		backend.giveCash(user.id, 20);
		Activity list = grabList(Harness.signIn(user));
		Harness.byText(list, "Send").performClick();
		Activity send = Harness.open(Harness.nextStarted(WAIT));
		assertTrue(Harness.idleUntil(() -> Harness.text(send, R.id.textview_account).equals("Cash balance: 20.0"), WAIT));
		send.findViewById(R.id.btn_bonus_send).performClick();
		assertEquals("请输入红包个数", Harness.toast());
		((EditText) send.findViewById(R.id.edttxt_bonus_count)).setText("2");
		send.findViewById(R.id.integral_rb).performClick();
		((EditText) send.findViewById(R.id.edttxt_bonus_sum)).setText("100");
		assertEquals("积分余额不足", Harness.text(send, R.id.btn_bonus_send));
		send.findViewById(R.id.cash_rb).performClick();
		((EditText) send.findViewById(R.id.edttxt_bonus_sum)).setText("30");
		assertFalse(send.findViewById(R.id.btn_bonus_send).isEnabled());
		assertEquals("现金余额不足", Harness.toast());
		((EditText) send.findViewById(R.id.edttxt_bonus_sum)).setText("5");
		((EditText) send.findViewById(R.id.edttxt_bonus_message)).setText("新店开张");
		send.findViewById(R.id.fans_crowd_rb).performClick();

		((CheckBox) send.findViewById(R.id.link_bonus_checkbox)).setChecked(true);
		Intent relevanceIntent = Harness.nextStarted(WAIT);
		Activity relevance = Harness.open(relevanceIntent);
		Harness.byText(relevance, "Upload image").performClick();
		Harness.pickPicture(relevance, new File("stubs/backend/placeholder.png"));
		assertTrue(Harness.idleUntil(() -> "上传成功".equals(Harness.toast()), WAIT));
		((EditText) relevance.findViewById(R.id.edttxt_elevance_ad_url)).setText("www.shop.example");
		Harness.byText(relevance, "Link to bonus").performClick();
		shadowOf(send).receiveResult(relevanceIntent, Activity.RESULT_OK, shadowOf(relevance).getResultIntent());

		send.findViewById(R.id.btn_bonus_send).performClick();
		assertTrue(Harness.idleUntil(() -> "红包发送成功".equals(Harness.toast()), WAIT));
		Intent back = Harness.nextStarted(WAIT);
		assertEquals(BonusActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(2, back.getIntExtra("mode", 0));
		Activity after = Harness.open(new Intent(app, BonusSendActivity.class));
		assertTrue(Harness.idleUntil(() -> Harness.text(after, R.id.textview_account).equals("Cash balance: 15.0"), WAIT));

		Activity newList = Harness.open(back);
		ListView rows = (ListView) newList.findViewById(R.id.listview);
		assertTrue(Harness.idleUntil(() -> rows.getAdapter().getCount() > 1, WAIT));
		BonusResponseVo mine = (BonusResponseVo) rows.getItemAtPosition(1);
		assertEquals("新店开张", mine.notes);
		// fans only: a user who is not the sender's fan is refused, a fan grabs
		ListView strangers = (ListView) grabList(Harness.signIn(Harness.user())).findViewById(R.id.listview);
		assertTrue(Harness.idleUntil(() -> row(strangers, mine.id) > 0, WAIT));
		assertEquals("该红包仅限发红包者的粉丝领取", grab(strangers, mine.id));
		grabFromNewList(Harness.signIn(backend.registerUser("13755519999", Harness.PASSWORD, user.invitecode)), mine.id);
		rows.performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_bonus_detail).performClick();
		Activity detail = Harness.open(Harness.nextStarted(WAIT));
		Intent preview = Harness.nextStarted(WAIT);
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("http://www.shop.example", preview.getStringExtra("url"));
		assertEquals("1/1", Harness.text(Harness.open(preview), R.id.detail_preview_number_text_view));
		// the detail's reply refreshes the screen and opens no second preview
		ListView claims = (ListView) detail.findViewById(R.id.received_log_listview);
		assertTrue(Harness.idleUntil(() -> claims.getAdapter().getCount() == 1, WAIT));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bonusAccountShowsReceivedAndSentPacketsWithTotals() {
		UserVo sender = Harness.user();
		String id = backend.addBonus(sender.id, 2, 8, 1);
		Harness.signIn(Harness.user());
		Activity claimed = pushed(id);
		assertTrue(Harness.idleUntil(() -> Harness.text(claimed, R.id.txt_bonus_result).equals("已领取 8.00 现金"), WAIT));

		Harness.byText(claimed, "My bonus").performClick();
		Intent centerIntent = Harness.nextStarted(WAIT);
		assertEquals(AccountBonusCenterActivity.class.getName(), centerIntent.getComponent().getClassName());
		Activity center = Harness.open(centerIntent);
		Harness.byText(center, "Received bonuses").performClick();
		Intent receivedIntent = Harness.nextStarted(WAIT);
		assertEquals(AccountBonusCenterReceivedActivity.class.getName(), receivedIntent.getComponent().getClassName());
		Activity received = Harness.open(receivedIntent);
		assertTrue(Harness.idleUntil(() -> Harness.text(received, R.id.cash_textview).startsWith("8.00"), WAIT));
		assertTrue(Harness.text(received, R.id.type_textview), Harness.idleUntil(() -> Harness.text(received, R.id.type_textview).equals("收到的红包记录(1/1)"), WAIT));

		Harness.byText(Harness.open(new Intent(app, NewProfileDetailActivity.class)), "Bonus account").performClick();
		Intent receivedListIntent = Harness.nextStarted(WAIT);
		assertEquals(AccountBonusActivity.class.getName(), receivedListIntent.getComponent().getClassName());
		Activity receivedList = Harness.open(receivedListIntent);
		ListView rows = (ListView) receivedList.findViewById(R.id.listview);
		assertTrue(Harness.idleUntil(() -> rows.getAdapter().getCount() == 1, WAIT));
		assertEquals(id, ((BonusResponseVo) rows.getItemAtPosition(0)).id);
		receivedList.findViewById(R.id.txt_bonus_action).performClick();
		assertTrue(Harness.idleUntil(() -> rows.getAdapter().getCount() == 0, WAIT));

		Harness.signIn(sender);
		Harness.byText(center, "Sent bonuses").performClick();
		Activity posted = Harness.open(Harness.nextStarted(WAIT));
		assertEquals(AccountBonusCenterPostActivity.class, posted.getClass());
		assertTrue(Harness.idleUntil(() -> Harness.text(posted, R.id.type_textview).equals("发出的红包记录(1/1)"), WAIT));
		assertTrue(Harness.text(posted, R.id.cash_textview).startsWith("8.00"));

		Activity logs = Harness.open(new Intent(app, AccountBonusLogsActivity.class).putExtra("bouns_id", id));
		ListView logRows = (ListView) logs.findViewById(R.id.listview);
		assertTrue(Harness.idleUntil(() -> logRows.getAdapter().getCount() == 1, WAIT));
	}

	@Test
	public void receiveLogsMyRecordAndOpenCard() {
		String id = backend.addBonus(null, 1, 2, 2);	// two equal claims: one is the best, the other the worst
		Harness.signIn(Harness.user());
		Activity d = pushed(id);
		assertTrue(Harness.idleUntil(() -> Harness.text(d, R.id.txt_bonus_result).startsWith("已领取"), WAIT));
		Harness.signIn(Harness.user());
		Activity d2 = pushed(id);
		assertTrue(Harness.idleUntil(() -> Harness.text(d2, R.id.txt_bonus_result).startsWith("已领取"), WAIT));
		BonusLogsListAdapter claims = (BonusLogsListAdapter) ((ListView) d2.findViewById(R.id.received_log_listview)).getAdapter();
		assertTrue(Harness.idleUntil(() -> claims.getList().stream().anyMatch(l -> l.isBestLucky) && claims.getList().stream().anyMatch(l -> l.isBadLucky), WAIT));

		d2.findViewById(R.id.txt_bonus_record).performClick();
		Intent logsIntent = Harness.nextStarted(WAIT);
		assertEquals(BonusReceiveLogsActivity.class.getName(), logsIntent.getComponent().getClassName());
		Activity logs = Harness.open(logsIntent);
		ListView rows = (ListView) logs.findViewById(R.id.lv_bonus_listview);
		assertTrue(Harness.idleUntil(() -> rows.getAdapter().getCount() >= 2, WAIT));
		assertEquals(2, ((BonusLogsListAdapter) rows.getAdapter()).getList().stream().map(l -> l.id).distinct().count());

		Activity record = Harness.open(new Intent(app, BonusGetRecordActivity.class));
		assertTrue(Harness.idleUntil(() -> Harness.text(record, R.id.txt_get_bonus_num_detail).equals("1个"), WAIT));
		ListView mine = (ListView) record.findViewById(R.id.list_send_bonus_people);
		assertTrue(Harness.idleUntil(() -> mine.getAdapter().getCount() == 1, WAIT));

		Activity card = Harness.open(new Intent(app, BonusOpenActivity.class));
		View face = card.findViewById(R.id.rl_open_bonus);
		face.performClick();
		assertTrue(Harness.idleUntil(() -> face.getAnimation() != null && !face.isClickable(), WAIT));
		card.finish();
	}

	/** The grab list as the main screen's Bonus tile opens it. */
	private Activity grabList(Intent main) {
		Harness.byText(Harness.open(main), "Bonus").performClick();
		Intent list = Harness.nextStarted(WAIT);
		assertEquals(BonusActivity.class.getName(), list.getComponent().getClassName());
		return Harness.open(list);
	}

	/** Grabs the packet from a newly opened grab list, which then opens its detail. */
	private void grabFromNewList(Intent main, String id) {
		ListView rows = (ListView) grabList(main).findViewById(R.id.listview);
		assertTrue(Harness.idleUntil(() -> row(rows, id) > 0, WAIT));
		rows.performItemClick(null, row(rows, id), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.open_bonus_btn).performClick();
		assertEquals(BonusDetailsActivity.class.getName(), Harness.nextStarted(WAIT).getComponent().getClassName());
	}

	/** Opens the packet's dialog from a list row and grabs; returns what the dialog then says. */
	private String grab(ListView rows, String id) {
		rows.performItemClick(null, row(rows, id), 0);
		NDialogBonusDetail open = (NDialogBonusDetail) ShadowDialog.getLatestDialog();
		open.findViewById(R.id.open_bonus_btn).performClick();
		Harness.idleUntil(() -> open.txt_merchant_bonus_total.length() > 0, WAIT);
		return open.txt_merchant_bonus_total.getText().toString();
	}

	/** The detail screen a tapped push notification about this packet opens (signed in: claims it). */
	private Activity pushed(String id) {
		Intent tap = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"notification_type\":1,\"bonus_id\":" + id + "}");
		new JPushReceiver().onReceive(app, tap);
		Intent detail = Harness.nextStarted(WAIT);
		assertTrue(detail.getBooleanExtra("auto", false));
		return Harness.open(detail);
	}

	/** List position of the packet (0 is the pull header), or -1. */
	private static int row(ListView rows, String id) {
		for (int i = 1; i < rows.getCount(); i++) {
			Object vo = rows.getItemAtPosition(i);
			if (vo instanceof BonusResponseVo && id.equals(((BonusResponseVo) vo).id)) {
				return i;
			}
		}
		return -1;
	}
}
