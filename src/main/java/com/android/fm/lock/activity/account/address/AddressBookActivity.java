/*
 * Shows the signed-in user's delivery addresses in a swipeable list and lets them add, edit or
 * delete one. When opened with the boolean extra "isSelect", it also lets them pick one to return
 * to the caller. The list is fetched from the server on each resume, copied into the shared list
 * field and pushed to the adapter by initData, which also toggles the empty view. Swiping a row
 * reveals an edit action (index 0) and a delete action (index 1). Delete records the row in
 * delPosition and shows a confirm dialog, whose submit callback posts the delete for that row. A
 * server code of 1001 on the list call logs the user out and opens sign-in.
 */
package com.android.fm.lock.activity.account.address;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.adapter.AddressBookListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.model.AddressResponseVo;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AddressVo;
import com.android.fm.lock.widgets.NDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AddressBookActivity extends NewBaseActivity implements NDialog.NCustomDialogListener{
	
	/**
	 * Backing data for the list view; row positions from the view index straight into it, so it
	 * must stay in the same order as the adapter's copy, which initData and the delete handler
	 * keep in step by calling setList after each change.
	 */
	List<AddressVo> list = new ArrayList<AddressVo>();
	
	SwipeMenuListView address_book_listview;
	AddressBookListViewAdapter addressBookListViewAdapter;
	
	NDialog nDialog;
	TextView text1;
	/**
	 * Row chosen for deletion, set when the delete action is tapped and read again when the dialog
	 * is confirmed and when the delete succeeds; -1 until the first delete is requested.
	 */
	int delPosition = -1;
	
	boolean isSelect = false;  //区分地址管理是否可点击
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		connectionManager = ConnectionManager.getInstance(this);
		// Defaults to false, so a plain launch makes row taps do nothing and only the swipe menu
		// acts on rows.
		isSelect = getIntent().getBooleanExtra("isSelect", false);
		initBarViews();
		initViews();
	}
	
	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		// Each list response clears and refills the list, so a fetch from here plus the one in
		// onResume does not duplicate rows.
		addressListRequest();
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("收货地址管理");
		text1 = (TextView)findViewById(R.id.text1);
		// initData shows this view only when the list is empty; tapping anywhere on it opens the
		// add screen.
		empty_view = (View)findViewById(R.id.empty_view);
		TextView add_textview = (TextView)empty_view.findViewById(R.id.empty_title_textview);
		add_textview.setClickable(true);
		add_textview.setText("点击新增收货地址");
		
		empty_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AddressBookAddActivity.class);
				startActivity(intent);
			}
		});
		
		 address_book_listview = (SwipeMenuListView)findViewById(R.id.address_listview);
		 addressBookListViewAdapter = new AddressBookListViewAdapter(mActivity);
		 address_book_listview.setAdapter(addressBookListViewAdapter);

		// Builds the two swipe actions for each row; the order they are added sets the index
		// passed to onMenuItemClick, so edit is 0 and delete is 1.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Widths are given in dp and converted by dp2px so both actions take the same physical
			// width on any screen density.
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("编辑");
				// set item title fontsize
				openItem.setTitleSize(14);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		address_book_listview.setMenuCreator(creator);
		// set menu item click listener
		address_book_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:// 编辑地址
					Intent intent = new Intent(mContext,AddressBookEditActivity.class);
					// The address goes as a serializable extra; the edit screen reads it back
					// under the same key "address".
					intent.putExtra("address", list.get(position));
					startActivity(intent);
					break;
				case 1:// 删除
					// The row is saved here because the confirm dialog reports back through
					// OnNSubmitClick without any position.
					delPosition = position;
					// A new dialog is built on each delete tap, with this activity as its
					// listener.
					nDialog = NDialog.createDialog(mContext, AddressBookActivity.this);
					nDialog.initViews();
					nDialog.setCustomTitle("是否删除该地址?");
					nDialog.show();
					break;
				}
				// Returning false lets the swipe list view close the opened menu after the click.
				return false;
			}

		});
		// 左右滑动监听事件
		address_book_listview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		address_book_listview.setCloseInterpolator(new BounceInterpolator());
		
		address_book_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only in select mode does a tap do anything: the tapped address is returned under
				// "data" with RESULT_OK and this screen finishes.
				if(isSelect){
					Intent data = new Intent();
					data.putExtra("data",list.get(position));
					setResult(Activity.RESULT_OK,data); 
					finish();
				}
			}
		});
		
		startTipAnimation();
	}

	/**
	 * Converts dp to pixels with the screen's display metrics, truncating the fraction; e.g. 90 dp
	 * at density 1.5 gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * The listener callbacks are empty, so the animation has no follow-up effect once it ends.
	 */
	private void startTipAnimation(){
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.address_bottom_enter);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		text1.startAnimation(animation); 
		
	}

	/**
	 * 获取收货地址列表
	 */
	private void addressListRequest() {
		RequestParams params = new RequestParams();
		// Each request sends the stored token as tk and the user id as uid, read fresh at call
		// time.
		params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
		params.put("uid", Constant.getUserEntity(mActivity).id);
		httpClient.post(API.SERVER_IP + API.DELIVER_LIST_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtil.getInstance(mActivity).showToast("网络异常,请稍后重试");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						LogUtil.d("test", response);
						try {
							AddressResponseVo responseVo = (AddressResponseVo) JsonUtil
									.jsonToBean(response,AddressResponseVo.class);
							// The list is replaced only when the code is 200 and the success flag
							// holds; any other reply leaves the shown rows as they were.
							if(responseVo.code == 200 && responseVo.isSuccess()){
								list.clear();
								list.addAll(responseVo.getDeliver());
								initData();
							}
							// Code 1001 is treated as an expired login: the session is cleared,
							// this screen closes, and sign-in opens with this class's name under
							// "returnActivity".
							if(responseVo.code == 1001){
								Constant.logout(mActivity);
								finish();
								Intent intent = new Intent(AddressBookActivity.this,SignInActivity.class);
								intent.putExtra("returnActivity", AddressBookActivity.class.getName());
								startActivity(intent);
								ToastUtil.getInstance(mActivity).showToast("登录已失效,请重新登录");
							}
						} catch (Exception e) {
							// Any exception from parsing or from the handling above ends here with
							// a toast, and the shown list is left unchanged.
							LogUtil.d("test", "address list parse error: " + e);
							ToastUtil.getInstance(mActivity).showToast("获取收货地址失败");
						}
					}
				});
	}
	
	private void delAddressListRequest(String id) {
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
		params.put("uid", Constant.getUserEntity(mActivity).id);
		params.put("deliver", list.get(delPosition).getId());
		setTitleMessage("");
		httpClient.post(API.SERVER_IP + API.DELIVER_DELETE_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtil.getInstance(mActivity).showToast("网络异常,请稍后重试");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						try {
							boolean status = (Boolean)JsonUtil.getJsonValue(response, "success");
							if(status){
								// On success the row is removed locally instead of refetching, so
								// delPosition must still point at the row that was confirmed.
								list.remove(delPosition);
								addressBookListViewAdapter.setList(list);
								addressBookListViewAdapter.notifyDataSetChanged();
								initData();
							}
						} catch (Exception e) {
							LogUtil.d("test", "address delete parse error: " + e);
							ToastUtil.getInstance(mActivity).showToast("删除结果未知,正在刷新列表");
							// When the reply can't be read, the outcome is unknown, so the whole
							// list is fetched again to show the server's current state.
							addressListRequest();
						}
					}
				});
	}
	
	
	/**
	 * Pushes the list to the adapter, then shows the empty view with its add prompt when there are
	 * no addresses and hides it otherwise.
	 */
	private void initData(){
		addressBookListViewAdapter.setList(list);
		addressBookListViewAdapter.notifyDataSetChanged();
		if(list.size() > 0){
			empty_view.setVisibility(View.GONE);
		}else{
			empty_view.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every return to this screen, which is how addresses added or edited in the
		// child screens appear here.
		addressListRequest();
	}

	@Override
	public void onMorePopupClick(View view) {
		// The popup and its listeners are built on the first tap only and reused afterwards.
		if(morePopupWindow == null){
			View content_view = getLayoutInflater().inflate(R.layout.more_dialog_popup, null, false);
			morePopupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			morePopupWindow.setContentView(content_view);
			ListView listView = (ListView)content_view.findViewById(R.id.menu_more_listview);
			// Labels come from a string array resource, and taps are matched by position: 0 opens
			// the slide menu screen, clearing activities above it, and 1 opens the add screen.
			menuMoreListViewAdapter.setMore(getResources().getStringArray(R.array.address_list_more_menu_array));
			listView.setAdapter(menuMoreListViewAdapter);
			// 设置弹出框可以获取焦点
			morePopupWindow.setFocusable(true);
			morePopupWindow.setTouchable(true);
			// A background drawable is set so that outside taps and the back key can dismiss the
			// popup.
			morePopupWindow.setOutsideTouchable(true);
			ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
			morePopupWindow.setBackgroundDrawable(drawable);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					if(pos == 0){
						Intent intent = new Intent(mContext,SlideMenuActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					if(pos == 1){
						Intent intent = new Intent(mContext,AddressBookAddActivity.class);
						startActivity(intent);
					}
				}
			});
			
			// Touches or clicks on the content view itself dismiss the popup.
			content_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					morePopupWindow.dismiss();
					return false;
				}
			});
			content_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					morePopupWindow.dismiss();
				}
			});
		}
		// The same button toggles the popup: a tap while it shows closes it, otherwise it opens 15
		// px below the tapped view.
		if (morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		} else {
			morePopupWindow.showAsDropDown(view, 0, 15);
		}
		
	}

	@Override
	public void OnNSubmitClick() {
		// Confirm callback from the dialog; it acts on the row saved in delPosition when the
		// delete action was tapped.
		delAddressListRequest(list.get(delPosition).getId());
	}

}
