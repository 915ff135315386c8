package com.android.fm.lock;

import static com.android.fm.lock.Harness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.android.fm.lock.activity.ShareSavePicPopupWindow;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.activity.account.CodeCardActivity;
import com.android.fm.lock.activity.account.NewProfileDetailActivity;
import com.android.fm.lock.activity.account.NewProfileEditBirthActivity;
import com.android.fm.lock.activity.account.NewProfileEditNickNameActivity;
import com.android.fm.lock.activity.account.NewProfileEditSexActivity;
import com.android.fm.lock.activity.account.NewProfileNormalActivity;
import com.android.fm.lock.activity.account.ProfileInvitationActivity;
import com.android.fm.lock.activity.account.UserProfitsActivity;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.SharedPreferencesUtil;
import com.android.fm.lock.vo.TokenVo;
import com.android.fm.lock.vo.UserVo;
import com.android.fm.lock.widgets.wheel.WheelView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yhxu.contact.ContactsActivity;

import backend.Backend;

/** Account page, profile editing, fans, profits, QR code card and contacts against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	private final Backend backend = Harness.backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Harness.nativeGraphicsReady();
		SharedPreferencesUtil.getInstance(app).saveBooleanToShare("showGuide", false);
	}

	@Test
	public void accountPageShowsServerProfileAndOpensItsScreens() {
		UserVo user = Harness.user();
		SlideMenuActivity main = (SlideMenuActivity) Harness.open(Harness.signIn(user));
		user.nickname = "小明";	// changed on the server after sign-in
		user.sex = "2";
		backend.giveCash(user.id, 3.5);
		main.accountDetailClick(null);
		Activity a = Harness.open(next(NewProfileDetailActivity.class));
		assertTrue(Harness.idleUntil(() -> Harness.text(a, R.id.nick_textview).equals("  小明  ") && Harness.text(a, R.id.cash_textview).equals("3.5"), WAIT));
		assertEquals("  " + user.cellphone + "  ", Harness.text(a, R.id.phone_textview));
		assertEquals("  暂未设置  ", Harness.text(a, R.id.birth_textview));
		assertEquals(View.VISIBLE, a.findViewById(R.id.sex_imgview).getVisibility());
		Harness.byText(a, "Profile").performClick();
		next(NewProfileNormalActivity.class);
		Harness.byText(a, "Fans").performClick();
		next(ProfileInvitationActivity.class);
		Harness.byText(a, "Earnings").performClick();
		next(UserProfitsActivity.class);
	}

	@Test
	public void newAvatarIsUploadedStoredAndShownAfterReload() throws Exception {
		UserVo user = Harness.user();
		Harness.signIn(user);
		ActivityController<NewProfileDetailActivity> detail = Robolectric.buildActivity(NewProfileDetailActivity.class,
				new Intent(app, NewProfileDetailActivity.class)).setup();
		File picture = new File(app.getCacheDir(), "camera.png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		detail.get().findViewById(R.id.logo_circleview).performClick();
		Harness.pickPicture(detail.get(), picture);

		assertTrue(Harness.idleUntil(() -> "头像设置成功".equals(Harness.toast()), WAIT));
		assertTrue(user.headimage.startsWith(backend.baseUrl() + "/upload/"));
		byte[] stored = backend.uploaded(user.headimage);
		assertEquals((byte) 0xFF, stored[0]);	// the JPEG the app made of the picture
		assertEquals((byte) 0xD8, stored[1]);
		detail.pause().stop().restart().start().resume();
		assertTrue(Harness.idleUntil(() -> user.headimage.equals(Constant.getUserEntity(app).headimage), WAIT));
	}

	@Test
	public void nicknameSexAndBirthdayAreSavedAndShownAfterReload() {
		UserVo user = Harness.user();
		Harness.signIn(user);
		ActivityController<NewProfileNormalActivity> normal = Robolectric.buildActivity(NewProfileNormalActivity.class,
				new Intent(app, NewProfileNormalActivity.class)).setup();
		Activity a = normal.get();
		assertEquals("性别：保密", Harness.text(a, R.id.sex_textview));

		((View) a.findViewById(R.id.nickname_textview).getParent()).performClick();
		Activity nick = Harness.open(next(NewProfileEditNickNameActivity.class));
		((EditText) nick.findViewById(R.id.nickname_edittext)).setText("  小红 ");
		Harness.byText(nick, "Submit").performClick();
		assertTrue(Harness.idleUntil(nick::isFinishing, WAIT));

		((View) a.findViewById(R.id.sex_textview).getParent()).performClick();
		Activity sex = Harness.open(next(NewProfileEditSexActivity.class));
		sex.findViewById(R.id.sex_textview).performClick();	// secret -> female
		assertEquals("性别：女", Harness.text(sex, R.id.sex_textview));
		Harness.byText(sex, "Submit").performClick();
		assertTrue(Harness.idleUntil(sex::isFinishing, WAIT));

		((View) a.findViewById(R.id.birth_textview).getParent()).performClick();
		Activity birth = Harness.open(next(NewProfileEditBirthActivity.class));
		birth.findViewById(R.id.birth_textview).performClick();
		View wheels = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(1990 - 1900);
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(4);
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(20);
		wheels.findViewById(R.id.submit_btn).performClick();
		assertTrue(Harness.idleUntil(birth::isFinishing, WAIT));

		assertEquals("小红", user.nickname);
		normal.pause().stop().restart().start().resume();
		assertTrue(Harness.idleUntil(() -> Harness.text(a, R.id.birth_textview).equals("生日：1990-05-21"), WAIT));
		assertEquals("昵称：小红", Harness.text(a, R.id.nickname_textview));
		assertEquals("性别：女", Harness.text(a, R.id.sex_textview));
	}

	@Test
	public void blankNicknameIsNotSent() {
		UserVo user = Harness.user();
		Harness.signIn(user);
		Activity nick = Harness.open(new Intent(app, NewProfileEditNickNameActivity.class));
		((EditText) nick.findViewById(R.id.nickname_edittext)).setText("   ");
		ShadowToast.reset();
		Harness.byText(nick, "Submit").performClick();
		Harness.idleUntil(() -> false, 1000);
		assertFalse(nick.isFinishing());
		assertNull(Harness.toast());	// the server was not asked: it answers each edit with a toast
		assertEquals("", user.nickname);
	}

	@Test
	public void fansListPagesThroughTheUsersWhoSignedUpWithMyCode() {
		UserVo me = Harness.user();
		for (int i = 0; i < 21; i++) {
			backend.registerUser("1376660" + String.format("%04d", i), "x", me.invitecode);
		}
		backend.registerUser("13766609999", "x", Harness.user().invitecode);	// someone else's fan
		Harness.signIn(me);
		Activity detail = Harness.open(new Intent(app, NewProfileDetailActivity.class));
		Harness.byText(detail, "Fans").performClick();
		Activity a = Harness.open(next(ProfileInvitationActivity.class));
		ListView list = (ListView) a.findViewById(R.id.invitation_listview);
		assertTrue(Harness.idleUntil(() -> list.getAdapter().getCount() == 10, WAIT));
		assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
		Harness.pullUp(list);
		assertTrue(Harness.idleUntil(() -> list.getAdapter().getCount() == 20, WAIT));
		Harness.pullUp(list);
		assertTrue(Harness.idleUntil(() -> list.getAdapter().getCount() == 21, WAIT));
	}

	@Test
	public void profitsPageThroughTheLedgerAndFilterEarnedAndSpent() {
		UserVo user = Harness.user();
		for (int i = 0; i < 11; i++) {
			backend.givePoints(user.id, 5);
		}
		backend.givePoints(user.id, -30);
		Harness.signIn(user);
		Activity detail = Harness.open(new Intent(app, NewProfileDetailActivity.class));
		Harness.byText(detail, "Earnings").performClick();
		Activity a = Harness.open(next(UserProfitsActivity.class));
		ListView list = (ListView) a.findViewById(R.id.profits_listview);
		assertTrue(Harness.idleUntil(() -> list.getAdapter().getCount() == 10, WAIT));
		Harness.pullUp(list);
		assertTrue(Harness.idleUntil(() -> list.getAdapter().getCount() == 12, WAIT));

		Harness.more(a, 3);	// Spent
		assertTrue(Harness.idleUntil(() -> list.getAdapter().getCount() == 1, WAIT));
		assertEquals("Spent", Harness.text(a, R.id.title_textview));
		Harness.more(a, 2);	// Earned
		assertTrue(Harness.idleUntil(() -> list.getAdapter().getCount() == 10, WAIT));
		Harness.pullUp(list);
		assertTrue(Harness.idleUntil(() -> list.getAdapter().getCount() == 11, WAIT));
	}

	@Test
	public void expiredSessionOnProfitsSignsOutAndAsksToSignInAgain() {
		Harness.signIn(Harness.user());
		TokenVo token = ProfileUtil.getTokenData(app);
		token.token_code = "ended-on-the-server";
		ProfileUtil.saveTokenData(app, token);
		Activity a = Harness.open(new Intent(app, UserProfitsActivity.class));
		Intent signIn = next(SignInActivity.class);
		assertEquals(UserProfitsActivity.class.getName(), signIn.getStringExtra("returnActivity"));
		assertEquals("登录已失效,请重新登录", Harness.toast());
		assertTrue(a.isFinishing());
		assertFalse(Constant.isLogin(app));
	}

	@Test
	public void codeCardShowsTheInviteLinkAsQrCodeSharesForPointsAndSavesIt() throws Exception {
		UserVo user = Harness.user();
		SlideMenuActivity main = (SlideMenuActivity) Harness.open(Harness.signIn(user));
		main.invationFansClick(null);
		Activity a = Harness.open(next(CodeCardActivity.class));
		String link = backend.baseUrl() + "/bonus/download/code/" + user.invitecode;
		assertEquals(link, Harness.text(a, R.id.code_textview));
		ImageView code = (ImageView) a.findViewById(R.id.code_imageview);
		assertTrue(Harness.idleUntil(() -> code.getDrawable() instanceof BitmapDrawable, WAIT));
		Bitmap qr = ((BitmapDrawable) code.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals(link, new QRCodeReader().decode(image).getText());

		Harness.byText(a, "Share").performClick();
		assertEquals("分享成功", Harness.toast());
		assertTrue(Harness.idleUntil(() -> "分享成功,奖励10积分".equals(Harness.toast()), WAIT));
		Harness.byText(a, "SMS").performClick();
		Intent sms = Harness.nextStarted(WAIT);
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(user.invitecode));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		code.performLongClick();
		Intent choose = next(ShareSavePicPopupWindow.class);
		assertEquals(link, choose.getStringExtra("url"));
		Activity popup = Harness.open(choose);
		Harness.byText(popup, "Save").performClick();
		shadowOf(a).receiveResult(choose, shadowOf(popup).getResultCode(), null);
		File saved = new File(Environment.getExternalStorageDirectory(), "huake/cimg/我的邀请二维码.png");
		assertEquals("二维码保存成功" + saved.getAbsolutePath(), Harness.toast());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void contactsMarkRegisteredUsersAndInviteOthersBySms() {
		UserVo user = Harness.user();
		UserVo friend = Harness.user();
		SlideMenuActivity main = (SlideMenuActivity) Harness.open(Harness.signIn(user));
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		Harness.Rows.next = new MatrixCursor(new String[] { "display_name", "data1" });
		Harness.Rows.next.addRow(new Object[] { "老王", "139 0000 1111" });
		Harness.Rows.next.addRow(new Object[] { "小李", friend.cellphone });
		Robolectric.setupContentProvider(Harness.Rows.class, "com.android.contacts");
		main.matchContactClick(null);
		Activity a = Harness.open(next(ContactsActivity.class));
		ListView list = (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(Harness.idleUntil(() -> list.getChildCount() == 2
				&& ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString().equals(friend.cellphone + " ✓"), WAIT));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertNull(Harness.nextStarted(500));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent sms = Harness.nextStarted(WAIT);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900001111", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(user.invitecode));
	}

	// ---- helpers

	private static Intent next(Class<?> screen) {
		Intent i = Harness.nextStarted(WAIT);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}
}
