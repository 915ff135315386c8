package com.android.fm.lock;

import static com.android.fm.lock.Harness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.fm.lock.activity.OtherSettingsActivity;
import com.android.fm.lock.activity.RegisterActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.activity.account.ChangePwdActivity;
import com.android.fm.lock.activity.account.FindChangePwdActivity;
import com.android.fm.lock.activity.account.FindPwdActivity;
import com.android.fm.lock.activity.account.NewProfileDetailActivity;
import com.android.fm.lock.activity.account.NewProfileNormalActivity;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.SharedPreferencesUtil;
import com.android.fm.lock.vo.UserVo;

import backend.Backend;

/** Sign in, register, find and change the password, log out, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountAccessTest {

	private static int phones;	// new phones: 1375551xxxx
	private static int devices;

	private final String imei = String.format("86000000000%04d", ++devices);	// each test's phone has its own image code

	private final Backend backend = Harness.backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void phoneWithImei() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		SharedPreferencesUtil.getInstance(app).saveBooleanToShare("showGuide", false);
	}

	@Test
	public void signInRemembersAccountAndReturnsToTheScreenThatAsked() {
		UserVo user = Harness.user();
		Activity main = Harness.open(new Intent(app, SlideMenuActivity.class));
		((AdapterView<?>) main.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		Activity s = Harness.open(Harness.nextStarted(WAIT));
		((View) Harness.byText(s, "Remember password").getParent()).performClick();
		fill(s, R.id.sign_in_username_edittext, user.cellphone);
		fill(s, R.id.sign_in_pwd_edittext, "wrong1");
		Harness.byText(s, "Sign in").performClick();
		assertTrue(Harness.idleUntil(() -> "手机号或密码错误".equals(Harness.toast()), WAIT));
		assertFalse(Constant.isLogin(s));
		fill(s, R.id.sign_in_pwd_edittext, Harness.PASSWORD);
		Harness.byText(s, "Sign in").performClick();
		assertEquals(NewProfileDetailActivity.class.getName(), Harness.nextStarted(WAIT).getComponent().getClassName());
		assertTrue(s.isFinishing());
		assertTrue(Constant.isLogin(s));
		assertEquals(user.id, Constant.getUserEntity(s).id);
		Activity again = Harness.open(new Intent(app, SignInActivity.class));
		assertEquals(user.cellphone, Harness.text(again, R.id.sign_in_username_edittext));
		assertEquals(Harness.PASSWORD, Harness.text(again, R.id.sign_in_pwd_edittext));
	}

	@Test
	public void registerWithImageAndSmsCodesAndInviteCodeSignsTheNewUserIn() {
		UserVo inviter = Harness.user();
		Activity r = Harness.open(fromSignIn(R.id.signup_textview));
		String phone = newPhone();
		fill(r, R.id.phone_edittext, phone);
		assertTrue(Harness.idleUntil(() -> backend.imageCode(imei) != null, WAIT));
		fill(r, R.id.img_code_edittext, "x" + backend.imageCode(imei));
		Harness.byText(r, "Get code").performClick();
		assertTrue(Harness.idleUntil(() -> "图片验证码错误".equals(Harness.toast()), WAIT));
		assertNull(backend.smsCode(phone));
		smsCode(r, phone);
		fill(r, R.id.pwd_edittext, "pass99");
		fill(r, R.id.confirm_pwd_edittext, "pass99");
		fill(r, R.id.wel_code_edittext, inviter.invitecode);
		Harness.byText(r, "Register").performClick();
		Intent next = Harness.nextStarted(WAIT);
		assertEquals(NewProfileNormalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("opt"));
		assertTrue(Constant.isLogin(r));
		assertEquals(phone, Constant.getUserEntity(r).cellphone);
		assertTrue(signIn(phone, "pass99"));
	}

	@Test
	public void registerFromScannedInviteLinkSendsItsCode() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(backend.baseUrl() + "/bonus/download?code=ZZZZZ"), app, RegisterActivity.class);
		Activity r = Harness.open(link);
		assertEquals("ZZZZZ", Harness.text(r, R.id.wel_code_edittext));
		String phone = newPhone();
		fill(r, R.id.phone_edittext, phone);
		assertTrue(Harness.idleUntil(() -> backend.imageCode(imei) != null, WAIT));
		smsCode(r, phone);
		fill(r, R.id.pwd_edittext, "pass99");
		fill(r, R.id.confirm_pwd_edittext, "pass99");
		Harness.byText(r, "Register").performClick();
		assertTrue(Harness.idleUntil(() -> "邀请码无效".equals(Harness.toast()), WAIT));
		assertFalse(Constant.isLogin(r));
	}

	@Test
	public void foundPasswordReplacesTheOldOneAndEndsTheSession() {
		UserVo user = Harness.user();
		Intent main = Harness.signIn(user);
		Activity f = Harness.open(fromSignIn(R.id.find_pwd_textview));
		fill(f, R.id.phone_edittext, user.cellphone);
		assertTrue(Harness.idleUntil(() -> backend.imageCode(imei) != null, WAIT));
		smsCode(f, user.cellphone);
		Harness.byText(f, "Next").performClick();
		Intent reset = Harness.nextStarted(WAIT);
		assertEquals(FindChangePwdActivity.class.getName(), reset.getComponent().getClassName());
		Activity c = Harness.open(reset);
		fill(c, R.id.old_pwd_edittext, "newpass1");
		fill(c, R.id.new_pwd_edittext, "newpass1");
		Harness.byText(c, "Submit").performClick();
		assertEquals(SignInActivity.class.getName(), Harness.nextStarted(WAIT).getComponent().getClassName());
		// the device signed in before the reset: the server answers 1001 and the app asks for sign-in
		Harness.open(main);
		Intent again = null;
		for (Intent i; again == null && (i = Harness.nextStarted(WAIT)) != null;) {
			again = SignInActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
		}
		assertEquals(SlideMenuActivity.class.getName(), again.getStringExtra("returnActivity"));
		assertFalse(Constant.isLogin(c));
		assertFalse(signIn(user.cellphone, Harness.PASSWORD));
		assertTrue(signIn(user.cellphone, "newpass1"));
	}

	@Test
	public void changedPasswordNeedsMatchingConfirmationAndSignsOut() {
		UserVo user = Harness.user();
		Harness.signIn(user);
		Activity profile = Harness.open(new Intent(app, NewProfileDetailActivity.class));
		Harness.byText(profile, "Password").performClick();
		Intent next = Harness.nextStarted(WAIT);
		assertEquals(ChangePwdActivity.class.getName(), next.getComponent().getClassName());
		Activity c = Harness.open(next);
		fill(c, R.id.old_pwd_edittext, Harness.PASSWORD);
		fill(c, R.id.new_pwd_edittext, "other22");
		fill(c, R.id.new_confirm_pwd_edittext, "other23");
		Harness.byText(c, "Submit").performClick();
		assertEquals("两次密码不一致", Harness.toast());
		fill(c, R.id.new_confirm_pwd_edittext, "other22");
		Harness.byText(c, "Submit").performClick();
		assertTrue(Harness.idleUntil(() -> "密码修改成功,请重新登录".equals(Harness.toast()), WAIT));
		assertTrue(c.isFinishing());
		assertFalse(Constant.isLogin(c));
		assertFalse(signIn(user.cellphone, Harness.PASSWORD));
		assertTrue(signIn(user.cellphone, "other22"));
	}

	@Test
	public void logOutInSettingsEndsTheServerSession() throws Exception {
		Activity main = Harness.open(Harness.signIn(Harness.user()));
		String uid = Constant.getUserEntity(main).id;
		String token = ProfileUtil.getTokenData(main).token_code;
		((AdapterView<?>) main.findViewById(R.id.lv)).performItemClick(null, 5, 0);
		Activity settings = Harness.open(Harness.nextStarted(WAIT));
		assertEquals(OtherSettingsActivity.class, settings.getClass());
		Harness.byText(settings, "Sign out").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Intent next = Harness.nextStarted(WAIT);
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(Constant.isLogin(settings));
		assertEquals(View.GONE, settings.findViewById(R.id.setting_logout_textview).getVisibility());
		try (InputStream in = new URL(backend.baseUrl() + "/index.php?fm=android/information/get&uid=" + uid + "&tk=" + token).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":1001"));
		}
	}

	// ---- helpers

	private Intent fromSignIn(int link) {
		Activity s = Harness.open(new Intent(app, SignInActivity.class));
		s.findViewById(link).performClick();
		return Harness.nextStarted(WAIT);
	}

	/** Types the image code, asks for the SMS code and types the one the server texted. */
	private void smsCode(Activity a, String phone) {
		fill(a, R.id.img_code_edittext, backend.imageCode(imei));
		ShadowToast.reset();
		Harness.byText(a, "Get code").performClick();
		assertTrue(Harness.idleUntil(() -> "短信已发送，请注意查收".equals(Harness.toast()), WAIT));
		fill(a, R.id.code_edittext, backend.smsCode(phone));
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Signs in through the sign-in screen: true when it opens the main screen, false when the server refuses. */
	private boolean signIn(String phone, String password) {
		Activity s = Harness.open(new Intent(app, SignInActivity.class));
		fill(s, R.id.sign_in_username_edittext, phone);
		fill(s, R.id.sign_in_pwd_edittext, password);
		ShadowToast.reset();
		Harness.byText(s, "Sign in").performClick();
		Intent[] next = new Intent[1];
		assertTrue(Harness.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null || "手机号或密码错误".equals(Harness.toast()), WAIT));
		return next[0] != null && SlideMenuActivity.class.getName().equals(next[0].getComponent().getClassName());
	}

	private static String newPhone() {
		return "1375551" + String.format("%04d", ++phones);
	}
}
