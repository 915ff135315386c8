/*
 * Lists auction items with pull-down refresh, filtered by a status chosen from the menu popup.
 * Each request goes through requestByPost with request code 1, and the reply arrives in
 * onResponseSuccess. Every successful reply updates the list and then restarts two daemon timers.
 * The first is a 1 s ticker that advances each item's system_time and asks the UI-thread handler
 * to redraw. The second is a 5 s timer that reloads the list through endHandler, so the list keeps
 * reloading every 5 s until onDestroy cancels both timers.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.GoodsAuctionListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AuctionResponseVo;
import com.android.fm.lock.vo.AuctionVo;
import com.loopj.android.http.RequestParams;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 商品拍卖
 */
public class AuctionActivity extends NewBaseActivity {

	PullToRefreshLayout refreshLayout;
	/**
	 * When false, the next successful response clears the list before adding the new items; when
	 * true, it appends them.
	 */
	boolean isLoadMore = true;
	/**
	 * Sent with every request; only onLoadMore changes it.
	 */
	int page = 1;
	PullableListView listView;
	GoodsAuctionListViewAdapter auctionListViewAdapter;
	List<AuctionVo> auction = new ArrayList<AuctionVo>();
	/**
	 * Daemon timers (created with true), so they do not keep the process alive. Each one is
	 * replaced after being cancelled, because a cancelled Timer rejects new tasks.
	 */
	Timer timer;
	Timer checkTimer;
	/**
	 * Holds the most recent page of items from the server.
	 */
	List<AuctionVo> tempAuction = new ArrayList<AuctionVo>();
	ProgressBar progressbar;
	//0--全部     4我出价了的   3--我提交了收货地址的  1我获得了的
	int status = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_goods_auction_layout);
		connectionManager = ConnectionManager.getInstance(this);
		initBarViews();
		initViews();
		
	}

	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		requestData(false);
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("商品竞拍");
		// These first timers are only placeholders; each successful response cancels and replaces
		// them before scheduling.
		timer = new Timer(true);
		checkTimer = new Timer(true);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		refreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		refreshLayout.setOnRefreshListener(new MyListener());
		listView = (PullableListView) findViewById(R.id.goods_listview);
		listView.canPullDown = true;
		// Pull-up is off, so onLoadMore is not reached through the list gesture.
		listView.canPullUp = false;
		auctionListViewAdapter = new GoodsAuctionListViewAdapter(this);
		auctionListViewAdapter.setAuction(auction);
		listView.setAdapter(auctionListViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent it = new Intent(mContext,
						NewAuctionDetailActivity.class);
				// Passes the tapped item to the detail screen under the "auction" extra.
				it.putExtra("auction", auction.get(pos));
				startActivity(it);
			}
		});

	}

	private void requestData(boolean isRefresh) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("status", status);
		// Request code 1 is the only one onResponseSuccess handles. isRefresh is passed through to
		// requestByPost.
		requestByPost(params,
				API.SERVER_IP + API.AUCTION_LIST_URL,
				isRefresh, 1);
	}

	/**
	 * Created on the main thread, so messages sent from timer threads are handled on the UI
	 * thread, where the adapter may be notified.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			auctionListViewAdapter.notifyDataSetChanged();
		};
	};

	/**
	 * Runs on the ticker's thread and advances each item's system_time by 1 each second; an item
	 * at 100 shows 101 after the next tick. One redraw message is sent per item.
	 */
	private void refreshTimeTicker() {
		synchronized (auction) {
			for (int i = 0; i < auction.size(); i++) {
				AuctionVo vo = auctionListViewAdapter.getAuction().get(
						i);
				vo.system_time = vo.system_time + 1;
				auctionListViewAdapter.getAuction().set(i, vo);
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * Runs the periodic reload on the UI thread: it forces a replacing reload, clears the last
	 * page and requests the current page and status again.
	 */
	Handler endHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			isLoadMore = false;
			tempAuction.clear();
			requestData(false);
		};
	};
	
	/**
	 * Called from the 5 s timer's thread and only hands the work to endHandler.
	 */
	private void refreshEndTimer() {
		endHandler.sendEmptyMessage(0);
	    
	}

	@Override
	public void onResponseSuccess(String response, int requestCode) {
		super.onResponseSuccess(response, requestCode);
		if (requestCode == 1) {
			try {
				LogUtil.d("test", "response:" + response);
				// Both refresh indicators are cleared before parsing, so they stop even when the
				// reply is rejected.
				progressbar.setVisibility(View.GONE);
				refreshLayout.refreshFinish(0);
				AuctionResponseVo sever = (AuctionResponseVo) JsonUtil
						.jsonToBean(response, AuctionResponseVo.class);
				if (sever.success) {
					// The tick timer walks this list on its own thread, so it is changed under the
					// same lock.
					synchronized (auction) {
						if (!isLoadMore) {
							auction.clear();
						}
						tempAuction = sever.auction;
						auction.addAll(tempAuction);
					}
					auctionListViewAdapter.setAuction(auction);
					// The toast is judged on the merged list, so an empty page while appending
					// shows no toast.
					if (auction.size() == 0) {
						ToastUtil.getInstance(mActivity).showToast("暂无竞拍数据");
					}
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							refreshTimeTicker();
						}
					};
					if (timer != null) {
						timer.cancel();
						timer = new Timer(true);
					}
					// The first tick runs at once, then every 1000 ms.
					timer.schedule(task, 0, 1000);

					TimerTask taskTime = new TimerTask() {
						@Override
						public void run() {
							refreshEndTimer();
						}
					};
					// Same for the 5 s reload timer: each successful response restarts it, so the
					// next request goes 5 s after this one.
					if (checkTimer != null) {
						checkTimer.cancel();
						checkTimer = new Timer(true);
					}
					// The first reload comes 5000 ms after the response, then every 5000 ms.
					checkTimer.schedule(taskTime, 5000, 5000);
					auctionListViewAdapter.notifyDataSetChanged();

				}
			} catch (Exception ex) {

			}
		}

	}

	public class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// A pull-down reloads the current page and replaces the list.
			isLoadMore = false;
			requestData(false);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Only updates state: appending is set and page moves forward by one, and the next
			// requestData call uses the new page.
			isLoadMore = true;
			page += 1;
		}
	}

	public void exitClick(View v) {
		finish();
		// exitAnimation runs after finish() so the base class can apply its closing transition.
		exitAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		if (checkTimer != null) {
			checkTimer.cancel();
		}
	}
	
	@Override
	public void onMorePopupClick(View view) {
		// The popup is built once on first use and then reused, so the listeners below are
		// attached only once.
		if (morePopupWindow == null) {
			View mtipsView = getLayoutInflater().inflate(
					R.layout.more_dialog_popup, null, false);
			morePopupWindow = new PopupWindow(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			morePopupWindow.setContentView(mtipsView);
			ListView listView = (ListView) mtipsView
					.findViewById(R.id.menu_more_listview);
			menuMoreListViewAdapter.setMore(getResources().getStringArray(
					R.array.auction_menu_array));
			listView.setAdapter(menuMoreListViewAdapter);
			morePopupWindow.setFocusable(true);
			morePopupWindow.setTouchable(true);
			morePopupWindow.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			morePopupWindow.setBackgroundDrawable(dw);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 opens the slide menu with CLEAR_TOP; positions 1 to 4 set status
					// to 0, 4, 3 and 1. Every position then reloads with the list replaced,
					// position 0 included.
					if (position == 0) {
						Intent it = new Intent(mContext, SlideMenuActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		startActivity(it);
					} 
					if (position == 1) {
						status = 0;
					} 
					if(position ==2) {
						status = 4;
					}
					if(position ==3) {
						status = 3;
					}
					if(position ==4) {
						status = 1;
					}
					isLoadMore = false;
					requestData(true);
					morePopupWindow.dismiss();
				}
			});
			// Any touch on the popup content closes it; returning false lets the touch continue to
			// the views underneath.
			mtipsView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					morePopupWindow.dismiss();
					return false;
				}
			});
			mtipsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					morePopupWindow.dismiss();
				}
			});
		}
		// Each tap on the anchor toggles the popup, which shows 15 px below the anchor view.
		if (morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		} else {
			morePopupWindow.showAsDropDown(view, 0, 15);
		}
	}

}
