/*
 * Shows the records of who received one bonus, whose object arrives in the intent extra "data" and
 * whose id drives every server request. Pages of records are posted for, appended to the single
 * list the adapter shows, and paged by the pull-to-refresh listener: pulling down resets to page 1
 * and pulling up asks for the next page. After a first page arrives, a second request fetches the
 * best and worst lucky records and puts them ahead of the rows, and matchLucky then drops later
 * rows that repeat the worst record's id. A bottom popup opened from an adapter callback posts a
 * comment, and on success the list reloads from page 1.
 */
package com.android.fm.lock.activity.bonus;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.adapter.BonusLogsListAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.BonusLuckyVo;
import com.android.fm.lock.vo.BonusResponseVo;
import com.android.fm.lock.vo.BoundsLogsVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 已领取列表界面
 */
public class BonusReceiveLogsActivity extends NewBaseActivity implements BonusLogsListAdapter.MessageCallback{

	/**
	 * Page number sent with the next logs request; onLoadMore raises it, while a refresh or a
	 * successful comment resets it to 1.
	 */
	int page =1;
	/**
	 * Starts true, so the first response is appended to the empty list instead of clearing it;
	 * refresh and comment set it false so their reply replaces the rows.
	 */
	boolean isLoadMore = true;
	AsyncHttpClient client = new AsyncHttpClient();
	ImageLoader imageLoader = ImageLoader.getInstance();
	BonusResponseVo bonusResponseVo;
	
	PullToRefreshLayout refreshLayout;
	PullableListView listview;
	BonusLogsListAdapter bonusLogsListAdapter;
	List<BoundsLogsVo> boundsLogsVos = new ArrayList<BoundsLogsVo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus_receive_log);
		connectionManager = ConnectionManager.getInstance(this);
		// Every request reads this object's id, so the activity needs the "data" extra to be
		// present.
		bonusResponseVo = (BonusResponseVo) getIntent().getSerializableExtra("data");
		
		initBarViews();
		initViews();
	}
	
	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		showProgressDialog(true);
		// Loads whichever page the field holds, which is 1 before any paging.
		getBounsLogsRequest(bonusResponseVo.getId());
	}
	
	@Override
	protected void initViews() {
		title_textview.setText("领取详情");
		
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.bonus_refresh_view);
		refreshLayout.setOnRefreshListener(new MyBonusLogsListener());
		listview = (PullableListView) findViewById(R.id.lv_bonus_listview);
		listview.canPullDown = true;
		listview.canPullUp = true;
		bonusLogsListAdapter = new BonusLogsListAdapter(mActivity);
		bonusLogsListAdapter.setMessageCallback(BonusReceiveLogsActivity.this);
		// The adapter is given the same list object that responses append to, so
		// notifyDataSetChanged is enough to show new rows.
		bonusLogsListAdapter.setList(boundsLogsVos);
		listview.setAdapter(bonusLogsListAdapter);
		
	}
	
	/**
	 * 获取已领取红包记录
	 * @param bonus_id
	 */
	private void getBounsLogsRequest(String bonus_id){
		RequestParams params = new RequestParams();
		params.put("bonus_id", bonus_id);
		params.put("page", page);
		client.post(mContext, API.BONUS_SERVER_IP+"api/bonus/log/list", params, new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				showProgressDialog(false);
				LogUtil.e("test", "get logs bounds="+response.toString());
				BonusActivity.BonusLogsResponse logsRespnse = (BonusActivity.BonusLogsResponse) JsonUtil.jsonToBean(response, BonusActivity.BonusLogsResponse.class);
				if(logsRespnse.success){
					// An empty page or an unsuccessful reply stops further pull-up loading until
					// a pull-down refresh turns it back on.
					if(logsRespnse.data.size() == 0){
						listview.canPullUp = false;
					}
					List<BoundsLogsVo> list = logsRespnse.data;
					// A reply to a refresh or comment reload also empties the lucky entries and
					// sets isFirst, so the lucky request runs again for the new rows.
					if(!isLoadMore){
						boundsLogsVos.clear();
						listLucky.clear();
						isFirst = true;
					}
					boundsLogsVos.addAll(list);
					bonusLogsListAdapter.notifyDataSetChanged();
				}else{
					listview.canPullUp = false;
				}
				// isFirst stays true until a lucky reply has been applied, so a failed or empty
				// lucky reply is retried after the next page of records arrives.
				if(isFirst){
					getBounsLuckyRequest(bonusResponseVo.getId());
				}
				// Runs right after the lucky request is sent, before its reply, so it works with
				// whatever listLucky held from an earlier reply.
				matchLucky();
				refreshLayout.refreshFinish(0);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				showProgressDialog(false);
				// Undoes the increment from onLoadMore so the same page is asked for again; for
				// example a failed load of page 3 puts page back to 2 and the next pull-up retries
				// 3.
				if(isLoadMore && page > 1){
					page --;
				}
				refreshLayout.refreshFinish(0);
				
			}
		});
	}

	/**
	 * True while the lucky records still need to be fetched and put in front of the current rows.
	 */
	boolean isFirst = true;
	/**
	 * Lucky records put in front of the list, the best added first and then the worst, each only
	 * if its condition in the lucky reply holds.
	 */
	List<BoundsLogsVo> listLucky = new ArrayList<BoundsLogsVo>();
	 /**
		 * 获取手气最佳和最差
		 * @param bonus_id
		 */
		private void getBounsLuckyRequest(String bonus_id){
			RequestParams params = new RequestParams();
			params.put("bonus_id", bonus_id);
			client.post(mContext, API.BONUS_SERVER_IP+"api/bonus/lucky", params, new TextHttpResponseHandler(){

				@Override
				public void onSuccess(int arg0, Header[] arg1, String response) {
					showProgressDialog(false);
					LogUtil.e("test", "get lucky bounds="+response.toString());
					BonusLuckyVo bonusLuckyVo = (BonusLuckyVo) JsonUtil.jsonToBean(response,BonusLuckyVo.class);
					// Re-checks isFirst so a reply that arrives after the rows were already
					// prefixed does not prepend the lucky records a second time.
					if(isFirst && bonusLuckyVo.success && bonusLuckyVo.data != null){
						List<BoundsLogsVo> listTotal = new ArrayList<BoundsLogsVo>();
						List<BoundsLogsVo> list = bonusLogsListAdapter.getList();
						if(bonusLuckyVo.data.max_bonus != null){
							// The best record is only added when at least one row exists and its
							// id is not already that of the first row.
							if(list.size() >0 && !bonusLuckyVo.data.max_bonus.id.equals(list.get(0).id)){
								bonusLuckyVo.data.max_bonus.isBestLucky = true;
								listLucky.add(bonusLuckyVo.data.max_bonus);
							}
						}
						if(bonusLuckyVo.data.min_bonus != null){
							// The worst record needs at least two rows and an id that differs from
							// the second row's.
							if(list.size() >1 && !bonusLuckyVo.data.min_bonus.id.equals(list.get(1).id)){
								bonusLuckyVo.data.min_bonus.isBadLucky = true;
								listLucky.add(bonusLuckyVo.data.min_bonus);
							}
						}
						// Builds the new order as lucky records followed by the current rows, then
						// copies it back into the same list object the adapter holds.
						listTotal.addAll(listLucky);
						listTotal.addAll(list);
						boundsLogsVos.clear();
						boundsLogsVos.addAll(listTotal);
						bonusLogsListAdapter.setList(boundsLogsVos);
						bonusLogsListAdapter.notifyDataSetChanged();
						isFirst = false;
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					showProgressDialog(false);
					
				}
			});
		}
		
		/**
		 * 在数据列表中查找手气最佳/最差，并移除重复的手气最差项
		 */
		private void matchLucky(){
			List<BoundsLogsVo> list = bonusLogsListAdapter.getList();
			if(listLucky.size() > 0 && null != listLucky.get(0)){//手气最佳
				BoundsLogsVo bestVo = listLucky.get(0);
				for(int i = 0; i < list.size(); i ++){
					BoundsLogsVo entity = list.get(i);
					if(entity.id.trim().equals(bestVo.id.trim())){
						LogUtil.e("test", "手气最佳....."+i);
					}
				}
			}
			if(listLucky.size() > 1 && null != listLucky.get(1)){//手气最差
				BoundsLogsVo badVo = listLucky.get(1);
				// Starts at index 1, skips the worst record object itself by identity, and removes
				// other rows with its id; for [best, worst, a, worstCopy, b] the row at index 3 is
				// removed.
				for(int i = 1; i < list.size(); i ++){
					BoundsLogsVo entity = list.get(i);
					if(entity != badVo && entity.id.equals(badVo.id)){
						LogUtil.e("test", "手气最差....."+i);
						bonusLogsListAdapter.getList().remove(i);
						// Steps back after a removal so the row that shifted into this index is
						// checked too.
						i --;
					}
				}
			}
			bonusLogsListAdapter.notifyDataSetChanged();
		}
		
		/**
		 * 更新列表
		 */
		public void initLogsData(){
			// Points the adapter at the records carried in the intent object, and only when that
			// list is non-empty.
			if(bonusResponseVo != null){
				if(bonusResponseVo.boundsLogsVos != null && bonusResponseVo.boundsLogsVos.size() >0){
					bonusLogsListAdapter.setList(bonusResponseVo.boundsLogsVos);
					bonusLogsListAdapter.notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * 发表评论
		 * @param comment_content
		 */
		private void sendCommentRequest(String comment_content){
			showProgressDialog(true);
			RequestParams params = new RequestParams();
			// The comment is posted with the stored login token and user id, and targets this
			// bonus by its id.
			params.put("token", ProfileUtil.getTokenData(BonusReceiveLogsActivity.this).token_code);
			params.put("uid", Constant.getUserEntity(BonusReceiveLogsActivity.this).id);
			params.put("comment_target", bonusResponseVo.getId());
			params.put("comment_content", comment_content);
			client.post(mContext, API.BONUS_SERVER_IP+"/api/bonus/comment/add", params, new TextHttpResponseHandler(){

				@Override
				public void onSuccess(int arg0, Header[] arg1, String response) {
					showProgressDialog(false);
					LogUtil.e("test", "send comment ="+response.toString());
					BonusDetailsActivity.BaseResponseVo responeVo = (BonusDetailsActivity.BaseResponseVo) JsonUtil.jsonToBean(response, BonusDetailsActivity.BaseResponseVo.class);
					// On success the rows are cleared and reloaded from the first page, and the
					// popup is closed with its text emptied.
					if(responeVo.success){
						page = 1;
						isLoadMore = false;
						boundsLogsVos.clear();
						content_edittext.setText("");
						messagePopupWindow.dismiss();
						ToastUtil.getInstance(BonusReceiveLogsActivity.this.mActivity).showToast("留言成功");
						getBounsLogsRequest(bonusResponseVo.getId());
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					showProgressDialog(false);
				}
			});
		}
		
		public class MyBonusLogsListener implements PullToRefreshLayout.OnRefreshListener{
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Re-enables pull-up, since an empty or failed page turned it off, and empties the
				// rows at once before page 1 is fetched.
				page = 1;
				isLoadMore = false;
				listview.canPullUp = true;
				boundsLogsVos.clear();
				bonusLogsListAdapter.notifyDataSetChanged();
				getBounsLogsRequest(bonusResponseVo.getId());
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isLoadMore = true;
				// The page is raised before the request; the failure handler lowers it again.
				page ++;
				getBounsLogsRequest(bonusResponseVo.getId());
			}
		}
		
		
		PopupWindow messagePopupWindow;
		EditText content_edittext;
		private void showMessagePopupDialog(View v){
			LogUtil.e("test", "show message dialog....");
			// The popup and its listeners are built once and reused, so later opens keep the same
			// EditText and send button.
			if(messagePopupWindow == null){
				View content_view = getLayoutInflater().inflate(R.layout.popup_message_layout, null,false);
				
				messagePopupWindow = new PopupWindow(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				messagePopupWindow.setContentView(content_view);
				messagePopupWindow.setFocusable(true);
				messagePopupWindow.setTouchable(true);
				messagePopupWindow.setOutsideTouchable(true);
				ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
				messagePopupWindow.setBackgroundDrawable(cd);
				messagePopupWindow.setAnimationStyle(R.style.Dialog_Anim_Bottom);
				messagePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				
				 content_edittext = (EditText) content_view.findViewById(R.id.content_edittext);
				Button sendBtn = (Button) content_view.findViewById(R.id.send_msg_btn);
				
				content_view.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						messagePopupWindow.dismiss();
						// Returning false leaves the touch unconsumed after the popup is
						// dismissed.
						return false;
					}
				});
				sendBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Text that is blank after trimming is refused, while non-blank text is
						// sent untrimmed.
						if(content_edittext.getText().toString().trim().equals("")){
							ToastUtil.getInstance(BonusReceiveLogsActivity.this.mActivity).showToast("留言内容不能为空");
						}else{
							sendCommentRequest(content_edittext.getText().toString());
						}
						
					}
				});
				content_view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						messagePopupWindow.dismiss();
					}
				});

			}
			// Shown at the bottom of the window containing the clicked view, 10 pixels in from the
			// left.
			messagePopupWindow.showAtLocation(v, Gravity.BOTTOM, 10, 0);
		}

		@Override
		public void sendMsgClick(View v,BoundsLogsVo cometntEntity) {
			// Opens the comment popup from the view the adapter reports as clicked.
			showMessagePopupDialog(v);
		}
}
