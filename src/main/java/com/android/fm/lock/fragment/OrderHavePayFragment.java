/*
 * Shows a paged, pull-to-refresh list of orders loaded from the order-list endpoint with status 2,
 * and opens the product detail screen when a row asks for it. Row clicks arrive through the
 * callback field, not through the fragment itself. The pull listener, onResume and the response
 * handler share page, isLoadMore and details. Each trigger sets the first two and calls
 * ordersRequest, whose handler replaces or appends rows and decides whether another page may be
 * pulled up. The view tree is built once and reused, and initViews must run before any response
 * arrives.
 */
package com.android.fm.lock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewProductDetailActivity;
import com.android.fm.lock.adapter.OrderHavePayListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.OrderDetailResponseVo;
import com.android.fm.lock.vo.OrderDetailVo;
import com.android.fm.lock.widgets.NDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OrderHavePayFragment extends Fragment implements NDialog.NCustomDialogListener {
	
	/**
	 * The adapter gets this same list instance; it is only cleared and refilled in place.
	 */
	List<OrderDetailVo> details = new ArrayList<OrderDetailVo>();
	View rootView;
	PullableListView listview;
	OrderHavePayListViewAdapter listViewAdapter;
	PullToRefreshLayout refreshLayout;
	ProgressBar progressBar;
	int page = 1;
	/**
	 * Selects in the response handler between appending rows (true) and replacing them (false).
	 */
	boolean isLoadMore  = true;
	NDialog nDialog;
	View empty_view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is inflated and wired only once per fragment instance, along with the
		// first request; later calls reuse it.
		if(rootView == null){
			Log.d("test", "create OrderHavePayFragment init view...");
			rootView = inflater.inflate(R.layout.fragment_order_have_pay, null, false);
			initViews(rootView);
			ordersRequest();
		}else{
			Log.d("test", "use OrderHavePayFragment cache view...");
		}
		// Android will not attach a view that already has a parent, so the reused tree is detached
		// from its previous container first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	protected void initViews(View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		empty_view = view.findViewById(R.id.empty_view);
		refreshLayout = (PullToRefreshLayout)view.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new MyListener());
		listview = (PullableListView)view.findViewById(R.id.listview);
		// callback is a field initializer, so it is already set when onCreateView calls initViews.
		listViewAdapter = new OrderHavePayListViewAdapter(getActivity(), callback);
		listViewAdapter.setDetails(details);
		listview.setAdapter(listViewAdapter);
		listview.canPullDown = true;
		listview.canPullUp = true;
	}

	@Override
	public void OnNSubmitClick() {
	}
	
	/**
	 * Row callback for the adapter; it sends the order's trade snapshot to the product detail
	 * screen under the key product.
	 */
	OrderHavePayListViewAdapter.HavePayCallback callback = new OrderHavePayListViewAdapter.HavePayCallback(){
		@Override
		public void queryClick(OrderDetailVo vo) {
			Intent intent = new Intent(getActivity(), NewProductDetailActivity.class);
			intent.putExtra("product", vo.trade_snapshot);
			startActivity(intent);
		}
	};
	
	private void ordersRequest(){
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(getActivity()).id);
		params.put("tk", ProfileUtil.getTokenData(getActivity()).token_code);
		// The three order fragments send the same request except for this status value; this list
		// asks for 2.
		params.put("status", "2");
		params.put("page", page);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		LogUtil.e("test", "hava pay: page " + page);
		asyncHttpClient.post(API.SERVER_IP + API.ORDER_LIST_URL, params, new TextHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failed load-more steps page back, e.g. from 4 to 3, so the next pull-up asks
				// for the same page again; page 1 is never lowered.
				if(isLoadMore && page > 1) page--;
				try{
				progressBar.setVisibility(View.GONE);
				refreshLayout.refreshFinish(0);
				ToastUtil.getInstance(getActivity()).showToast("网络异常，请重试");
				}catch(Exception e){
					
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				LogUtil.e("test", "order not pay:" + response);
				progressBar.setVisibility(View.GONE);
				try{
					OrderDetailResponseVo vo = (OrderDetailResponseVo)JsonUtil.jsonToBean(response, OrderDetailResponseVo.class);
					if(vo.success){
						//如果是下拉刷新情况下
						if(!isLoadMore)details.clear();
						details.addAll(vo.details);
						listViewAdapter.notifyDataSetChanged();
						empty_view.setVisibility(details.size() == 0 ? View.VISIBLE : View.GONE);
						// Pull-up is disabled once the response's pageinfo.page is no greater than
						// the requested page, e.g. pageinfo.page 2 with page 2 disables it, while
						// pageinfo.page 4 with page 2 keeps it enabled.
						if(vo.pageinfo.page <= page){
							listview.canPullUp = false ;
							listview.canPullDown = true;
						}else{
							listview.canPullUp = true;
							listview.canPullDown = true;
						}
					}else{
						// An unsuccessful response shows the empty view even if earlier rows
						// remain in details.
						empty_view.setVisibility(View.VISIBLE);
					}
					refreshLayout.refreshFinish(0);
				}catch(Exception e){
					// A parse or field error in the block above shows a toast instead of updating
					// the list.
					ToastUtil.getInstance(getActivity()).showToast("数据异常");
				}
			}
			
		});
	}
	
	public class MyListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			page = 1;
			isLoadMore = false;
			// Emptying the list before sending clears the screen while the new first page loads.
			details.clear();
			listViewAdapter.notifyDataSetChanged();
			ordersRequest();
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isLoadMore = true;
			// Raised before sending so the request asks for the next page; onFailure lowers it
			// again.
			page++;
			ordersRequest();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("test", "not pay resume...");
		// Every resume reloads from page 1 and replaces the list with it.
		page = 1;
		isLoadMore = false;
		ordersRequest();
	}
}
