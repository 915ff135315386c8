/*
 * Shows a paged, pull-to-refresh list of orders loaded with status 1, where each row can open the
 * product detail screen or start payment for that order. The fragment is itself the adapter's
 * callback, so queryClick and paymentClick run when a row is tapped. The pull listener, onResume
 * and the response handler share page, isLoadMore and details. Each trigger sets the first two and
 * calls ordersRequest, whose handler replaces or appends rows and decides whether pulling up may
 * fetch another page. The view tree is built once and reused, and initViews must run before any
 * response is handled.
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
import com.android.fm.lock.activity.account.order.NewOrderSubmitActivity;
import com.android.fm.lock.adapter.OrderNotPayListViewAdapter;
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

public class OrderNotPayFragment extends Fragment implements OrderNotPayListViewAdapter.NotPayCallback, NDialog.NCustomDialogListener{
	
	/**
	 * Shared with the adapter through setDetails; it is only changed in place and followed by
	 * notifyDataSetChanged.
	 */
	List<OrderDetailVo> details = new ArrayList<OrderDetailVo>();
	View rootView;
	PullableListView listview;
	OrderNotPayListViewAdapter listViewAdapter;
	PullToRefreshLayout refreshLayout;
	/**
	 * True appends a response's rows and false replaces the list with them; refresh and resume set
	 * it false.
	 */
	boolean isLoadMore  = true;
	ProgressBar progressBar;
	int page = 1;
	NDialog nDialog;
	View empty_view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up and the first request is sent only when no cached view exists yet.
		if(rootView == null){
			Log.d("test", "create OrderNotPayFragment init view...");
			rootView = inflater.inflate(R.layout.fragment_order_not_pay, null, false);
			initViews(rootView);
			ordersRequest();
		}else{
			Log.d("test", "use OrderNotPayFragment cache view...");
		}
		// Android rejects a view that already has a parent, so the cached tree is detached from
		// its old container before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	protected void initViews(View view){
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		empty_view = view.findViewById(R.id.empty_view);
		refreshLayout = (PullToRefreshLayout)view.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new MyListener());
		listview = (PullableListView)view.findViewById(R.id.listview);
		// Passing this registers the fragment for the adapter's row callbacks.
		listViewAdapter = new OrderNotPayListViewAdapter(getActivity(), this);
		listViewAdapter.setDetails(details);
		listview.setAdapter(listViewAdapter);
		listview.canPullDown = true;
		listview.canPullUp = true;
	}
	
	@Override
	public void OnNSubmitClick() {
		
	}

	//1未付款
	private void ordersRequest(){
		RequestParams params = new RequestParams();
		// The id and token_code fields are read directly, so a stored user and token must exist
		// when this runs.
		params.put("uid", Constant.getUserEntity(getActivity()).id);
		params.put("tk", ProfileUtil.getTokenData(getActivity()).token_code);
		params.put("status", "1");
		params.put("page", page);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(API.SERVER_IP+API.ORDER_LIST_URL, params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				try{
					// Only a failed load-more steps page back, e.g. from 2 to 1, so the next
					// pull-up asks for the same page; a failed refresh keeps page at 1.
					if(isLoadMore && page > 1) page--;
					progressBar.setVisibility(View.GONE);
					refreshLayout.refreshFinish(0);
					ToastUtil.getInstance(getActivity()).showToast("网络异常，请重试");
				}catch(Exception e){
					
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				LogUtil.d("test", "order not pay:" + response);
				progressBar.setVisibility(View.GONE);
				try{
					OrderDetailResponseVo vo = (OrderDetailResponseVo)JsonUtil.jsonToBean(response, OrderDetailResponseVo.class);
					if(vo.success){
						//如果是下拉刷新情况下
						if(!isLoadMore)details.clear();
						// For load-more, the new rows go after those already shown.
						details.addAll(vo.details);
						listViewAdapter.notifyDataSetChanged();
						empty_view.setVisibility(details.size() == 0 ? View.VISIBLE : View.GONE);
						// With the response's pageinfo.page at or below the requested page,
						// pull-up is turned off. For example, pageinfo.page 3 with page 3 ends
						// paging, and pageinfo.page 6 with page 3 keeps it on.
						if(vo.pageinfo.page <= page){
							listview.canPullUp = false;
							listview.canPullDown = true;
						}else{
							listview.canPullUp = true;
							listview.canPullDown = true;
						}
					}else{
						// An unsuccessful response shows the empty view but leaves any earlier
						// rows in details.
						empty_view.setVisibility(View.VISIBLE);
					}
					
					refreshLayout.refreshFinish(0);
				}catch(Exception e){
					
				}
			}
			
		});
	}
	
	public class MyListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			page = 1;
			isLoadMore = false;
			// The list is emptied immediately, before the first page comes back.
			details.clear();
			listViewAdapter.notifyDataSetChanged();
			ordersRequest();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isLoadMore = true;
			// Raised before sending; onFailure lowers it again if the request fails.
			page++;
			ordersRequest();
		}
		
	}

	@Override
	public void queryClick(OrderDetailVo vo) {
		Intent intent = new Intent(getActivity(), NewProductDetailActivity.class);
		intent.putExtra("product", vo.trade_snapshot);
		startActivity(intent);
		
	}

	@Override
	public void paymentClick(OrderDetailVo vo) {
		Intent intent = new Intent(getActivity(), NewOrderSubmitActivity.class);
		// The order's trade_detail is sent as the order number, and the count is fixed at 1.
		intent.putExtra("orderno", vo.trade_detail);
		intent.putExtra("order_count", "1");
		// The price is the snapshot's product_score as a string, e.g. 150 becomes "150".
		intent.putExtra("order_price", String.valueOf(vo.trade_snapshot.product_score));
		intent.putExtra("product", vo.trade_snapshot);
		startActivity(intent);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("test", "not pay resume...");
		// A resume, such as returning from payment, reloads from page 1 and replaces the
		// list, so paid orders drop out.
		page = 1;
		isLoadMore = false;
		ordersRequest();
	}
	
}
