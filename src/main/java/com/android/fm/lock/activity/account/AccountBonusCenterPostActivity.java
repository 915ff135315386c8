/*
 * Shows a user's cash red-packet summary and a paged list of packet records, either received or
 * sent depending on the "actionReceive" intent extra. onCreate builds the HTTP client and views,
 * and the overridden sendInitRequest fires two requests: a POST for the totals, rendered as HTML
 * by initBonusData, and a GET for one page of the list. The page counter, the isLoadMore flag and
 * bonusResponseVos are shared between the pull-to-refresh listener and the list callbacks. The
 * listener sets them before each request, and the callbacks clear or append rows and decide
 * whether pulling up for more is allowed.
 */
package com.android.fm.lock.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.bonus.BonusActivity;
import com.android.fm.lock.activity.bonus.BonusDetailsActivity;
import com.android.fm.lock.activity.bonus.BonusGetRecordActivity;
import com.android.fm.lock.activity.bonus.BonusSendActivity;
import com.android.fm.lock.adapter.BonusRecordAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.BonusResponse;
import com.android.fm.lock.vo.BonusResponseVo;
import com.android.fm.lock.vo.UserVo;
import com.android.fm.lock.widgets.CircleImageView;
import com.android.fm.lock.widgets.MyListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AccountBonusCenterPostActivity extends NewBaseActivity {
	TextView cash_textview, count_textview, type_textview;

	MyListView bonus_listview;

	BonusRecordAdapter adapter;

	AsyncHttpClient client;

	/**
	 * true接受，否则发出
	 */
	boolean actionReceive = true;

	CircleImageView logoImageView;

	TextView nickname_textview;

	PullableScrollView refresh_scroll_view;
	PullToRefreshLayout refreshLayout;

	/**
	 * This same instance is handed to the adapter and changed in place, so a tapped position
	 * indexes the row the adapter drew.
	 */
	List<BonusResponseVo> bonusResponseVos = new ArrayList<BonusResponseVo>();

	/**
	 * Filled by the totals response and read only by initBonusData.
	 */
	BonusGetRecordActivity.MyBonusResponseVo myBonusResponseVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus_posted);

		connectionManager = ConnectionManager.getInstance(this);

		// Defaults to the received view when the extra is absent.
		actionReceive = getIntent().getBooleanExtra("actionReceive", true);

		client = new AsyncHttpClient();
		client.setConnectTimeout(500 * 1000);

		initBarViews();
		initViews();

		// Runs after initViews because it writes to the views looked up there.
		initData();

	}

	private void initData() {
		UserVo userVo = Constant.getUserEntity(mActivity);

		ImageLoader.getInstance().displayImage(userVo.headimage, logoImageView, Utils.getNormalDisplayImageOptions());
		nickname_textview.setText( actionReceive ? "当前共收到" : " 共发出");
		// Totals stay blank until the totals response arrives and initBonusData fills them.
		cash_textview.setText(Html.fromHtml(""));
		count_textview.setText(Html.fromHtml(""));

	}

	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();

		// One dialog covers both requests; the totals callbacks hide it, and the list callbacks
		// hide it on failure or on a successful body.
		showProgressDialog(true);

		// 获取个人红包
		getMyBounsRequest();

		// 获取对应红包列表
		bonusListRequest();

	}

	/**
	 * Logged-in users go straight to the send screen; others get a toast and the sign-in screen,
	 * with BonusActivity's class name passed as "returnActivity".
	 */
	public void sendBonusClick(View view) {
		if (Constant.isLogin(mActivity)) {
			Intent intent = new Intent(mActivity,
					BonusSendActivity.class);
			startActivity(intent);
		}else {
			ToastUtil.getInstance(mActivity).showToast(
					"请先登录...");
			Intent intent = new Intent(mActivity,
					SignInActivity.class);
			intent.putExtra("returnActivity",
					BonusActivity.class.getName());
			startActivity(intent);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();


		refresh_scroll_view = (PullableScrollView) findViewById(R.id.refresh_scroll_view);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.bonus_refresh_view);
		refreshLayout.setOnRefreshListener(new MyBonusRecordListener());
		// Both pulls start disabled; the list success callback switches pull-up on when more pages
		// remain.
		refresh_scroll_view.canPullDown = false;
		refresh_scroll_view.canPullUp = false;
		
		empty_view = findViewById(R.id.empty_view);

		title_textview.setText((actionReceive?"收到的":"发出的")+"现金红包");
		logoImageView = (CircleImageView) findViewById(R.id.logo_imageview);
		nickname_textview = (TextView) findViewById(R.id.nickname_textview);

		cash_textview = (TextView) findViewById(R.id.cash_textview);
		count_textview = (TextView) findViewById(R.id.count_textview);
		type_textview = (TextView) findViewById(R.id.type_textview);

		type_textview.setText(actionReceive ? "收到的红包记录" : "发出的红包记录");

		bonus_listview = (MyListView) findViewById(R.id.bonus_listview);
		bonus_listview.setFocusable(false);

		adapter = new BonusRecordAdapter(mActivity);
		adapter.setList(bonusResponseVos);
		bonus_listview.setAdapter(adapter);

		bonus_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
				Intent intent = new Intent(mContext, BonusDetailsActivity.class);
				// The tapped record goes to the details screen as the "data" extra.
				intent.putExtra("data", bonusResponseVos.get(pos));
				mContext.startActivity(intent);
			}
		});

	}

	private void initBonusData() {
		// With no data object nothing is rendered, so the labels keep the blanks set in initData.
		if (myBonusResponseVo.data != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("<small><font></font></small><big><big><font>");
			String total = "0";
			if (actionReceive) {
				// A missing received total shows "0", while a missing sent total below shows
				// "0.0".
				total = myBonusResponseVo.data.gettotal!=null?myBonusResponseVo.data.gettotal:"0";
			} else {
				total = myBonusResponseVo.data.puttotal!=null?myBonusResponseVo.data.puttotal:"0.0";
			}
			sb.append(total);
			sb.append("</font></big></big><small><font color='#dfdfdf'> 现金</font></small>");
			cash_textview.setText(Html.fromHtml(sb.toString()));

			StringBuffer sb2 = new StringBuffer();
			sb2.append("<font color='#000000'>红包 </font><font color='#ffeb41'>");
			// The count for the current direction is inserted as is between the coloured font
			// tags, e.g. "红包 3 个".
			sb2.append(actionReceive ? myBonusResponseVo.data.get_number : myBonusResponseVo.data.put_number);
			sb2.append("</font>");
			sb2.append("<font> 个</font>");
			count_textview.setText(Html.fromHtml(sb2.toString()));
		}
	}

	/**
	 * 获取我的红包----网络请求
	 */
	private void getMyBounsRequest() {
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(mActivity).id);
		params.put("token", ProfileUtil.getTokenData(mActivity).token_code);
		// 分类
		params.put("cat_id", 2);
		client.post(mContext, API.BONUS_SERVER_IP + "api/bonus/log/total", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				showProgressDialog(false);
				LogUtil.e("test", "get my bounds=" + arg2.toString());
				myBonusResponseVo = (BonusGetRecordActivity.MyBonusResponseVo) JsonUtil.jsonToBean(arg2,
						BonusGetRecordActivity.MyBonusResponseVo.class);
				// The progress dialog is already hidden above, whether or not the body reports
				// success.
				if (myBonusResponseVo.success) {
					initBonusData();
				} else {
					ToastUtil.getInstance(mActivity).showToast(myBonusResponseVo.message);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				showProgressDialog(false);
			}
		});
	}

	boolean isLoadMore = true;
	int page = 1;
	int pageSize = 10;

	private void bonusListRequest() {
		StringBuffer paramSb = new StringBuffer();
		// The query string is built by hand, e.g. page 1 of received records gives
		// "/?cat_id=2&page=1&pagesize=10&sortby=desc&receive_uid=<user id>".
		paramSb.append("/?cat_id=2");
		paramSb.append("&page=" + page);
		paramSb.append("&pagesize=" + pageSize);
		paramSb.append("&sortby=desc");
		if (actionReceive) {
			// 收到的
			paramSb.append("&receive_uid=" + Constant.getUserEntity(this).id);
		} else {
			// 发出的
			paramSb.append("&bonus_uid=" + Constant.getUserEntity(this).id);
		}
		LogUtil.e("test", "------bonus params:" + paramSb.toString());
		client.get(mContext, API.BONUS_SERVER_IP + "api/bonus/list" + paramSb.toString(), null,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						BonusResponse data = (BonusResponse) JsonUtil.jsonToBean(arg2, BonusResponse.class);
						LogUtil.e("test", "红包中心allcount:" + data.allcount);
						if (data.success) {
							showProgressDialog(false);
							if (data.data.size() == 0) {
								refresh_scroll_view.canPullUp = false;
							}
							List<BonusResponseVo> bonuses = data.data;
							// A refresh replaces the rows, while a load-more appends the new page
							// after the ones already shown.
							if (!isLoadMore) {
								bonusResponseVos.clear();
							}
							LogUtil.e("test", "total page:" + data.allcount / pageSize);
							// Works out the page count by rounding up: allcount 25 with pageSize
							// 10 gives 3 pages, so pull-up stays on at page 2 and goes off at page
							// 3; allcount 20 gives exactly 2 pages.
							if (data.allcount % pageSize != 0) {
								if (data.allcount / pageSize + 1 > page) {
									refresh_scroll_view.canPullUp = true;
								} else {
									refresh_scroll_view.canPullUp = false;
								}
							} else {
								if (data.allcount / pageSize > page) {
									refresh_scroll_view.canPullUp = true;
								} else {
									refresh_scroll_view.canPullUp = false;
								}

							}

							bonusResponseVos.addAll(bonuses);
							// Passing the same list again and notifying makes the adapter redraw
							// with the appended rows.
							adapter.setList(bonusResponseVos);
							adapter.notifyDataSetChanged();

							// The header shows loaded rows over the server total, e.g. "(20/25)"
							// after two pages.
							type_textview.setText(actionReceive ? "收到的红包记录("+bonusResponseVos.size()+"/"+data.allcount+")" : "发出的红包记录("+bonusResponseVos.size()+"/"+data.allcount+")");

						} else {
							refresh_scroll_view.canPullUp = false;
						}
						// The empty view follows allcount, whether or not the body reported
						// success.
						if (data.allcount == 0) {
							empty_view.setVisibility(View.VISIBLE);
						}else {
							empty_view.setVisibility(View.GONE);
						}

						// Ends the refresh or load-more animation on every successful HTTP reply.
						// onFailure also ends it and steps the page counter back after a load-more.
						refreshLayout.refreshFinish(0);

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						showProgressDialog(false);
						// The counter goes back only after a failed load-more past page 1, so a
						// failed refresh leaves it at 1.
						if (isLoadMore && page > 1) {
							page--;
						}
						refreshLayout.refreshFinish(0);
					}
				});
	}

	public class MyBonusRecordListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Restarts at the first page; clearing here empties the list at once, and isLoadMore
			// false makes the success callback clear it again before adding the first page.
			page = 1;
			isLoadMore = false;
			bonusResponseVos.clear();
			bonusListRequest();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isLoadMore = true;
			// The page counter goes up before the request is sent and is stepped back if the
			// request fails, so the same page is asked for on the next pull.
			page++;
			bonusListRequest();
		}

	}

}
