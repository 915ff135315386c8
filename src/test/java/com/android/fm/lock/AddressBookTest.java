package com.android.fm.lock;

import static com.android.fm.lock.Harness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.android.fm.lock.activity.account.NewProfileDetailActivity;
import com.android.fm.lock.activity.account.address.AddressBookActivity;
import com.android.fm.lock.activity.account.address.AddressBookAddActivity;
import com.android.fm.lock.activity.account.address.AddressBookEditActivity;
import com.android.fm.lock.activity.account.address.ChoiceRegionActivity;
import com.android.fm.lock.vo.UserVo;
import com.android.fm.lock.widgets.regionwheel.WheelView;

/** The address book (account/address) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

	/** Signs the user in and opens the address book from the profile screen. */
	static ActivityController<AddressBookActivity> book(UserVo user) {
		Harness.signIn(user);
		Activity profile = Harness.open(new Intent(RuntimeEnvironment.getApplication(), NewProfileDetailActivity.class));
		Harness.byText(profile, "Addresses").performClick();
		Intent next = Harness.nextStarted(WAIT);
		assertEquals(AddressBookActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AddressBookActivity.class, next).setup();
	}

	/** Adds an address through the more menu's add screen, the region coming from the region picker. */
	static void add(Activity book, String name, String phone, boolean isDefault) {
		Harness.more(book, 1);
		fill(Harness.open(Harness.nextStarted(WAIT)), name, phone, isDefault);
	}

	/** Fills and saves the add screen. */
	static void fill(Activity add, String name, String phone, boolean isDefault) {
		assertEquals(AddressBookAddActivity.class, add.getClass());
		((EditText) add.findViewById(R.id.address_name_edittext)).setText(name);
		((EditText) add.findViewById(R.id.phone_edittext)).setText(phone);
		add.findViewById(R.id.region_edittext).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(pick, Harness.nextStarted(WAIT));
		ActivityController<ChoiceRegionActivity> region = Robolectric.buildActivity(ChoiceRegionActivity.class, pick).setup();
		((WheelView) region.get().findViewById(R.id.province_wheelview)).setCurrentItem(1);
		Harness.byText(region.get(), "OK").performClick();
		assertTrue(region.get().isFinishing());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(region.get()).getResultIntent());
		((EditText) add.findViewById(R.id.street_edittext)).setText("长安街1号");
		((CheckBox) add.findViewById(R.id.default_address_checkbox)).setChecked(isDefault);
		Harness.byText(add, "Save").performClick();
		assertTrue(Harness.idleUntil(add::isFinishing, WAIT));
		assertEquals("添加成功", Harness.toast());
	}

	static ListView list(Activity book) {
		return (ListView) book.findViewById(R.id.address_listview);
	}

	/** Back on the address book: it lists the server's addresses again. */
	static void back(ActivityController<AddressBookActivity> book, int count) {
		book.pause().resume();
		assertTrue(Harness.idleUntil(() -> list(book.get()).getAdapter().getCount() == count && list(book.get()).getChildCount() == count, WAIT));
	}

	@Test
	public void addsWithRegionPickerAndListsFromServerWithDefaultMarked() {
		ActivityController<AddressBookActivity> book = book(Harness.user());
		assertTrue(Harness.idleUntil(() -> book.get().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, WAIT));
		add(book.get(), "张三", "13800000001", false);
		back(book, 1);
		add(book.get(), "李四", "13800000002", true);
		back(book, 2);
		View first = list(book.get()).getChildAt(0), second = list(book.get()).getChildAt(1);
		assertEquals("张三", ((TextView) first.findViewById(R.id.username_textview)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.is_default_textview).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.is_default_textview).getVisibility());
		assertEquals("上海市 上海市 黄浦区 长安街1号", ((TextView) second.findViewById(R.id.address_detail_textview)).getText().toString());
		assertEquals("13800000002", ((TextView) second.findViewById(R.id.user_tel_textview)).getText().toString());
		assertEquals(View.GONE, book.get().findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void emptyNameOrPhoneIsRefused() {
		ActivityController<AddressBookActivity> book = book(Harness.user());
		assertTrue(Harness.idleUntil(() -> book.get().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, WAIT));
		book.get().findViewById(R.id.empty_view).performClick();
		Activity add = Harness.open(Harness.nextStarted(WAIT));
		Harness.byText(add, "Save").performClick();
		assertEquals("收货人姓名不能为空", Harness.toast());
		((EditText) add.findViewById(R.id.address_name_edittext)).setText("张三");
		Harness.byText(add, "Save").performClick();
		assertEquals("手机号码不能为空", Harness.toast());
		assertTrue(!add.isFinishing());
	}

	@Test
	public void editsThroughSwipeMenuAndMakesDefault() {
		ActivityController<AddressBookActivity> book = book(Harness.user());
		assertTrue(Harness.idleUntil(() -> book.get().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, WAIT));
		add(book.get(), "张三", "13800000001", true);
		back(book, 1);
		add(book.get(), "李四", "13800000002", false);
		back(book, 2);
		menuItem(book.get(), 1, 0).performClick();
		Intent next = Harness.nextStarted(WAIT);
		assertEquals(AddressBookEditActivity.class.getName(), next.getComponent().getClassName());
		Activity edit = Harness.open(next);
		assertEquals("李四", Harness.text(edit, R.id.address_name_edittext));
		((EditText) edit.findViewById(R.id.address_name_edittext)).setText("王五");
		((CheckBox) edit.findViewById(R.id.default_address_checkbox)).setChecked(true);
		Harness.byText(edit, "Save").performClick();
		assertTrue(Harness.idleUntil(edit::isFinishing, WAIT));
		assertEquals("修改成功", Harness.toast());
		back(book, 2);
		View first = list(book.get()).getChildAt(0), second = list(book.get()).getChildAt(1);
		assertTrue(Harness.idleUntil(() -> ((TextView) second.findViewById(R.id.username_textview)).getText().toString().equals("王五"), WAIT));
		assertEquals(View.VISIBLE, second.findViewById(R.id.is_default_textview).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.is_default_textview).getVisibility());
	}

	@Test
	public void deletesAfterConfirm() {
		ActivityController<AddressBookActivity> book = book(Harness.user());
		assertTrue(Harness.idleUntil(() -> book.get().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, WAIT));
		add(book.get(), "张三", "13800000001", false);
		back(book, 1);
		menuItem(book.get(), 0, 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancle_btn).performClick();
		Harness.idleUntil(() -> false, 300);
		assertEquals(1, list(book.get()).getAdapter().getCount());
		menuItem(book.get(), 0, 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertTrue(Harness.idleUntil(() -> book.get().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, WAIT));
		back(book, 0);
	}

	/** The swipe menu's item (0 edit, 1 delete) of a row. */
	static View menuItem(Activity book, int row, int index) {
		ViewGroup menu = (ViewGroup) ((ViewGroup) list(book).getChildAt(row)).getChildAt(0);
		return menu.getChildAt(index);
	}
}
