package com.android.fm.lock;

import static com.android.fm.lock.Harness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.fm.lock.activity.PersonalVerifiedActivity;
import com.android.fm.lock.activity.RouteOverlayActivity;
import com.android.fm.lock.activity.UploadApproveActivity;
import com.baidu.mapapi.search.core.RouteLine;

/** Merchant approval with its uploaded papers, and the route screen against the route search stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MerchantRouteTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void merchantApplicationWithItsPicturesIsSentOnceUntilReviewed() {
		Harness.signIn(Harness.user());
		Activity p = Harness.open(new Intent(app, PersonalVerifiedActivity.class));
		Harness.byText(p, "Apply for merchant approval").performClick();
		Intent i = Harness.nextStarted(WAIT);
		assertEquals(UploadApproveActivity.class.getName(), i.getComponent().getClassName());
		Activity a = Harness.open(i);
		Spinner types = (Spinner) a.findViewById(R.id.spn_merchant_type);
		assertTrue(Harness.idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3, WAIT));
		assertEquals("休闲娱乐", types.getAdapter().getItem(1));
		a.findViewById(R.id.btn_upload_audit).performClick();
		assertEquals("请填写商户名称", Harness.toast());
		((EditText) a.findViewById(R.id.edttxt_merchant_name)).setText("好味咖啡店");
		types.setSelection(1);
		((EditText) a.findViewById(R.id.edttxt_merchant_address)).setText("北京市东城区一号");
		((EditText) a.findViewById(R.id.edttxt_merchant_cell)).setText("010-00000001");
		((EditText) a.findViewById(R.id.edttxt_merchant_contacts)).setText("张先生");
		((CheckBox) a.findViewById(R.id.chk_agree_agreement)).setChecked(true);
		upload(a, R.id.logo_img);
		upload(a, R.id.img_image_certificate);
		upload(a, R.id.img_image_merchant);
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_image_merchant).getVisibility());
		a.findViewById(R.id.btn_upload_audit).performClick();
		assertTrue(Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_approve_success) != null, WAIT));
		Dialog sent = ShadowDialog.getLatestDialog();
		sent.findViewById(R.id.btn_approve_success).performClick();
		assertTrue(a.isFinishing());
		// a second application waits for the first one's review
		ShadowDialog.reset();
		Activity again = Harness.open(i);
		assertTrue(Harness.idleUntil(() -> ((Spinner) again.findViewById(R.id.spn_merchant_type)).getAdapter() != null, WAIT));
		((EditText) again.findViewById(R.id.edttxt_merchant_name)).setText("快跑运动");
		((Spinner) again.findViewById(R.id.spn_merchant_type)).setSelection(2);
		((EditText) again.findViewById(R.id.edttxt_merchant_address)).setText("上海市黄浦区二号");
		((EditText) again.findViewById(R.id.edttxt_merchant_cell)).setText("021-00000002");
		((EditText) again.findViewById(R.id.edttxt_merchant_contacts)).setText("李女士");
		((CheckBox) again.findViewById(R.id.chk_agree_agreement)).setChecked(true);
		upload(again, R.id.logo_img);
		upload(again, R.id.img_image_certificate);
		upload(again, R.id.img_image_merchant);
		again.findViewById(R.id.btn_upload_audit).performClick();
		assertTrue(Harness.idleUntil(() -> "您的申请正在审核中".equals(Harness.toast()), WAIT));
	}

	@Test
	public void routeScreenShowsTheRouteBetweenItsTwoPointsForEachMode() throws Exception {
		Intent i = new Intent(app, RouteOverlayActivity.class);
		i.putExtra("startArr", new String[] { "39.9087", "116.3975" });
		i.putExtra("endArr", new String[] { "31.2304", "121.4737" });
		Activity a = Harness.open(i);
		assertTrue(Harness.idleUntil(() -> route(a) != null, WAIT));
		RouteLine driving = route(a);
		// Beijing to Shanghai: about 1068 km as the crow flies
		assertEquals(1068, driving.getDistance() / 1000);
		Harness.more(a, 2);
		assertTrue(Harness.idleUntil(() -> route(a) != driving, WAIT));
		assertEquals("On foot", Harness.text(a, R.id.title_textview));
		assertEquals(driving.getDistance(), route(a).getDistance());
		assertEquals(driving.getDuration() * 8, route(a).getDuration(), 5);
	}

	/** Picks a picture for the field this view's click asks for, as the picker returns it, and waits for the upload. */
	private static void upload(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Harness.pickPicture(a, new File("stubs/backend/placeholder.png"));
		assertTrue(Harness.idleUntil(() -> "上传成功".equals(Harness.toast()), WAIT));
	}

	/** The route line the screen took from its last successful search. */
	private static RouteLine route(Activity a) {
		try {
			Field f = RouteOverlayActivity.class.getDeclaredField("route");
			f.setAccessible(true);
			return (RouteLine) f.get(a);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
