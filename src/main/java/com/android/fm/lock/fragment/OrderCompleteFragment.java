/*
 * Shows a paged, pull-to-refresh list of orders loaded from the order-list endpoint with status 4,
 * and opens the product detail or appraisal screen from row callbacks. The pull listener, onResume
 * and the response handler share page, isLoadMore and details. Each trigger sets page and
 * isLoadMore, then calls ordersRequest. Its handler replaces or appends the rows and decides
 * whether pulling up may fetch another page. The view tree is inflated once and kept in rootView,
 * and initViews must run before any response arrives, since the handlers touch the progress bar,
 * empty view and refresh layout.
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
import com.android.fm.lock.adapter.OrderCompleteListViewAdapter;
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

public class OrderCompleteFragment extends Fragment implements OrderCompleteListViewAdapter.CompleteOrderCallback, NDialog.NCustomDialogListener{
	
	/**
	 * The adapter gets this list in initViews; it is only cleared and refilled in place, with
	 * notifyDataSetChanged after each change.
	 */
	List<OrderDetailVo> details = new ArrayList<OrderDetailVo>();
	View rootView;
	PullableListView listview;
	OrderCompleteListViewAdapter listViewAdapter;
	PullToRefreshLayout refreshLayout;
	/**
	 * True makes a successful response append rows and false makes it replace them. It starts
	 * true, but the first request appends to an empty list, which is the same as replacing.
	 */
	boolean isLoadMore  = true;
	ProgressBar progressBar;
	/**
	 * 1-based page sent with each request; load-more raises it and a failed load-more lowers it
	 * again.
	 */
	int page = 1;
	View empty_view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated tree is cached across view recreations, so views are looked up and the
		// first request is sent only once per fragment instance.
		if(rootView == null){
			Log.d("test", "create OrderCompleteFragment init view...");
			rootView = inflater.inflate(R.layout.fragment_order_complete, null, false);
			initViews(rootView);
			ordersRequest();
		}else{
			Log.d("test", "use OrderCompleteFragment cache view...");
		}
		// A cached view can still be attached to the previous container, and Android refuses to
		// add a view that already has a parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void OnNSubmitClick() {
		
	}

	protected void initViews(View view){
		refreshLayout = (PullToRefreshLayout)view.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new MyListener());
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		empty_view = view.findViewById(R.id.empty_view);
		listview = (PullableListView)view.findViewById(R.id.listview);
		listViewAdapter = new OrderCompleteListViewAdapter(getActivity(), this);
		listViewAdapter.setDetails(details);
		listview.setAdapter(listViewAdapter);
		// Both pull directions start enabled; each successful response then decides whether
		// pulling up stays allowed.
		listview.canPullDown = true;
		listview.canPullUp = true;
	}
	
	//4交易完成
	private void ordersRequest(){
		RequestParams params = new RequestParams();
		// The id and token_code fields are read directly, so a stored user and token must exist
		// whenever a request is sent.
		params.put("uid", Constant.getUserEntity(getActivity()).id);
		params.put("tk", ProfileUtil.getTokenData(getActivity()).token_code);
		params.put("status", "4");
		params.put("page", page);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(API.SERVER_IP+API.ORDER_LIST_URL, params, new TextHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Undoes the page++ from onLoadMore so the next pull-up retries the same page,
				// e.g. a failed request for page 3 leaves page at 2. Refresh and resume requests
				// leave page at 1.
				if(isLoadMore && page > 1)page--;
				try{
				ToastUtil.getInstance(getActivity()).showToast("网络异常，请重试");
				progressBar.setVisibility(View.GONE);
				// Exceptions from these UI calls are caught and dropped.
				refreshLayout.refreshFinish(0);
				}catch(Exception e){
					
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				LogUtil.d("test", "order complete :" + response);
				progressBar.setVisibility(View.GONE);
				try{
					OrderDetailResponseVo vo = (OrderDetailResponseVo)JsonUtil.jsonToBean(response, OrderDetailResponseVo.class);
					if(vo.success){
						// False means refresh or resume, so this response replaces the list;
						// otherwise its rows go after those already shown.
						if(!isLoadMore)details.clear();
						details.addAll(vo.details);
						listViewAdapter.notifyDataSetChanged();
						empty_view.setVisibility(details.size() == 0 ? View.VISIBLE : View.GONE);
						// If the response's pageinfo.page does not exceed the page just requested,
						// pull-up is switched off. For example, pageinfo.page 3 with page 3 stops
						// further loads, while pageinfo.page 5 with page 3 keeps pull-up on.
						if(vo.pageinfo.page <= page){
							listview.canPullUp = false;
							listview.canPullDown = true;
						}else{
							listview.canPullDown = listview.canPullUp = true;
						}
					}else{
						// An unsuccessful response shows the empty view but leaves any rows
						// already in details.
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
			isLoadMore=false;
			// Clearing at once empties the list on screen while the request is in flight.
			details.clear();
			listViewAdapter.notifyDataSetChanged();
			ordersRequest();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isLoadMore=true;
			// Incremented before the request; a failed load-more steps it back in onFailure.
			page++;
			ordersRequest();
		}
		
	}

	@Override
	public void queryClick(OrderDetailVo vo) {
		Intent intent = new Intent(getActivity(), NewProductDetailActivity.class);
		// Only the order's trade snapshot goes to the product screen, under the key product.
		intent.putExtra("product", vo.trade_snapshot);
		startActivity(intent);
	}

	@Override
	public void appraiseClick(OrderDetailVo vo) {
		Intent intent = new Intent(getActivity(), NewAppraisalActivity.class);
		Bundle bundle = new Bundle();
		// The whole order goes to the appraisal screen as a Serializable under the key vo.
		bundle.putSerializable("vo", vo);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d("test", "complete resume...");
		// onResume also runs after onCreateView's first request, so one opening sends two requests
		// for the same page. Neither adds duplicate rows, because this flag makes the success
		// handler clear first. A resume starts again from page 1.
		page = 1;
		isLoadMore = false;
		ordersRequest();
	}
}
