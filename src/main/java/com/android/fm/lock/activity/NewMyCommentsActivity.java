/*
 * Shows the signed-in user's comments in a pull-to-refresh list and pages through them with POST
 * requests to the comments endpoint. The views are set up in initViews, and sendInitRequest, a
 * base-class hook, sends the first request. Pulling down resets to page 1 and clears the rows;
 * pulling up asks for the next page. The response handler appends or replaces rows, toggles the
 * empty view, and turns pull-up on only while the server reports pages beyond the current one. A
 * code of 1001 logs the user out and opens the sign-in screen.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.AdvertViewPagerAdatper;
import com.android.fm.lock.adapter.MyCommentsListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.CommentsVo;
import com.android.fm.lock.vo.PageInfoVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewMyCommentsActivity extends NewBaseActivity implements AdvertViewPagerAdatper.AdvertClickCallback{

	ProgressBar progressBar;
	PullToRefreshLayout refreshLayout;
	PullableListView comment_listview ;
	List<CommentsVo>commentsVos = new ArrayList<CommentsVo>();
	MyCommentsListViewAdapter commentsListViewAdapter ;
    View empty_view;
    /**
     * Starts true, so the first response appends to the empty list. onRefresh sets it false so
     * that a response replaces the rows instead.
     */
    boolean isLoadMore = true;
    /**
     * One-based page number sent with each request. onLoadMore raises it and onFailure lowers it
     * again.
     */
    int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_my_comments_layout);
		connectionManager = ConnectionManager.getInstance(this);
		initBarViews();
		initViews();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("我的评价");
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		empty_view = findViewById(R.id.empty_view);
		
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new MyListener());
		commentsListViewAdapter = new MyCommentsListViewAdapter(mActivity);
		
		comment_listview = (PullableListView)findViewById(R.id.comment_listview);
		commentsListViewAdapter.setCommentsVos(commentsVos);
		
		comment_listview.setAdapter(commentsListViewAdapter);
		comment_listview.canPullDown = true;
		// Pull-up stays off until a response shows that more pages exist.
		comment_listview.canPullUp = false;
		
		comment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent(mContext,NewProductDetailActivity.class);
				// The row position indexes commentsVos directly, so the adapter must be showing
				// this same list in the same order.
				intent.putExtra("product", commentsVos.get(pos).remark_product);
				startActivity(intent);
				enterAnimation();
			}
		});
	}
	
	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		commentsRequest();
	}
	
	private void commentsRequest(){
		RequestParams params = new RequestParams();
		params.put("uid",Constant.getUserEntity(mActivity).id);
		params.put("page", page);
		params.put("tk", ProfileUtil.getTokenData(mContext).token_code);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(API.SERVER_IP + API.MY_COMMENTS_LIST_URL, params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						progressBar.setVisibility(View.GONE);
						// Undoes the page++ from onLoadMore so the next pull-up asks for the same
						// page again. For example, a failed request for page 3 leaves page at 2. A
						// refresh always uses page 1, so it is never lowered.
						if(isLoadMore && page>1)
							page--;
						refreshLayout.refreshFinish(0);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						LogUtil.d("test", "comments :" + response);
						progressBar.setVisibility(View.GONE);
						try {
							RsponseVo vo = (RsponseVo) JsonUtil.jsonToBean(response,RsponseVo.class);
							if (vo.code == 200) {
								if (vo.success) {
									// A load-more response is appended to the rows already shown.
									// Any other response clears them first, so the list holds only
									// the new page.
									if(!isLoadMore)
										commentsVos.clear();
									commentsVos.addAll(vo.remarks);
									commentsListViewAdapter.setCommentsVos(commentsVos);
									commentsListViewAdapter.notifyDataSetChanged();         
									// The empty view is shown only when the list holds no rows and
									// is hidden otherwise.
									if(commentsVos.size()==0){
										empty_view.setVisibility(View.VISIBLE);
									}else{
										empty_view.setVisibility(View.GONE);
									}
									// pageinfo.page is treated as the last page. If the server
									// reports 3 and page is 3, pull-up turns off; if page is 2, it
									// stays on.
									if(vo.pageinfo.page<=page){
										comment_listview.canPullUp = false;
										comment_listview.canPullDown = true;
									}else{
										comment_listview.canPullUp = true;
										comment_listview.canPullDown = true;
									}
								}else{
									empty_view.setVisibility(View.VISIBLE);
								}
								// Here the refresh spinner is closed when code is 200. Any other
								// code leaves it running.
								refreshLayout.refreshFinish(0);
							}
							//登录失效，退出
							if(vo.code==1001){
								// Finishes this screen and passes its class name as returnActivity
								// to the sign-in screen.
								Constant.logout(mActivity);
								finish();
								Intent intent = new Intent(NewMyCommentsActivity.this,
										SignInActivity.class);
								intent.putExtra("returnActivity",
										NewMyCommentsActivity.class.getName());
								startActivity(intent);
								ToastUtil.getInstance(mActivity).showToast(
										"登录已失效,请重新登录");
							}
							}catch (Exception e) {
								// Parse failures land here, as does a null field such as a missing
								// pageinfo. The spinner is closed here because the code-200 path
								// may not have reached its own refreshFinish call.
								refreshLayout.refreshFinish(0);
								ToastUtil.getInstance(mActivity).showToast("网络异常，请重试");
						}
					}
				});
	}
	public class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Clears the paging state and rows at once, so the list is empty while the request
			// runs.
			page = 1;
			isLoadMore = false;
			commentsVos.clear();
			commentsListViewAdapter.notifyDataSetChanged();
			commentsRequest();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isLoadMore = true;
			page++;
			commentsRequest();
		}
	}
	/**
	 * Shape that JsonUtil fills from the response body. remarks starts as an empty list, so addAll
	 * still works when the body has no remarks field.
	 */
	class RsponseVo{
		public int code;
		public boolean success;
		public PageInfoVo pageinfo;
		public List<CommentsVo>remarks = new ArrayList<CommentsVo>();
	}
	@Override
	public void advdertClick(int pos) {
		
	}
}
