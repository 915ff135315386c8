/*
 * Shows a paged list of income records with pull-down refresh and pull-up load-more, filtered by a
 * category chosen from the "more" popup. Each request posts the user id, token, filter and page
 * number, tagged with method code 1. The menu and pull listeners first set pageNum, isLoadMore and
 * optionType, and onResponseSuccess reads them when the reply arrives. It replaces or appends rows
 * in list, toggles the empty view, decides whether another page may be pulled up and ends the
 * refresh animation. A reply code of 1001 logs the user out and opens sign-in.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.ProfitsListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.InComeResponseVo;
import com.android.fm.lock.vo.InComeVo;
import com.loopj.android.http.RequestParams;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullToRefreshLayout.OnRefreshListener;
import com.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class UserProfitsActivity extends NewBaseActivity {
	PullableListView profits_listview;
	ProfitsListViewAdapter profitsListViewAdapter;
	TextView count_textview;
	PullToRefreshLayout refreshLayout;
	/**
	 * Made visible when list is empty after a successful reply, and hidden otherwise.
	 */
	View empty_view;
	// 页码
	int pageNum = 1;
	//数据量
	int rows = 10;
	/** 接口选项 0表示全部，1表示已经派发，2表示待派发 */
	int optionType = 0;
	/** 是否为加载更多 */
	boolean isLoadMore = true;
	/** 与返回的分页信息比较的页数 */
	int page = 1;
	/** 列表数据项 */
	public List<InComeVo> list = new ArrayList<InComeVo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profits);
		connectionManager = ConnectionManager.getInstance(this);
		initBarViews();
		initViews();
	}

	/**
	 * Adds the income-list request to the initial request. With the starting fields this asks for
	 * page 1 with filter 0, and since list is still empty, appending fills it.
	 */
	@Override
	protected void sendInitRequest() {
		//重写 新的请求
		super.sendInitRequest();
		profitsListRequest(true);
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("收益明细");
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new MyListener());
		profits_listview = (PullableListView) findViewById(R.id.profits_listview);
		//设置是不是可以下拉刷新
		profits_listview.canPullDown = true;
		//设置是不是可以上拉加载
		profits_listview.canPullUp = true;
		profitsListViewAdapter = new ProfitsListViewAdapter(mActivity);
		// The adapter gets the same list instance that replies fill, and it is handed the list
		// again after each update.
		profitsListViewAdapter.setComeVos(list);
		profits_listview.setAdapter(profitsListViewAdapter);
		count_textview = (TextView) findViewById(R.id.count_textview);
		empty_view = findViewById(R.id.empty_view);
	}

	/**
	 * isInit is passed on to requestByPost. Menu selections pass true and pull gestures pass
	 * false. The trailing 1 is the method code that onResponseSuccess checks.
	 */
	private void profitsListRequest(boolean isInit) {
		setTitleMessage("");
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(mActivity).id);
		params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
		params.put("k", optionType);
		params.put("page", pageNum);
		requestByPost(params, "https://api.lockapp.example/index.php?fm=" + API.PROFIT_LIST_URL, isInit, 1);
	}

	@Override
	public void onResponseSuccess(String response, int method) {
		super.onResponseSuccess(response, method);
		LogUtil.d("test", "response:" + response);
		try {
			// Only replies tagged with method code 1 are parsed.
			if (method == 1) {
				InComeResponseVo inComeResponseVo = (InComeResponseVo) JsonUtil.jsonToBean(response, InComeResponseVo.class);
				if (inComeResponseVo.code == 200) {
					if (inComeResponseVo.success) {
						// A refresh or filter change sets isLoadMore to false, so old rows are
						// cleared. A pull-up keeps them and appends, for example page 2's records
						// after page 1's.
						if (!isLoadMore) {
							list.clear();
						}
						list.addAll(inComeResponseVo.proceed);
						if (list.size() <= 0) {
							empty_view.setVisibility(View.VISIBLE);
						} else {
							empty_view.setVisibility(View.GONE);
						}
						// The reply's pageinfo.page is compared with the current pageNum.
						if(inComeResponseVo.pageinfo.page <= pageNum){
							profits_listview.canPullUp = false;
							profits_listview.canPullDown = true;
						}else{
							profits_listview.canPullUp = true;
							profits_listview.canPullDown = true;
						}
						// refreshFinish(0) is reached on every path below as well, including
						// failed replies and exceptions, so a pull gesture's animation always
						// ends.
						refreshLayout.refreshFinish(0);
						profitsListViewAdapter.setComeVos(list);
						profitsListViewAdapter.notifyDataSetChanged();
					} else  {
						ToastUtil.getInstance(mActivity).showToast(inComeResponseVo.message);
						refreshLayout.refreshFinish(0);
					}
				} else {
					refreshLayout.refreshFinish(0);
				}
				// 登录失效
				if (inComeResponseVo.code == 1001) {
					Constant.logout(mActivity);
					this.finish();
					Intent intent = new Intent(this, SignInActivity.class);
					intent.putExtra("returnActivity",UserProfitsActivity.class.getName());
					startActivity(intent);
					ToastUtil.getInstance(mActivity).showToast("登录已失效,请重新登录");
				}
			}
		} catch (Exception e) {
			// Any exception while parsing or handling, such as a reply without pageinfo, only ends
			// the refresh. No message is shown.
			refreshLayout.refreshFinish(0);
		}
	}

	@Override
	public void onMorePopupClick(View v) {
		// Built once and reused, like the route screen's popup. The entries in
		// profits_list_more_menu_array must line up with the positions below. Position 1 maps to
		// filter 0, position 2 to 1 and position 3 to 2.
		if (morePopupWindow == null) {
			LayoutInflater layoutInflater = getLayoutInflater();
			final View view = layoutInflater.inflate(
					R.layout.more_dialog_popup, null, false);
			morePopupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			morePopupWindow.setContentView(view);
			ListView lv = (ListView) view.findViewById(R.id.menu_more_listview);
			menuMoreListViewAdapter.setMore(getResources().getStringArray(
					R.array.profits_list_more_menu_array));
			lv.setAdapter(menuMoreListViewAdapter);
			morePopupWindow.setFocusable(true);
			morePopupWindow.setTouchable(true);
			morePopupWindow.setOutsideTouchable(true);
			// 清除背景色
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			morePopupWindow.setBackgroundDrawable(dw);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					if (pos == 0) {
						Intent intent_profile = new Intent(mContext, SlideMenuActivity.class);
						intent_profile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent_profile);
					}
					//所有
					if (pos == 1) {
						title_textview.setText(menuMoreListViewAdapter.getMore()[pos]);
						// Switching filters resets to page 1 in replace mode before requesting, so
						// rows from the previous filter are dropped.
						isLoadMore = false;
						pageNum = 1;
						optionType = 0;
						profitsListRequest(true);
					}
					//已派发
					if (pos == 2) {
						title_textview.setText(menuMoreListViewAdapter.getMore()[pos]);
						isLoadMore = false;
						pageNum = 1;
						optionType = 1;
						profitsListRequest(true);
					}
					if (pos == 3) {
						title_textview.setText(menuMoreListViewAdapter.getMore()[pos]);
						isLoadMore = false;
						pageNum = 1;
						optionType = 2;
						profitsListRequest(true);
					}

					morePopupWindow.dismiss();
				}

			});
			// 触摸弹窗时关闭
			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					morePopupWindow.dismiss();
					return false;
				}
			});

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					morePopupWindow.dismiss();
				}
			});

		}
		if (morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		} else {
			morePopupWindow.showAsDropDown(v, 0, 15);
		}
	}
	
	public class MyListener implements OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Pull-down reloads page 1 under the current filter and replaces the list.
			pageNum = 1;
			isLoadMore = false;
			profitsListRequest(false);
		}

		@Override
		public void onLoadMore(
				final PullToRefreshLayout pullToRefreshLayout) {
			// pageNum is advanced before the request. For example, from page 1 a pull-up requests
			// page 2 and appends its rows.
			isLoadMore = true;
			pageNum++;
			profitsListRequest(false);
		}
	}
}
