/*
 * Shows the user's orders fetched with status 3 as a pull-to-refresh list and lets the user
 * confirm receipt of one of them. ordersRequest posts the current page to the order-list endpoint.
 * Depending on isLoadMore, it either appends to or replaces the details list that the adapter
 * displays. Pull-down, pull-up and onResume set page and isLoadMore before they call it.
 * Confirming goes from the adapter callback confirmRecClick to the dialog's OnNSubmitClick and
 * then to orderConfirmRequest, with the nDialog field carrying the chosen order id between those
 * calls.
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
import com.android.fm.lock.activity.NewAppraisalActivity;
import com.android.fm.lock.activity.NewProductDetailActivity;
import com.android.fm.lock.adapter.OrderNotRecListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.ConfirmOrderVo;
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

public class OrderNotRecFragment extends Fragment implements OrderNotRecListViewAdapter.NotRecCallback ,NDialog.NCustomDialogListener
{
	View rootView;
	View empty_view;
	PullableListView listview;
	ProgressBar progressBar;
	PullToRefreshLayout refreshLayout;

	OrderNotRecListViewAdapter listViewAdapter;
	List<OrderDetailVo> details = new ArrayList<OrderDetailVo>();

	/**
	 * Starts as true, so the first request sent from onCreateView is handled as a load-more: its
	 * rows are appended and loadmoreFinish is called. Refresh and resume set it to false, so the
	 * response to their request replaces the list.
	 */
	boolean isLoadMore = true;
	/**
	 * One-based page number sent to the server. onLoadMore raises it, refresh and resume reset it
	 * to 1, and a failed load-more lowers it again but never below 1.
	 */
	int page = 1;
	
	/**
	 * Set by confirmRecClick and read by OnNSubmitClick; its pos field carries the order id of the
	 * row being confirmed.
	 */
	NDialog nDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations, so the views are bound and the first
		// request is sent only once per fragment instance.
		if (rootView == null) {
			Log.d("test", "create OrderCompleteFragment init view...");
			rootView = inflater.inflate(R.layout.fragment_order_not_rec, null, false);
			initViews(rootView);
			ordersRequest();
		} else {
			Log.d("test", "use OrderCompleteFragment cache view...");
		}
		// A reused rootView may still be attached to the container of an earlier view, and a view
		// can have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	protected void initViews(View view) {
		refreshLayout = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		refreshLayout.setOnRefreshListener(new MyListener());
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		empty_view = view.findViewById(R.id.empty_view);
		listview = (PullableListView) view.findViewById(R.id.listview);
		listViewAdapter = new OrderNotRecListViewAdapter(getActivity(), this);
		// The list is handed to the adapter once; later loads change this same list object in
		// place and then call notifyDataSetChanged.
		listViewAdapter.setDetails(details);
		listview.setAdapter(listViewAdapter);
		listview.canPullDown = true;
		listview.canPullUp = true;
	}
	
	/**
	 * Posts the user id, the token and the order id as did. If the parsed reply reports success,
	 * the reply's detail is passed as the serializable extra vo to NewAppraisalActivity; otherwise
	 * a failure toast is shown.
	 */
	private void orderConfirmRequest(String did) {
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(getActivity()).id);
		params.put("tk", ProfileUtil.getTokenData(getActivity()).token_code);
		params.put("did", did);
		AsyncHttpClient client = new AsyncHttpClient();
		LogUtil.d("test", "params: did=" + did);
		client.post(API.SERVER_IP + API.CONFIRM_ORDER_URL, params,
				new TextHttpResponseHandler(){

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						try {
							progressBar.setVisibility(View.GONE);
						} catch (Exception e) {
						}
						ToastUtil.getInstance(getActivity()).showToast("确认收货失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						LogUtil.d("test", "confirm order:" + response);
						progressBar.setVisibility(View.GONE);
						ConfirmOrderVo confirmOrderVo = (ConfirmOrderVo)JsonUtil.jsonToBean(response, ConfirmOrderVo.class);
						if(confirmOrderVo.success){
							Intent intent = new Intent(getActivity(),NewAppraisalActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("vo", confirmOrderVo.detail);
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							ToastUtil.getInstance(getActivity()).showToast("确认收货失败");
						}
					}
				});
	}
	
	private void ordersRequest() {
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(getActivity()).id);
		params.put("tk", ProfileUtil.getTokenData(getActivity()).token_code);
		params.put("status", "3");
		params.put("page", page);
		LogUtil.e("test","not receive: status=3, page=" + page);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(API.SERVER_IP + API.ORDER_LIST_URL, params,
				new TextHttpResponseHandler(){

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						try {
							progressBar.setVisibility(View.GONE);
						} catch (Exception e) {
						}
						if (isLoadMore) {
							// Undoes the increment made by onLoadMore. For example, a failed
							// request for page 3 leaves page at 2, so the next pull-up asks for
							// page 3 again; a failure on page 1 keeps it at 1.
							if (page > 1) {
								page--;
							}
							refreshLayout.loadmoreFinish(0);
						}
						refreshLayout.refreshFinish(0);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						LogUtil.d("test", "order not rec:" + response);
						progressBar.setVisibility(View.GONE);
						OrderDetailResponseVo vo = (OrderDetailResponseVo)JsonUtil.jsonToBean(response, OrderDetailResponseVo.class);
						if(vo.success){
							// A response to a refresh or resume replaces the list; a response to a
							// load-more is appended to it.
							if (!isLoadMore) {
								details.clear();
							}
							details.addAll(vo.details);
							listViewAdapter.notifyDataSetChanged();
							empty_view.setVisibility(details.size() == 0 ? View.VISIBLE : View.GONE);
							// Pull-up stays allowed only while the server's pageinfo.page is above
							// the page just fetched. With pageinfo.page 3, fetching page 3 turns
							// pull-up off, while fetching page 2 leaves it on.
							if(vo.pageinfo.page <= page){
								listview.canPullUp =false;
								listview.canPullDown =true;
							}else{
								listview.canPullUp =true;
								listview.canPullDown =true;
							}
						}else{
							// When success is false, the list is left as it was but the empty view
							// is shown over it.
							empty_view.setVisibility(View.VISIBLE);
						}
						// This runs on every successful HTTP response, including when success is
						// false, so the refresh spinner and the load-more footer always end.
						if (isLoadMore) {
							refreshLayout.loadmoreFinish(0);
						}
						refreshLayout.refreshFinish(0);
					}
				});
	}
	
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// A refresh starts again from page 1, as the other order tabs do.
			page = 1;
			isLoadMore = false;
			// Clearing before the request empties the screen at once; the response clears the list
			// again because isLoadMore is false.
			details.clear();
			listViewAdapter.notifyDataSetChanged();
			ordersRequest();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isLoadMore = true;
			// The page number rises before the request and is lowered again if the request fails.
			page++;
			ordersRequest();
		}
	}

	@Override
	public void OnNSubmitClick() {
		// Depends on confirmRecClick having already created nDialog for the row being confirmed.
		orderConfirmRequest(nDialog.pos);
	}

	@Override
	public void queryClick(OrderDetailVo vo) {
		Intent intent = new Intent(getActivity(), NewProductDetailActivity.class);
		// Hands the order's trade_snapshot to the product screen under the key product.
		intent.putExtra("product", vo.trade_snapshot);
		startActivity(intent);
	}

	@Override
	public void confirmRecClick(OrderDetailVo vo) {
		nDialog = NDialog.createDialog(getActivity(), OrderNotRecFragment.this);
		nDialog.initViews();
		// The row's trade_detail is what orderConfirmRequest later sends as did.
		nDialog.pos = vo.trade_detail;
		nDialog.setCustomTitle("是否确认收货?");
		nDialog.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("test", "rec resume...");
		// Every resume makes a replacing request, so the list is reloaded on return from the
		// appraisal screen. A resume starts again from page 1.
		page = 1;
		isLoadMore = false;
		ordersRequest();
	}
}
