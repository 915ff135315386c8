package com.android.fm.lock;

import static com.android.fm.lock.Harness.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.fm.lock.activity.MyOrdersActivity;
import com.android.fm.lock.activity.NewAppraisalActivity;
import com.android.fm.lock.activity.NewBusinessDetailActivity;
import com.android.fm.lock.activity.NewGoodsMallActivity;
import com.android.fm.lock.activity.NewMyCommentsActivity;
import com.android.fm.lock.activity.NewProductDetailActivity;
import com.android.fm.lock.activity.ProductDetailImagePreviewActivity;
import com.android.fm.lock.activity.SelectMapPopupWindow;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.account.NewProfileDetailActivity;
import com.android.fm.lock.activity.account.address.AddressBookActivity;
import com.android.fm.lock.activity.account.address.AddressBookAddActivity;
import com.android.fm.lock.activity.account.order.NewOrderSubmitActivity;
import com.android.fm.lock.activity.account.order.NewOrderSubmitSuccessActivity;
import com.android.fm.lock.adapter.NewGoodsListViewAdapter;
import com.android.fm.lock.vo.OrderDetailVo;
import com.android.fm.lock.vo.ProductVo;
import com.android.fm.lock.vo.UserVo;

import backend.Backend;

/** Goods mall, product detail, order submit and payment, my orders and comments against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MallOrderTest {

	private final Backend backend = Harness.backend();
	private final Application app = RuntimeEnvironment.getApplication();

	static List<ProductVo> products(Activity mall) {
		ListView list = (ListView) mall.findViewById(R.id.goods_listview);
		return ((NewGoodsListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getProduct();
	}

	static List<String> names(Activity mall) {
		List<String> names = new ArrayList<String>();
		for (ProductVo p : products(mall)) {
			names.add(p.product_name);
		}
		return names;
	}

	/** The goods mall, as the main screen opens it, with its first page. */
	Activity mall() {
		Activity mall = Harness.open(new Intent(app, NewGoodsMallActivity.class));
		assertTrue(Harness.idleUntil(() -> products(mall).size() == 2, WAIT));
		return mall;
	}

	/** The list's footer, which loads the next page. */
	static View more(Activity mall) {
		ListView list = (ListView) mall.findViewById(R.id.goods_listview);
		return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	/** Opens a product's detail from the mall list, loading the next page if needed. */
	Activity detail(String name) {
		Activity mall = mall();
		if (!names(mall).contains(name)) {
			more(mall).performClick();
			assertTrue(Harness.idleUntil(() -> names(mall).contains(name), WAIT));
		}
		ListView list = (ListView) mall.findViewById(R.id.goods_listview);
		list.performItemClick(null, names(mall).indexOf(name) + 1, 0);
		Intent next = Harness.nextStarted(WAIT);
		assertEquals(NewProductDetailActivity.class.getName(), next.getComponent().getClassName());
		detailScreen = Robolectric.buildActivity(NewProductDetailActivity.class, next).setup();
		Activity detail = detailScreen.get();
		assertTrue(Harness.idleUntil(() -> Harness.text(detail, R.id.recharge_textview).equals("立即兑换"), WAIT));
		return detail;
	}

	private ActivityController<NewProductDetailActivity> detailScreen;

	/** Taps exchange on the detail screen: the server's new order opens in the submit screen. */
	static ActivityController<NewOrderSubmitActivity> exchange(Activity detail) {
		detail.findViewById(R.id.recharge_view).performClick();
		Intent next = Harness.nextStarted(WAIT);
		assertEquals(NewOrderSubmitActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(NewOrderSubmitActivity.class, next).setup();
	}

	static void waitAddress(Activity submit, String name) {
		assertTrue(Harness.idleUntil(() -> Harness.text(submit, R.id.name_textview).equals(name), WAIT));
	}

	/** Pays on the submit screen; returns the toast. */
	static String pay(Activity submit) {
		ShadowToast.reset();
		Harness.byText(submit, "Submit").performClick();
		String[] toast = new String[1];
		assertTrue(Harness.idleUntil(() -> (toast[0] = Harness.toast()) != null && toast[0].startsWith("支付"), WAIT));
		return toast[0];
	}

	/** Opens a screen of the profile screen by its label. */
	static Intent fromProfile(String label) {
		Activity profile = Harness.open(new Intent(RuntimeEnvironment.getApplication(), NewProfileDetailActivity.class));
		Harness.byText(profile, label).performClick();
		return Harness.nextStarted(WAIT);
	}

	@Test
	public void mallPagesMostSoldFirstAndFiltersByCategoryAndSort() {
		Activity mall = mall();
		assertTrue(Integer.parseInt(products(mall).get(0).product_purchase) >= Integer.parseInt(products(mall).get(1).product_purchase));
		ListView list = (ListView) mall.findViewById(R.id.goods_listview);
		assertEquals("200 积分", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.required_integral_textview)).getText().toString());	// 咖啡券
		more(mall).performClick();
		assertTrue(Harness.idleUntil(() -> products(mall).size() == 3, WAIT));
		assertFalse(names(mall).contains("跑鞋"));
		assertEquals("没有更多了", ((TextView) more(mall)).getText().toString());

		((View) Harness.byText(mall, "Category").getParent()).performClick();
		AdapterView<?> grid = (AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_gridview);
		assertTrue(Harness.idleUntil(() -> grid.getAdapter().getCount() == 3, WAIT));
		grid.performItemClick(null, 2, 0);
		assertTrue(Harness.idleUntil(() -> names(mall).equals(List.of("运动水壶")), WAIT));
		assertEquals("运动", Harness.text(mall, R.id.product_category_textview));

		grid.performItemClick(null, 0, 0);
		assertTrue(Harness.idleUntil(() -> names(mall).equals(List.of("咖啡券", "运动水壶")), WAIT));
		((View) Harness.byText(mall, "Sort").getParent()).performClick();
		AdapterView<?> sorts = (AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_gridview);
		sorts.performItemClick(null, 1, 0);
		assertTrue(Harness.idleUntil(() -> names(mall).equals(List.of("甜点礼盒", "运动水壶")), WAIT));
	}

	@Test
	public void detailShowsProductImagesShopAndMap() {
		Activity detail = detail("运动水壶");
		assertEquals("运动水壶", Harness.text(detail, R.id.product_name_textview));
		assertEquals("300 积分", Harness.text(detail, R.id.product_price_textview));
		assertEquals("库存充足", Harness.text(detail, R.id.product_stock_textview));
		assertEquals("快跑运动", Harness.text(detail, R.id.product_provider_textview));
		assertEquals("仅支持邮寄(邮费自理)", Harness.text(detail, R.id.product_service_textview));
		assertTrue(Harness.idleUntil(() -> detail.findViewById(R.id.empty_comment_view).getVisibility() == View.VISIBLE, WAIT));
		assertNull(Harness.byText(detail, "Look"));	// the advert detail's buttons: a product has no advert
		assertNull(Harness.byText(detail, "Write"));

		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		pager.getChildAt(0).findViewById(R.id.adv_item_imageview).performClick();
		Intent preview = Harness.nextStarted(WAIT);
		assertEquals(ProductDetailImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("1/1", Harness.text(Harness.open(preview), R.id.product_detail_preview_number_text_view));

		Harness.byText(detail, "Shop").performClick();
		Intent shopIntent = Harness.nextStarted(WAIT);
		assertEquals(NewBusinessDetailActivity.class.getName(), shopIntent.getComponent().getClassName());
		Activity shop = Harness.open(shopIntent);
		assertTrue(Harness.idleUntil(() -> Harness.text(shop, R.id.business_name_textview).equals("快跑运动"), WAIT));
		assertEquals("上海市黄浦区二号", Harness.text(shop, R.id.business_address_textview));
		assertTrue(Harness.idleUntil(() -> ((ViewPager) shop.findViewById(R.id.viewpager)).getChildCount() == 1, WAIT));	// the shop's image
		shop.findViewById(R.id.business_address_textview).performClick();
		Intent map = Harness.nextStarted(WAIT);
		assertEquals(SelectMapPopupWindow.class.getName(), map.getComponent().getClassName());
		assertEquals("上海市黄浦区二号", map.getStringExtra("data"));
		Harness.open(map);
		assertEquals("没有找到地图应用", Harness.toast());

		// signed out, exchange asks to sign in first
		detail.findViewById(R.id.recharge_view).performClick();
		Intent signIn = Harness.nextStarted(WAIT);
		assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
		assertEquals(NewProductDetailActivity.class.getName(), signIn.getStringExtra("returnActivity"));
	}

	@Test
	public void submitNeedsAddressAndPaysWithPointsOnlyWhenEnough() {
		UserVo user = Harness.user();
		Harness.signIn(user);
		ActivityController<NewOrderSubmitActivity> c = exchange(detail("运动水壶"));
		Activity submit = c.get();
		assertEquals("运动水壶", Harness.text(submit, R.id.product_name_textview));
		assertFalse(Harness.text(submit, R.id.order_no_textview).isEmpty());
		Harness.byText(submit, "+").performClick();
		Harness.byText(submit, "+").performClick();
		assertEquals("3", Harness.text(submit, R.id.business_name_editview));
		assertEquals("900 积分", Harness.text(submit, R.id.order_price_textview));
		Harness.byText(submit, "-").performClick();
		assertEquals("2", Harness.text(submit, R.id.business_name_editview));
		Harness.byText(submit, "-").performClick();
		Harness.byText(submit, "-").performClick();
		assertEquals("1", Harness.text(submit, R.id.business_name_editview));
		Harness.byText(submit, "+").performClick();	// two are bought and paid for

		assertTrue(Harness.idleUntil(() -> Harness.text(submit, R.id.expand_textview).equals("新增收货地址"), WAIT));
		Harness.byText(submit, "Submit").performClick();
		assertEquals("请填写收货地址信息", Harness.toast());
		submit.findViewById(R.id.add_address_view).performClick();
		Intent add = Harness.nextStarted(WAIT);
		assertEquals(AddressBookAddActivity.class.getName(), add.getComponent().getClassName());
		AddressBookTest.fill(Harness.open(add), "张三", "13800000001", false);
		c.pause().resume();
		waitAddress(submit, "张三");

		assertEquals("支付失败,积分不足", pay(submit));
		backend.givePoints(user.id, 700);
		assertEquals("支付成功", pay(submit));
		Intent success = Harness.nextStarted(WAIT);
		assertEquals(NewOrderSubmitSuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(0, success.getIntExtra("status", -1));
		assertEquals("支付成功", Harness.text(Harness.open(success), R.id.title_textview));

		// 100 points are left: the next one is refused
		Activity again = exchange(detail("运动水壶")).get();
		waitAddress(again, "张三");
		assertEquals("支付失败,积分不足", pay(again));

		// the paid order is on the paid page of my orders
		ActivityController<MyOrdersActivity> orders = Robolectric.buildActivity(MyOrdersActivity.class, fromProfile("Orders")).setup();
		ListView paid = list(orders.get(), 1);
		assertTrue(Harness.idleUntil(() -> paid.getChildCount() == 1, WAIT));
		assertEquals("运动水壶", ((TextView) paid.getChildAt(0).findViewById(R.id.product_name_textview)).getText().toString());
	}

	@Test
	public void addressPickedFromAddressBookStaysOverTheDefault() {
		UserVo user = Harness.user();
		ActivityController<AddressBookActivity> book = AddressBookTest.book(user);
		assertTrue(Harness.idleUntil(() -> book.get().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, WAIT));
		AddressBookTest.add(book.get(), "张三", "13800000001", true);
		AddressBookTest.back(book, 1);
		AddressBookTest.add(book.get(), "李四", "13800000002", false);
		AddressBookTest.back(book, 2);

		ActivityController<NewOrderSubmitActivity> c = exchange(detail("运动水壶"));
		Activity submit = c.get();
		waitAddress(submit, "张三");
		assertEquals("选择其它地址", Harness.text(submit, R.id.expand_textview));
		submit.findViewById(R.id.view5).performClick();
		Intent pickIntent = shadowOf(submit).getNextStartedActivityForResult().intent;
		assertTrue(pickIntent.getBooleanExtra("isSelect", false));
		Activity pick = Harness.open(pickIntent);
		ListView list = AddressBookTest.list(pick);
		assertTrue(Harness.idleUntil(() -> list.getChildCount() == 2, WAIT));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(pick.isFinishing());
		shadowOf(submit).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		c.pause().resume();
		Harness.idleUntil(() -> false, 500);
		assertEquals("李四", Harness.text(submit, R.id.name_textview));
		assertEquals("13800000002", Harness.text(submit, R.id.phone_textview));
	}

	@Test
	public void myOrdersPageUnpaidPayPickupConfirmReceiptAppraiseAndSeeComment() {
		UserVo user = Harness.user();
		Harness.signIn(user);
		backend.givePoints(user.id, 1500);
		backend.giveCash(user.id, 29.7);
		Activity detail = detail("甜点礼盒");
		for (int i = 0; i < 4; i++) {
			exchange(detail);
			detailScreen.pause().stop().restart().start().resume();	// back from the submit screen
		}

		ActivityController<MyOrdersActivity> orders = Robolectric.buildActivity(MyOrdersActivity.class, fromProfile("Orders")).setup();
		ListView unpaid = list(orders.get(), 0);
		assertTrue(Harness.idleUntil(() -> unpaid.getAdapter().getCount() == 2 && unpaid.getChildCount() > 0, WAIT));
		Harness.idleUntil(() -> false, 300);
		Harness.pullUp(unpaid);
		assertTrue(Harness.idleUntil(() -> unpaid.getAdapter().getCount() == 4, WAIT));
		payForPickup(unpaid, 3);	// one on page 2

		// back on my orders: the list starts again from page 1, and the next page brings the last one
		orders.pause().resume();
		assertTrue(Harness.idleUntil(() -> unpaid.getAdapter().getCount() == 2, WAIT));
		Harness.idleUntil(() -> false, 300);
		Harness.pullUp(unpaid);
		assertTrue(Harness.idleUntil(() -> unpaid.getAdapter().getCount() == 3, WAIT));
		payForPickup(unpaid, 0);
		payForPickup(unpaid, 1);

		// to receive: three orders, two a page; a pull-down after the pull-up shows the first page again
		ListView shipped = list(orders.get(), 2);
		assertTrue(Harness.idleUntil(() -> shipped.getChildCount() == 2, WAIT));
		String newest = orderNo(shipped, 0);
		Harness.idleUntil(() -> false, 300);
		Harness.pullUp(shipped);
		assertTrue(Harness.idleUntil(() -> shipped.getAdapter().getCount() == 3, WAIT));
		Harness.idleUntil(() -> false, 300);
		Harness.pullDown(shipped);
		assertTrue(Harness.idleUntil(() -> shipped.getChildCount() == 2 && orderNo(shipped, 0).equals(newest), WAIT));
		assertEquals("上门自取", ((TextView) shipped.getChildAt(0).findViewById(R.id.deliver_textview)).getText().toString());
		shipped.getChildAt(0).findViewById(R.id.confirm_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Intent appraise = Harness.nextStarted(WAIT);
		assertEquals(NewAppraisalActivity.class.getName(), appraise.getComponent().getClassName());
		assertEquals("4", ((OrderDetailVo) appraise.getExtras().getSerializable("vo")).trade_status);

		Activity appraisal = Harness.open(appraise);
		assertEquals("甜点礼盒", Harness.text(appraisal, R.id.product_name_textview));
		Harness.byText(appraisal, "Submit").performClick();
		assertEquals("请输入评价内容", Harness.toast());
		((RatingBar) appraisal.findViewById(R.id.appraisal_ratingbar)).setRating(4);
		((EditText) appraisal.findViewById(R.id.appraisal_edittext)).setText("很好吃");
		Harness.byText(appraisal, "Submit").performClick();
		assertTrue(Harness.idleUntil(appraisal::isFinishing, WAIT));
		assertEquals("评价成功", Harness.toast());

		orders.pause().resume();
		ListView done = list(orders.get(), 3);
		assertTrue(Harness.idleUntil(() -> done.getChildCount() == 1 && done.getChildAt(0).findViewById(R.id.apprail_btn).getVisibility() == View.GONE, WAIT));
		assertEquals(View.GONE, ((View) done.getParent().getParent()).findViewById(R.id.empty_view).getVisibility());	// it had loaded empty

		Activity comments = Harness.open(fromProfile("Comments"));
		assertEquals(NewMyCommentsActivity.class, comments.getClass());
		assertTrue(Harness.idleUntil(() -> Harness.byText(comments, "很好吃") != null, WAIT));
		Activity again = detail("甜点礼盒");
		assertTrue(Harness.idleUntil(() -> Harness.byText(again, "很好吃") != null, WAIT));
		assertEquals(View.GONE, again.findViewById(R.id.empty_comment_view).getVisibility());
	}

	/** Pays the unpaid order in this row of the list, to be picked up at the shop. */
	static void payForPickup(ListView unpaid, int row) {
		unpaid.getAdapter().getView(row, null, unpaid).findViewById(R.id.cancle_btn).performClick();
		Intent payIntent = Harness.nextStarted(WAIT);
		assertEquals("500", payIntent.getStringExtra("order_price"));
		Activity submit = Harness.open(payIntent);
		Harness.byText(submit, "Pick up").performClick();
		assertEquals(View.GONE, submit.findViewById(R.id.view4).getVisibility());
		assertEquals("支付成功", pay(submit));
		assertEquals(1, Harness.nextStarted(WAIT).getIntExtra("status", -1));
	}

	static String orderNo(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.product_orderno_textview)).getText().toString();
	}

	/** The list of one page of my orders (0 unpaid, 1 paid, 2 shipped, 3 finished), shown. */
	static ListView list(Activity orders, int page) {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.viewpager);
		pager.setCurrentItem(page);
		Harness.idleUntil(() -> false, 100);
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		return (ListView) f.getView().findViewById(R.id.listview);
	}
}
