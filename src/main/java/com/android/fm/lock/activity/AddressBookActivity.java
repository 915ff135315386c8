/*
 * Shows the signed-in user's delivery addresses in a swipe-menu list, loads them with a POST
 * whenever sendInitRequest runs and on every restart, and lets each row be edited, deleted after a
 * confirm dialog or, when opened with the boolean extra "isSelect", picked and handed back to the
 * caller. Each request is tagged with a flag, 1 for the list and 2 for a delete, and
 * onResponseSuccess branches on that flag. The list field is the shared copy of the rows: the
 * adapter, the menu and tap handlers and the delete step all index into it by position.
 * delPosition carries the row chosen for deletion from the swipe menu, through the dialog's
 * confirm callback, to the delete response.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.fm.lock.R;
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

import java.util.ArrayList;
import java.util.List;

public class AddressBookActivity extends NewBaseActivity implements
		NDialog.NCustomDialogListener {
	SwipeMenuListView address_book_listview;
	AddressBookListViewAdapter addressBookListViewAdapter;
	/**
	 * Rows shown on screen. A successful list response refills it, and a confirmed delete removes
	 * one row. Positions reported by the list view index straight into it.
	 */
	List<AddressVo> list = new ArrayList<AddressVo>();
	TextView text1;
	/**
	 * Row picked for deletion from the swipe menu. It stays -1 until a delete button is pressed,
	 * and is then read by the confirm callback and by the delete response.
	 */
	int delPosition = -1;
	/**
	 * True when the caller asked to pick an address. In that mode a row tap returns the tapped
	 * address instead of doing nothing.
	 */
	boolean isSelect = false;

	NDialog nDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		connectionManager = ConnectionManager.getInstance(this);
		// Defaults to false, so a plain launch only lists and manages addresses.
		isSelect = getIntent().getBooleanExtra("isSelect", false);

		initBarViews();
		initViews();
	}

	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		// The first load shows the loading indicator, while the reload in onRestart passes false.
		addressListRequest(true);
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("收货地址管理");
		text1 = (TextView) findViewById(R.id.text1);
		empty_view = ((View) findViewById(R.id.empty_view));
		address_book_listview = (SwipeMenuListView) findViewById(R.id.address_listview);
		addressBookListViewAdapter = new AddressBookListViewAdapter(mActivity);
		address_book_listview.setAdapter(addressBookListViewAdapter);
		// Every row gets the same two swipe buttons. The order they are added fixes the index the
		// click listener receives: 0 for edit and 1 for delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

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
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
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

		address_book_listview
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
						switch (index) {
						case 0:
							Intent intent = new Intent(mContext,AddressBookEditActivity.class);
							// Passes the row's AddressVo as a Serializable extra, which the edit
							// screen reads back under the same key. onRestart reloads the list
							// when the user returns.
							intent.putExtra("address", list.get(position));
							startActivity(intent);
							break;
						case 1:
							// Saved so that OnNSubmitClick and the flag 2 response know which row
							// the dialog is about. Nothing is sent until the dialog's submit
							// callback fires.
							delPosition = position;
							// This activity is passed as the dialog's listener, so confirming the
							// dialog calls OnNSubmitClick below.
							nDialog = NDialog.createDialog(mContext,AddressBookActivity.this);
							nDialog.initViews();
							nDialog.setCustomTitle("是否删除该地址?");
							nDialog.show();
							break;
						}
						return false;
					}
				});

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
				// Outside select mode a tap does nothing. In select mode the tapped address goes
				// back under "data" with RESULT_OK, and this screen closes.
				if(isSelect){
					Intent data = new Intent();
					data.putExtra("data", list.get(position));
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		startTipAnimation();
	}

	/**
	 * Converts density-independent pixels to pixels for the current display, truncating any
	 * fraction. For example, 90 dp on a display with density 2.0 gives 180.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * Loads the address_bottom_enter animation and plays it once on text1. Its listener callbacks
	 * are all empty.
	 */
	private void startTipAnimation() {
		Animation AlphaIn = AnimationUtils.loadAnimation(mContext,
				R.anim.address_bottom_enter);
		AlphaIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		text1.startAnimation(AlphaIn);
	}

	/**
	 * 获取收货地址列表
	 * 
	 * @param showLoading
	 */
	private void addressListRequest(boolean showLoading) {
		// The list and delete requests both send the stored token as tk and the user id as uid.
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
		params.put("uid", Constant.getUserEntity(mActivity).id);
		setTitleMessage("");
		// Flag 1 routes the reply to the list branch of onResponseSuccess.
		requestByPost(params, "https://api.example/index.php?fm=" + API.DELIVER_LIST_URL,
				showLoading, 1);
	}

	private void delAddressListRequest(String id) {
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
		params.put("uid", Constant.getUserEntity(mActivity).id);
		// The id sent is read from the row at delPosition, so list must not have changed between
		// opening the dialog and confirming it.
		params.put("deliver", list.get(delPosition).getId());
		setTitleMessage("");
		// Flag 2 routes the reply to the delete branch, and the loading indicator is always shown.
		requestByPost(params, "https://api.example/index.php?fm=" + API.DELIVER_DELETE_URL,
				true, 2);
	}

	/**
	 * The adapter is handed the rows only when there are some. With none, only the empty view is
	 * made visible.
	 */
	private void initData() {
		if (list.size() > 0) {
			addressBookListViewAdapter.setList(list);
			addressBookListViewAdapter.notifyDataSetChanged();
			empty_view.setVisibility(View.GONE);
		} else {
			empty_view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResponseSuccess(String json, int flag) {
		super.onResponseSuccess(json, flag);
		if (flag == 1) {
			LogUtil.d("test", json);
			AddressResponseVo addressResponseVo;

			try {
				addressResponseVo = (AddressResponseVo) JsonUtil.jsonToBean(
						json, AddressResponseVo.class);
				// Rows are replaced only when the code is 200 and success is true. Any other code
				// leaves the current rows on screen.
				if (addressResponseVo.code == 200 && addressResponseVo.isSuccess() == true) {
					list.clear();
					list.addAll(addressResponseVo.getDeliver());
					initData();
				}
				// Code 1001 signs the user out, closes this screen and opens sign-in, passing this
				// class name as returnActivity.
				if (addressResponseVo.code == 1001) {
					Constant.logout(mActivity);
					finish();
					Intent intent = new Intent(this, SignInActivity.class);
					intent.putExtra("returnActivity", AddressBookActivity.class.getName());
					startActivity(intent);
					ToastUtil.getInstance(mActivity).showToast("登录已失效,请重新登录");
				}
			} catch (Exception e) {
				// A JSON parse failure or an exception thrown while reading the response ends up
				// here, and the old rows stay shown.
				LogUtil.d("test", "address list parse error: " + e);
				ToastUtil.getInstance(mActivity).showToast("获取收货地址失败");
			}
		}
		if (flag == 2) {
			try {
				// The cast throws if "success" is missing or not a boolean; the catch then says so
				// and reloads the list.
				boolean addressBookDel = (Boolean) JsonUtil.getJsonValue(json, "success");
				if (addressBookDel) {
					// Removes the row locally instead of reloading. For example, with three rows
					// and delPosition 1, the old rows 0 and 2 remain as positions 0 and 1.
					list.remove(delPosition);
					addressBookListViewAdapter.setList(list);
					addressBookListViewAdapter.notifyDataSetChanged();
					// Once the last row is gone, initData shows the empty view.
					initData();
				}
			} catch (Exception e) {
				LogUtil.d("test", "address delete parse error: " + e);
				ToastUtil.getInstance(mActivity).showToast("删除结果未知,正在刷新列表");
				// Reloads without a loading indicator so the shown rows match the server again.
				addressListRequest(false);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs on every return to this screen, for example after the add or edit screen finishes,
		// so their changes appear without a manual reload.
		addressListRequest(false);
	}

	@Override
	public void onMorePopupClick(View arg0) {
		// The popup and its listeners are built only on the first call. Later calls just toggle
		// whether it is showing.
		if (morePopupWindow == null) {
			View view = getLayoutInflater().inflate(
					R.layout.more_dialog_popup, null, false);
			morePopupWindow = new PopupWindow(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			morePopupWindow.setContentView(view);

			ListView listView = (ListView) view
					.findViewById(R.id.menu_more_listview);
			menuMoreListViewAdapter
					.setMore(getResources().getStringArray(R.array.address_list_more_menu_array));
			listView.setAdapter(menuMoreListViewAdapter);

			morePopupWindow.setFocusable(true);// 加上这个popupwindow中的ListView才可以接收点击事件
			morePopupWindow.setTouchable(true);// 设置popupwindow可点击
			morePopupWindow.setOutsideTouchable(true);// 设置popupwindow外部可点击
			ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			morePopupWindow.setBackgroundDrawable(colorDrawable);// 实例化一个ColorDrawable颜色为透明

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long arg3) {
					// Item 0 returns to SlideMenuActivity with FLAG_ACTIVITY_CLEAR_TOP, and item 1
					// opens the add screen.
					if (position == 0) {
						Intent intent = new Intent(mContext,SlideMenuActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					if (position == 1) {
						Intent intent = new Intent(mContext,AddressBookAddActivity.class);
						startActivity(intent);
					}
				}
			});

			// 添加pop窗口关闭事件
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// A touch on the popup's content dismisses it. Returning false leaves the
					// touch unconsumed.
					morePopupWindow.dismiss();
					return false;
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					morePopupWindow.dismiss();
				}
			});
		}
		// 判断是否显示状态
		if (morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		} else {
			morePopupWindow.showAsDropDown(arg0, 0, 15);// 注意要加在主线程中执行
		}
	}

	@Override
	public void OnNSubmitClick() {
		// Fires when the dialog is confirmed. delPosition was set when the delete button was
		// pressed.
		delAddressListRequest(list.get(delPosition).getId());
	}
}
