/*
 * Shows the signed-in user's received-bonus record screen: a header with the user's name, avatar
 * and three totals, and a list of log entries. onCreate creates the HTTP client, binds the views
 * and the adapter, and fills the name and avatar from the stored user. sendInitRequest sends the
 * log-list request and the totals request one after the other without waiting between them. Each
 * response handler writes to its own shared field, boundsLogsVos for the list and
 * myBonusResponseVo for the totals, and refreshes only the views that field feeds.
 */
package com.android.fm.lock.activity.bonus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.UploadApproveActivity;
import com.android.fm.lock.adapter.MyGetBonusLogsListAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.BoundsLogsVo;
import com.android.fm.lock.vo.SendRecordeResponse;
import com.android.fm.lock.vo.UserVo;
import com.android.fm.lock.widgets.CircleImageView;
import com.android.fm.lock.widgets.NDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Also implements NDialog's listener, so a dialog submit opens UploadApproveActivity.
 */
public class BonusGetRecordActivity extends NewBaseActivity implements NDialog.NCustomDialogListener{

	// get bonus num
	TextView txt_get_bonus_num_detail;
	// send bonus num detail
	TextView txt_send_bonus_num_detail;
	// get bonus name
	TextView txt_get_bonus_name;
	// get bonus integral total
	TextView txt_get_bonus_integral;
	// list view send bonus
	ListView list_send_bonus_people;
	// user logo_circleview
	CircleImageView logo_circleview;
	// popu
	protected PopupWindow morePopupWindow;
	NDialog approvalDialog;
	// connection
	AsyncHttpClient client;

	// 获取到的红包列表
	List<SendRecordeResponse.SendRecordeResponseVo> detailResponseVos = new ArrayList<SendRecordeResponse.SendRecordeResponseVo>();
	// 红包记录列表
	List<BoundsLogsVo> boundsLogsVos = new ArrayList<BoundsLogsVo>();
	// bonus totals
	MyBonusResponseVo myBonusResponseVo;
	/**
	 * Bound in initViews to boundsLogsVos and to list_send_bonus_people.
	 */
	MyGetBonusLogsListAdapter bonusLogsListAdapter;
	// store bonus id
	String bonus_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus_record);
		connectionManager = ConnectionManager.getInstance(this);
		client = new AsyncHttpClient();
		initBarViews();
		// initViews must run before initData, because initData writes into the TextView and
		// CircleImageView fields that initViews looks up.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("我的领取记录");
		logo_circleview = (CircleImageView) findViewById(R.id.logo_circleview);
		txt_get_bonus_integral = (TextView) findViewById(R.id.txt_get_bonus_integral);
		txt_get_bonus_name = (TextView) findViewById(R.id.txt_get_bonus_name);
		txt_get_bonus_num_detail = (TextView) findViewById(R.id.txt_get_bonus_num_detail);
		txt_send_bonus_num_detail = (TextView) findViewById(R.id.txt_send_bonus_num_detail);
		list_send_bonus_people = (ListView) findViewById(R.id.list_send_bonus_people);
		// The adapter is given the same boundsLogsVos list object that the log request later
		// refills in place.
		bonusLogsListAdapter = new MyGetBonusLogsListAdapter(mActivity);
		bonusLogsListAdapter.setList(boundsLogsVos);
		list_send_bonus_people.setAdapter(bonusLogsListAdapter);
	}

	/** 初始化数据 */
	private void initData() {
		// 初始化数据
		UserVo userVo = Constant.getUserEntity(mActivity);
		// A null or empty nickname falls back to the username as formatted by Utils.getPhone.
		if (userVo.nickname != null && !userVo.nickname.equals("")) {
			txt_get_bonus_name.setText(userVo.nickname);
		} else {
			txt_get_bonus_name.setText(Utils.getPhone(userVo.username));
		}
		/** 加载logo */
		ImageLoader.getInstance().displayImage(userVo.headimage,
				logo_circleview, Utils.getNormalDisplayImageOptions());
	}

	/**
	 * 初始化红包数据
	 */
	private void initBonusData() {
		// A missing data object leaves all three header views unchanged, and only gettotal has a
		// fallback to "0" here.
		if (myBonusResponseVo.data != null) {
			String gettotal = "0";
			if (myBonusResponseVo.data.gettotal != null) {
				gettotal = myBonusResponseVo.data.gettotal;
			}
			// Html.fromHtml renders the amount doubly enlarged between small labels: for gettotal
			// "120" the line reads 获得 120 积分, with 120 in big type.
			txt_get_bonus_integral.setText(Html
					.fromHtml("<small><font>获得 </font></small><big><big><font>"
							+ gettotal
							+ "</font></big></big><small><font> 积分</font></small>"));
			// The received and sent counts use the same markup, followed by the unit 个.
			txt_get_bonus_num_detail
					.setText(Html
							.fromHtml("<small><font></font></small><big><big><font>"
									+ myBonusResponseVo.data.get_number
									+ "</font></big></big><small><font>个</font></small>"));
			txt_send_bonus_num_detail
					.setText(Html
							.fromHtml("<small><font></font></small><big><big><font>"
									+ myBonusResponseVo.data.put_number
									+ "</font></big></big><small><font>个</font></small>"));
		}
	}

	public void sendBonusClick(View view) {
		Intent intent = new Intent(mActivity, BonusSendActivity.class);
		startActivity(intent);
	}

	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		// The dialog shown here is hidden by whichever of the two responses, success or failure,
		// comes back first.
		showProgressDialog(true);
		// Read from the launching intent; it is null if the extra was not set.
		bonus_id = getIntent().getStringExtra("bonus_id");
		/** 获取红包列表显示记录 */
		getBounsLogsRequest(bonus_id);
		/** 获取红包状态 */
		getMyBounsRequest();
	}

	/**
	 * 获取红包列表信息
	 * 
	 * @param bonus_id
	 *            红包id
	 */
	private void getBounsLogsRequest(String bonus_id) {
		// 添加参数
		RequestParams params = new RequestParams();
		// Both requests identify the caller by the stored user id and the saved token.
		params.put("uid", Constant.getUserEntity(mActivity).id);
		params.put("token", ProfileUtil.getTokenData(mActivity).token_code);
		// Page size is 5, and no page number is sent.
		params.put("pagesize", 5);
		client.post(mContext, API.BONUS_SERVER_IP + "api/bonus/log/list",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String str) {
						showProgressDialog(false);
						LogUtil.e("test", "get logs bounds=" + str.toString());
						BonusActivity.BonusLogsResponse bonusLogsResponse = (BonusActivity.BonusLogsResponse) JsonUtil
								.jsonToBean(str, BonusActivity.BonusLogsResponse.class);
						// On success the list is cleared and refilled in place rather than
						// replaced, so the adapter keeps the same object, and notifyDataSetChanged
						// then redraws the ListView. A response with success false leaves the old
						// entries showing.
						if (bonusLogsResponse.success) {
							boundsLogsVos.clear();
							boundsLogsVos.addAll(bonusLogsResponse.data);
							bonusLogsListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						showProgressDialog(false);
					}
				});
	}

	/** 获取红包总数 */
	private void getMyBounsRequest() {
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(mActivity).id);
		params.put("token", ProfileUtil.getTokenData(mActivity).token_code);
		client.post(mContext, API.BONUS_SERVER_IP + "api/bonus/log/total",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String str) {
						showProgressDialog(false);
						LogUtil.e("test", "get my bounds=" + str.toString());
						// The parsed response is stored in the field because initBonusData reads
						// it from there. When success is false, the server message is shown as a
						// toast instead.
						myBonusResponseVo = (MyBonusResponseVo) JsonUtil.jsonToBean(str,
								MyBonusResponseVo.class);
						if (myBonusResponseVo.success) {
							initBonusData();
						} else {
							ToastUtil.getInstance(mActivity).showToast(
									myBonusResponseVo.message);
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
	 * Target type for the totals JSON. gettotal, get_number and put_number feed the three header
	 * views.
	 */
	public class MyBonusResponseVo {
		public boolean success;
		public MyBonusVo data;
		public String message;

		public class MyBonusVo {
			public String gettotal = "0";
			public String puttotal = "0";
			public String get_number = "0";
			public String put_number = "0";
		}

	}

	/**
	 * Called from NDialog's submit button; opens the approval upload screen.
	 */
	@Override
	public void OnNSubmitClick() {
		Intent approveIntent = new Intent(mContext, UploadApproveActivity.class);
		startActivity(approveIntent);
	}
}
