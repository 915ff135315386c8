/*
 * Shows advert categories as a horizontal tab strip kept in step with a ViewPager that holds one
 * AdvertDetailFragment page per category. The list starts with three built-in categories with ids
 * "-3", "-2" and "-1". The type-list request from sendInitRequest then rebuilds it as those three
 * followed by the server's types, and adds a fragment for each. Tapping a tab selects it and pages
 * the pager, and paging selects the tab and scrolls the strip, so both stay on the same index.
 */
package com.android.fm.lock.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.OrdersFragmentPagerAdapter;
import com.android.fm.lock.adapter.AdvertViewPagerAdatper;
import com.android.fm.lock.adapter.HorizontalAdvertListViewAdapter;
import com.android.fm.lock.fragment.AdvertDetailFragment;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AdvertTypeVo;
import com.android.fm.lock.vo.AdvertVo;
import com.android.fm.lock.widgets.HorizontalListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AdvertListActivity extends NewBaseActivity implements
		AdvertViewPagerAdatper.AdvertClickCallback {
	HorizontalListView horizontalListView;
	HorizontalAdvertListViewAdapter advertListViewAdapter;
	ViewPager viewPager;
	/**
	 * Empty until the type list arrives, so the pager shows no pages before then.
	 */
	private ArrayList<AdvertDetailFragment> fragmentList = new ArrayList<AdvertDetailFragment>();
	OrdersFragmentPagerAdapter advertViewPagerAdatper;
	/**
	 * Shared with the tab adapter; its order defines tab index and page index alike.
	 */
	List<AdvertTypeVo> list = new ArrayList<AdvertTypeVo>();

	ImageView     circle_animaion_imageview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_advert_list);

		connectionManager = ConnectionManager.getInstance(this);
		initBarViews();
		// Runs before initViews so the tab adapter is first given the three built-in categories.
		initTypeData();
		initViews();
	}
	

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("赚积分");

		horizontalListView = (HorizontalListView) findViewById(R.id.adv_type_listview);
		advertListViewAdapter = new HorizontalAdvertListViewAdapter(mActivity);
		advertListViewAdapter.setList(list);
		// initMaps is called again each time the list changes, as in the response handler below.
		advertListViewAdapter.initMaps();
		circle_animaion_imageview = (ImageView) findViewById(R.id.circle_animaion_imageview);
		horizontalListView.setAdapter(advertListViewAdapter);
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				advertListViewAdapter.selectItem(position);
				viewPager.setCurrentItem(position);
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		advertViewPagerAdatper = new OrdersFragmentPagerAdapter(
				getSupportFragmentManager());
		advertViewPagerAdatper.setList(fragmentList);
		viewPager.setAdapter(advertViewPagerAdatper);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The strip scrolls to a fixed width per tab. With an advert_width of 80 px, page
				// 2 scrolls to x = 160.
				horizontalListView.scrollTo(getResources()
						.getDimensionPixelSize(R.dimen.advert_width) * position);
				advertListViewAdapter.selectItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		requestAdvertTypeList();
	}

	@Override
	public void advdertClick(int position) {

	}

	// 添加默认的广告类型
	private void initTypeData() {
		// The negative ids keep these built-in categories apart from server types; each id is
		// passed to its fragment through setType.
		AdvertTypeVo advt = new AdvertTypeVo();
		advt.id = "-3";
		advt.title = "推荐";
		AdvertTypeVo advt1 = new AdvertTypeVo();
		advt1.id = "-2";
		advt1.title = "附近";
		AdvertTypeVo advt2 = new AdvertTypeVo();
		advt2.id = "-1";
		advt2.title = "最新";
		list.add(advt);
		list.add(advt1);
		list.add(advt2);
	}

	private void requestAdvertTypeList() {
		RequestParams params = new RequestParams();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(API.SERVER_IP + API.ADV_LIST_TYPE_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String response) {
						LogUtil.d("test", "adv type list:" + response);
						try {
							AdvertTypeResponse typeResponse = (AdvertTypeResponse) JsonUtil
									.jsonToBean(response, AdvertTypeResponse.class);
							if (typeResponse.success) {
								// Clearing and re-adding the defaults keeps the three built-in
								// categories first, ahead of the server's types.
								list.clear();
								initTypeData();
								list.addAll(typeResponse.ad_types);
								// One fragment per category, in list order, so tab i and page i
								// show the same category.
								for (int i = 0; i < list.size(); i++) {
									AdvertDetailFragment fragment = new AdvertDetailFragment();
									fragment.setType(list.get(i).id);
									fragmentList.add(fragment);
								}
								advertViewPagerAdatper.setList(fragmentList);
								advertViewPagerAdatper.notifyDataSetChanged();
								advertListViewAdapter.setList(list);
								advertListViewAdapter.initMaps();
								advertListViewAdapter.notifyDataSetChanged();
							}
						} catch (Exception ex) {
							// Any exception thrown while parsing or rebuilding is logged and
							// reported with a short toast.
							LogUtil.d("test", "adv type list handling failed:" + ex);
							ToastUtil.getInstance(mActivity).showToast("数据异常");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
					}
				});
	}



	/**
	 * JSON target for the category list response: a success flag plus the categories.
	 */
	public class AdvertTypeResponse {
		public boolean success;
		public List<AdvertTypeVo> ad_types = new ArrayList<AdvertTypeVo>();
	}

	/**
	 * JSON target for an advert list response: a success flag plus the adverts.
	 */
	public class AdvertResponseVo {
		public boolean success;
		public List<AdvertVo> items = new ArrayList<AdvertVo>();
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}
