/*
 * Shows one bonus: its totals, owner, status badge, the signed-in user's claimed amount, and a
 * paged list of claim logs that starts with the best and worst lucky entries. The bonus either
 * arrives as a serialized object in the intent or is fetched by id from the detail endpoint. When
 * the "auto" extra is set, it is claimed first. Each successful detail response stores the bonus
 * in bonusResponseVo, asks for the user's own record when logged in, and asks for the lucky
 * entries. The lucky response seeds boundsLogsVos and only then requests a log page, so lucky rows
 * come first and matchLucky drops their duplicates from each page. Scrolling to the bottom loads
 * further pages through MyTask, guarded by isLoading and page.
 */
package com.android.fm.lock.activity.bonus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.trinea.android.common.view.BorderScrollView;
import cn.trinea.android.common.view.BorderScrollView.OnBorderListener;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.ImagePreviewActivity;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.account.AccountBonusCenterActivity;
import com.android.fm.lock.activity.bonus.BonusActivity.BonusDetailResponse;
import com.android.fm.lock.activity.bonus.BonusActivity.BonusLogsResponse;
import com.android.fm.lock.adapter.AdvImgGridViewAdapter;
import com.android.fm.lock.adapter.BonusLogsListAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.model.ShareVo;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.FileUtils;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.Rsa;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.BonusLuckyVo;
import com.android.fm.lock.vo.BonusResponseVo;
import com.android.fm.lock.vo.BoundsLogsVo;
import com.android.fm.lock.vo.GetBonusResponse;
import com.android.fm.lock.widgets.CircleImageView;
import com.android.fm.lock.widgets.MyListView;
import com.android.fm.lock.widgets.NDialogBonusMessage;
import com.loopj.android.http.HttpGet;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class BonusDetailsActivity extends NewBaseActivity implements
		BonusLogsListAdapter.MessageCallback, NDialogBonusMessage.SendBonusMsgCallback {
	MyListView received_log_listview, ad_gridview;
	BonusLogsListAdapter bonusLogsListAdapter;
	AdvImgGridViewAdapter advImgGridViewAdapter;
	TextView txt_bonus_result, txt_bonus_record;
	TextView txt_bonus_merchant_name, txt_bonus_merchant_ad,
			txt_bonus_merchant_integral, txt_bonus_situation, txt_bonus_number;
	CircleImageView logo_circleview;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Intent intent;
	BonusResponseVo bonusResponseVo;
	BorderScrollView scroll_view;
	/**
	 * Rows the log adapter shows: the lucky entries first, then each loaded page appended after
	 * matchLucky; it is emptied after a successful comment before the chain reloads.
	 */
	List<BoundsLogsVo> boundsLogsVos = new ArrayList<BoundsLogsVo>();
	/**
	 * page is the last page requested: onBottom increments it before loading, MyTask steps it back
	 * when a later page fails, and a successful comment resets it to 1.
	 */
	int page = 1, pageSize = 10;
	/**
	 * onBottom starts a load only while this is false and then sets it; MyTask and both log
	 * request handlers reset it, success or failure.
	 */
	boolean isLoading = false;
	/**
	 * Set only by getDetailRequest(String); the no-argument variant parses into a local instead.
	 */
	BonusDetailResponse detailResponse;
	MyTask myTask;
	FileUtils fileUtils;
	String id;
	ImageView bonus_status_imageview;
	/**
	 * List position from the "position" extra, -1 when absent; it is handed back to BonusActivity
	 * on back or on the bar icon.
	 */
	int clickPosition = 0;
	View progressbar_view;
	PopupWindow messagePopupWindow;
	/**
	 * From the "auto" extra; when true, initViews sends the claim and sendInitRequest skips its
	 * own id-based detail load, because the claim callback loads the detail.
	 */
	boolean autoReceive = false;
	/**
	 * Keeps initData from opening the ad preview again when it reruns after each detail response.
	 */
	boolean adPreviewShown = false;
	/**
	 * Holds the k value built for the latest claim request.
	 */
	String encryptedKey;
	Button btn_share;
	NDialogBonusMessage dialogBonusMessage;
	/**
	 * Because dispatchMessage is overridden, every message lands here: what 0 shows the progress
	 * bar and any other value hides it. MyTask sends 0 ten milliseconds after it starts and 1 a
	 * second after it finishes.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (msg.what == 0) {
				progressbar_view.setVisibility(View.VISIBLE);
			} else {
				progressbar_view.setVisibility(View.GONE);
			}
		};
	};

	/**
	 * Any message opens the message dialog, but only while the bonus has no comment. Messages are
	 * posted one second after a claimed record for a bonus without ads, and after onNewIntent.
	 */
	@SuppressLint("HandlerLeak")
	Handler showSendMsgHanlder = new Handler() {
		public void handleMessage(Message msg) {
			if (bonusResponseVo.comment == null) {
				showBonusMessageDialog();
			}
		}
	};

	EditText content_edittext;
	/**
	 * Best and worst entries from the lucky endpoint, flagged isBestLucky or isBadLucky;
	 * matchLucky compares page rows against their ids, and a successful comment clears it before
	 * the reload.
	 */
	List<BoundsLogsVo> listLucky = new ArrayList<BoundsLogsVo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus_details);
		connectionManager = ConnectionManager.getInstance(this);
		// Null when the activity is started with only an id; sendInitRequest then loads the detail
		// by that id instead.
		bonusResponseVo = (BonusResponseVo) getIntent().getSerializableExtra(
				"data");
		clickPosition = getIntent().getIntExtra("position", -1);
		fileUtils = new FileUtils(mContext);
		// Bar views come first because initViews sets the title on title_textview, which
		// initBarViews looks up.
		initBarViews();
		initViews();
		// Draws the screen right away only when the bonus came in the intent; otherwise the detail
		// response calls initData later.
		initData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		intent = getIntent();
		id = intent.getStringExtra("id");
		autoReceive = intent.getBooleanExtra("auto",false);
		title_textview.setText("红包详情");	
		// Only starts the claim; its response calls getDetailRequest(id), which draws the screen.
		if(autoReceive){
			getReceiveBonusRequest(id);
		}
		
		
		received_log_listview = (MyListView) findViewById(R.id.received_log_listview);
		received_log_listview.setFocusable(false);
		bonusLogsListAdapter = new BonusLogsListAdapter(mActivity);
		bonusLogsListAdapter.setMessageCallback(this);
		bonusLogsListAdapter.setList(boundsLogsVos);
		received_log_listview.setAdapter(bonusLogsListAdapter);
		scroll_view = (BorderScrollView) findViewById(R.id.scroll_view);
		scroll_view.setOnBorderListener(new OnBorderListener() {
			@Override
			public void onTop() {
			}

			// page goes up before the request, so the first bottom event after the lucky chain
			// loaded page 1 asks for page 2, e.g. "...&page=2&pagesize=10".
			@Override
			public void onBottom() {
				if (!isLoading) {
					LogUtil.e("test", "load more......" + page);
					myTask = new MyTask();
					isLoading = true;
					long startTime = System.currentTimeMillis();
					page++;
					myTask.execute(API.BONUS_SERVER_IP + "api/bonus/log/list"
							+ "?bonus_id=" + bonusResponseVo.getId() + "&page="
							+ page + "&pagesize=" + pageSize);
					// Measures only the execute call, which returns once the task is queued; the
					// download runs on the background thread.
					long endTime = System.currentTimeMillis();
					LogUtil.d("test", "spend time:" + (endTime - startTime));
				}
			}
		});

		txt_bonus_result = (TextView) findViewById(R.id.txt_bonus_result);
		progressbar_view = findViewById(R.id.progressbar_view);
		btn_share = (Button) findViewById(R.id.btn_share);
		txt_bonus_record = (TextView) findViewById(R.id.txt_bonus_record);
		txt_bonus_merchant_name = (TextView) findViewById(R.id.txt_bonus_merchant_name);
		txt_bonus_merchant_ad = (TextView) findViewById(R.id.txt_bonus_merchant_ad);
		txt_bonus_merchant_integral = (TextView) findViewById(R.id.txt_bonus_merchant_integral);
		txt_bonus_situation = (TextView) findViewById(R.id.txt_bonus_situation);
		txt_bonus_number = (TextView) findViewById(R.id.txt_bonus_number);
		logo_circleview = (CircleImageView) findViewById(R.id.logo_circleview);
		bonus_status_imageview = (ImageView) findViewById(R.id.bonus_status_imageview);
	}

	/**
	 * Builds a new dialog on each call; its send action comes back through sendMsgClick(String).
	 */
	private void showBonusMessageDialog(){
		dialogBonusMessage = NDialogBonusMessage.createDialog(mContext);
		dialogBonusMessage.setSendBonusMsgCallback(this);
		dialogBonusMessage.initViews();
		dialogBonusMessage.show();
	}
	/**
	 * An intent object is refreshed by its own id without a progress dialog; a bare id is loaded
	 * with one, unless autoReceive left that load to the claim callback.
	 */
	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		if (bonusResponseVo != null) {
			getDetailRequest();
		} else if (id != null && !autoReceive) {
			getDetailRequest(id);
		}
	}

	/**
	 * A logged-out user gets a toast and the sign-in screen, with the bonus center class name
	 * passed as returnActivity.
	 */
	public void myBonusLogsClick(View view) {
		if (Constant.isLogin(mActivity)) {
			Intent intent = new Intent(mActivity,
					AccountBonusCenterActivity.class);
			startActivity(intent);
		} else {
			ToastUtil.getInstance(mActivity).showToast("请先登录...");
			Intent intent = new Intent(mActivity, SignInActivity.class);
			intent.putExtra("returnActivity", AccountBonusCenterActivity.class.getName());
			startActivity(intent);
		}

	}

	public void initData() {
		// The preview activity for the first ad opens on the first call that has the bonus;
		// initData runs again after each detail response, which only refreshes the screen.
		if (bonusResponseVo != null) {
			if (bonusResponseVo.ad.size() > 0 && !adPreviewShown) {
				adPreviewShown = true;
				Intent intent = new Intent(mContext, ImagePreviewActivity.class);
				intent.putExtra("url", bonusResponseVo.ad.get(0).url);
				Bundle bundleObject = new Bundle();
				bundleObject.putSerializable("imgs",
						(Serializable) bonusResponseVo.ad);
				intent.putExtras(bundleObject);
				startActivity(intent);
				enterBootomAnimation();
			}
			if (bonusResponseVo.cat_id == 1) {
				txt_bonus_record.setVisibility(View.GONE);
			} else {
				txt_bonus_record.setVisibility(View.GONE);
			}

			// A null receive_qty is drawn as 0 claimed. cat_id 1 shows points with the remainder
			// cast to int, so 12.7 shows as 12; other categories print the float as is, e.g. 12.5.
			if (bonusResponseVo.getReceive_qty() != null) {
				float total = bonusResponseVo.getRemain();
				if (bonusResponseVo.cat_id == 1) {
					txt_bonus_situation.setText("已领取"
							+ bonusResponseVo.getReceive_qty() + "/"
							+ bonusResponseVo.getQty() + " ,  剩余" + (int) total + " 积分");
				} else {
					txt_bonus_situation.setText("已领取"
							+ bonusResponseVo.getReceive_qty() + "/"
							+ bonusResponseVo.getQty() + " ,  剩余" + total + " 现金");
				}

			} else {
				float total = bonusResponseVo.getRemain();
				if (bonusResponseVo.cat_id == 1) {
					txt_bonus_situation.setText("已领取 0" + "/"
							+ bonusResponseVo.getQty() + " ,  剩余" + (int) total
							+ " 积分");
				} else {
					txt_bonus_situation.setText("已领取 0" + "/"
							+ bonusResponseVo.getQty() + " ,  剩余" + total + " 现金");

				}
			}
			// getTotal is the whole amount, while getQty is the number of shares shown as "共N个".
			float qty_total = bonusResponseVo.getTotal();
			txt_bonus_number.setText("共" + bonusResponseVo.getQty() + "个");
			if (bonusResponseVo.cat_id == 1) {
				txt_bonus_merchant_integral.setText(Html.fromHtml("共"
						+ "<font color='#ffea01'>" + (int) qty_total
						+ "</font>积分"));
			} else {
				txt_bonus_merchant_integral.setText(Html.fromHtml("共"
						+ "<font color='#ffea01'>" + qty_total + "</font>现金"));
			}

			txt_bonus_merchant_name.setText(bonusResponseVo.nickname);
			txt_bonus_merchant_ad.setText(bonusResponseVo.notes);
			imageLoader.displayImage(bonusResponseVo.headimage,
					logo_circleview, Utils.getNormalDisplayImageOptions());

			// Status "-2" and "-1" each show their own badge image; any other status hides the
			// badge.
			if (bonusResponseVo.status.equals("-2")) {
				bonus_status_imageview.setVisibility(View.VISIBLE);
				bonus_status_imageview.setImageResource(R.drawable.icon_bonus_ylw);
			} else if (bonusResponseVo.status.equals("-1")) {
				bonus_status_imageview.setVisibility(View.VISIBLE);
				bonus_status_imageview.setImageResource(R.drawable.icon_bonus_ygq);
			} else {
				bonus_status_imageview.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Used for the id path. It shows the progress dialog, and a response that is unparsable or
	 * unsuccessful closes the activity after a toast.
	 */
	private void getDetailRequest(String id) {
		showProgressDialog(true);
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(this).token_code);
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("id", id);
		httpClient.post(mContext, API.BONUS_SERVER_IP + "api/bonus/detail",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						showProgressDialog(false);
						LogUtil.e("test", "get Detail=" + response.toString());
						detailResponse = (BonusDetailResponse) JsonUtil
								.jsonToBean(response, BonusDetailResponse.class);
						if (detailResponse == null || !detailResponse.success) {
							ToastUtil.getInstance(mActivity).showToast(
									"抱歉，此红包不存在！");
							finish();
						} else {
							bonusResponseVo = detailResponse.data;

							// The user's own record needs a login; the lucky request is always
							// sent, and it in turn loads the first log page.
							if (Constant.isLogin(mActivity)) {
								getMyReceiveRecordRequest();
							}
							getBounsLuckyRequest(bonusResponseVo.getId());
							initData();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable throwable) {
						showProgressDialog(false);
					}
				});
	}

	/**
	 * Refreshes the bonus passed in the intent by its id. Failures are ignored and no progress
	 * dialog is shown; after drawing, the page scrolls back to the top.
	 */
	private void getDetailRequest() {
		RequestParams params = new RequestParams();
		params.put("tk", ProfileUtil.getTokenData(this).token_code);
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("id", bonusResponseVo.getId());
		httpClient.post(mContext, API.BONUS_SERVER_IP + "api/bonus/detail",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						LogUtil.e("test", "get Detail=" + response.toString());

						BonusDetailResponse detailResponse = (BonusDetailResponse) JsonUtil
								.jsonToBean(response, BonusDetailResponse.class);
						if (detailResponse.success) {
							bonusResponseVo = detailResponse.data;
							if (Constant.isLogin(mActivity)) {
								getMyReceiveRecordRequest();
							}
							getBounsLuckyRequest(bonusResponseVo.getId());
							initData();
							scroll_view.smoothScrollTo(0, 0);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable throwable) {
					}
				});
	}

	/**
	 * Uses bonusResponseVo's id when present, else the intent id.
	 */
	private void getMyReceiveRecordRequest() {
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("bonus_id", bonusResponseVo != null ? bonusResponseVo
				.getId() : id);
		httpClient.post(mContext, API.BONUS_SERVER_IP + "api/bonus/log/bonus",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						LogUtil.e("test",
								"get my received record=" + response.toString());

						MyReceivedRecordResponseVo detailResponse = (MyReceivedRecordResponseVo) JsonUtil
								.jsonToBean(response,
										MyReceivedRecordResponseVo.class);
						if (detailResponse.success) {
							// A non-null amount is drawn in large yellow text with the unit picked
							// by cat_id; a null amount hides the result line.
							if (detailResponse.data.amount != null) {
								if (bonusResponseVo.cat_id == 1) {
									txt_bonus_result.setText(Html
											.fromHtml("<font color='#ffffff' >已领取 </font><font color='#f2df0c'><big><big>"
													+ detailResponse.data.amount
													+ "</big></big></font> <font color='#ffffff' >积分</font>"));
								} else {
									txt_bonus_result.setText(Html
											.fromHtml("<font color='#ffffff' >已领取 </font><font color='#f2df0c'><big><big>"
													+ detailResponse.data.amount
													+ "</big></big></font><font color='#ffffff' > 现金</font>"));
								}
								// When the bonus has no ads, the message dialog is offered one
								// second later through showSendMsgHanlder.
								if(bonusResponseVo != null && bonusResponseVo.ad.size() == 0){
									Message message = new Message();
									showSendMsgHanlder.sendMessageDelayed(message, 1000);
								}
								
							} else {
								txt_bonus_result.setVisibility(View.GONE);
							}
						}
						scroll_view.smoothScrollTo(0, 0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable throwable) {
					}
				});
	}

	/**
	 * shareVo and shareClick come from the base activity. The link is the share path plus the
	 * bonus id, and the image is a fixed file under the storage directory. Without a bonus the
	 * click only creates an empty ShareVo.
	 */
	public void shareBonusClick(View v) {
		shareVo = new ShareVo();
		if (bonusResponseVo != null) {
			String url = API.BONUS_SERVER_IP + "bonus/share/id/"
					+ bonusResponseVo.getId();
			shareVo.setSite("滑客");
			LogUtil.e("test",
					"share path:" + fileUtils.getStorageDirectory()
							+ "/share_bonus_right1.jpg");
			shareVo.setImagePath(fileUtils.getStorageDirectory()
					+ "/share_bonus_right1.jpg");
			shareVo.setSiteUrl(url);
			shareVo.setUrl(url);
			shareVo.setText(String.format(
					getResources().getString(R.string.share_bonus_content),
					bonusResponseVo.nickname));
			shareVo.setTitle(getResources().getString(R.string.share_bonus_title));
			shareVo.setTitleUrl(url);
			shareClick(v);
		}
	}

	/**
	 * Passes the current bonus object, which may be null, under the "data" extra.
	 */
	public void queryReceiveLogsClick(View v) {
		Intent intent = new Intent(mContext, BonusReceiveLogsActivity.class);
		intent.putExtra("data", bonusResponseVo);
		mContext.startActivity(intent);
	}

	/**
	 * Posts for the page number held in page at call time; in this class it is called only from
	 * the lucky callback, after the lucky rows are in place.
	 */
	private void getBounsLogsRequest(String bonus_id) {
		RequestParams params = new RequestParams();
		params.put("bonus_id", bonus_id);
		params.put("page", page);
		params.put("pagesize", pageSize);
		httpClient.post(mContext, API.BONUS_SERVER_IP + "api/bonus/log/list",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						showProgressDialog(false);
						isLoading = false;
						LogUtil.e("test",
								"get logs bounds=" + response.toString());

						BonusLogsResponse logsResponse = (BonusLogsResponse) JsonUtil
								.jsonToBean(response, BonusLogsResponse.class);
						if (logsResponse.success) {
							List<BoundsLogsVo> temp = logsResponse.data;
							if (page > 1 && temp.size() == 0) {
								ToastUtil.getInstance(mActivity).showToast(
										"数据加载完毕了...");
							}
							// Page count is allcount / pageSize, rounded up. For example, allcount
							// 25 with pageSize 10 gives 3 pages, so page 2 keeps pull-up on and
							// page 3 turns it off. allcount 20 gives 2 pages, so page 2 turns it
							// off.
							if (logsResponse.allcount % pageSize != 0) {
								if ((logsResponse.allcount / pageSize + 1) > page) {
									scroll_view.canPullUp = true;
								} else {
									scroll_view.canPullUp = false;
								}
							} else {
								if ((logsResponse.allcount / pageSize) > page) {
									scroll_view.canPullUp = true;
								} else {
									scroll_view.canPullUp = false;
								}

							}
							LogUtil.e("test", "temp before:" + temp.size());
							// Duplicates of the lucky rows are removed before the page is appended
							// after them.
							matchLucky(temp);
							boundsLogsVos.addAll(temp);
							bonusLogsListAdapter.setList(boundsLogsVos);
							bonusLogsListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable throwable) {
						isLoading = false;
						showProgressDialog(false);
					}
				});
	}

	/**
	 * Max and min entries are flagged and added to listLucky, and the whole of listLucky is
	 * appended to boundsLogsVos. The log page is then requested even when the response reports no
	 * success. Any exception in this handler shows a toast and skips the log request.
	 */
	private void getBounsLuckyRequest(String bonus_id) {
		RequestParams params = new RequestParams();
		params.put("bonus_id", bonus_id);
		httpClient.post(mContext, API.BONUS_SERVER_IP + "api/bonus/lucky",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						LogUtil.e("test",
								"get lucky bounds=" + response.toString());
						try {
							BonusLuckyVo bonusLuckyVo = (BonusLuckyVo) JsonUtil
									.jsonToBean(response, BonusLuckyVo.class);

							if (bonusLuckyVo.success) {
								if (bonusLuckyVo.data != null) {
									if (bonusLuckyVo.data.max_bonus != null) {
										bonusLuckyVo.data.max_bonus.isBestLucky = true;
										listLucky.add(bonusLuckyVo.data.max_bonus);
									}

									if (bonusLuckyVo.data.min_bonus != null) {
										bonusLuckyVo.data.min_bonus.isBadLucky = true;
										listLucky.add(bonusLuckyVo.data.min_bonus);
									}

									boundsLogsVos.addAll(listLucky);
								}

							}
							getBounsLogsRequest(bonusResponseVo.getId());
						} catch (Exception e) {
							ToastUtil.getInstance(mActivity).showToast(
									"手气接口异常");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable throwable) {
					}
				});
	}

	/**
	 * Drops rows from a freshly loaded log page whose id matches a best or worst lucky entry,
	 * because those entries were already added to boundsLogsVos by getBounsLuckyRequest. Removing
	 * at index i shifts the next row into slot i, and the loop then moves on to i+1, so two
	 * matching rows in a row leave the second one in place. The second pass over the same list
	 * catches some of those. A row is removed once, even when the best and worst entries are
	 * the same record.
	 */
	private void matchLucky(List<BoundsLogsVo> list) {
		LogUtil.e("test", "手气查询....." + listLucky.size());

		// Runs only when at least one lucky entry exists; ids are compared after trimming both
		// sides.
		if (listLucky.size() > 0 && listLucky.get(0) != null) {
			for (int i = 0; i < list.size(); i++) {
				BoundsLogsVo temp = list.get(i);
				for (int j = 0; j < listLucky.size(); j++) {
					if (temp.id.trim().equals(listLucky.get(j).id.trim())) {
						LogUtil.e("test", "remove手气最佳....." + i);
						list.remove(i);
						break;
					}
				}
			}
		}

		if (listLucky.size() > 0 && listLucky.get(0) != null) {
			for (int i = 0; i < list.size(); i++) {
				BoundsLogsVo temp = list.get(i);
				for (int j = 0; j < listLucky.size(); j++) {
					if (temp.id.trim().equals(listLucky.get(j).id.trim())) {
						LogUtil.e("test", "remove手气最差....." + i);
						list.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * clear is true from the popup, where success also empties the edit text and dismisses the
	 * popup; the dialog path passes false. On success the list restarts from page 1 through the
	 * lucky request.
	 */
	private void sendCommentRequest(String comment, final boolean clear) {
		showProgressDialog(true);
		RequestParams params = new RequestParams();
		params.put("token", ProfileUtil.getTokenData(this).token_code);
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("comment_target", bonusResponseVo.getId());
		params.put("comment_content", comment);
		httpClient.post(mContext, API.BONUS_SERVER_IP
				+ "/api/bonus/comment/add", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						showProgressDialog(false);
						LogUtil.e("test", "send comment =" + response.toString());

						BaseResponseVo detailResponse = (BaseResponseVo) JsonUtil
								.jsonToBean(response, BaseResponseVo.class);
						if (detailResponse.success) {
							// The list is cleared and page goes back to 1, so the reload starts
							// from the first page.
							page = 1;
							boundsLogsVos.clear();
							if (clear) {
								content_edittext.setText("");
								messagePopupWindow.dismiss();
							}
							ToastUtil.getInstance(mActivity).showToast("留言成功");
							listLucky.clear();
							getBounsLuckyRequest(bonusResponseVo.getId());

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable throwable) {
						showProgressDialog(false);
					}
				});
	}

	/**
	 * The popup is built on first use and reused afterwards. Touching or clicking its content view
	 * dismisses it, and the send button refuses text that is empty after trimming, but sends the
	 * untrimmed text.
	 */
	private void showMessagePopupDialog(View v) {
		LogUtil.e("test", "show message dialog....");
		if (messagePopupWindow == null) {
			View content_view = getLayoutInflater().inflate(
					R.layout.popup_message_layout, null, false);
			messagePopupWindow = new PopupWindow(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			messagePopupWindow.setContentView(content_view);
			messagePopupWindow.setFocusable(true);
			messagePopupWindow.setTouchable(true);
			messagePopupWindow.setOutsideTouchable(true);
			ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
			messagePopupWindow.setBackgroundDrawable(drawable);
			messagePopupWindow.setAnimationStyle(R.style.Dialog_Anim_Bottom);
			messagePopupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			content_edittext = (EditText) content_view
					.findViewById(R.id.content_edittext);
			Button sendBtn = (Button) content_view
					.findViewById(R.id.send_msg_btn);
			content_view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					messagePopupWindow.dismiss();
					return false;
				}
			});

			sendBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (content_edittext.getText().toString().trim()
							.equals("")) {
						ToastUtil.getInstance(mActivity).showToast("留言内容不能为空");
					} else {
						sendCommentRequest(content_edittext.getText().toString(), true);
					}
				}
			});

			content_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					messagePopupWindow.dismiss();
				}
			});
		}
		messagePopupWindow.showAtLocation(v, Gravity.BOTTOM, 10, 0);
	}

	/**
	 * Loads further log pages with a plain HTTP GET off the main thread. It returns the body
	 * decoded as UTF-8, like the other replies, or null on a non-200 status or an exception.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// what 0 shows the progress bar through the handler ten milliseconds later.
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessageDelayed(msg, 10);

		}

		@Override
		protected String doInBackground(String... params) {
			String content = null;

			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet post = new HttpGet(params[0]);
				HttpResponse response = client.execute(post);
				LogUtil.e("test",
						"response  code:"
								+ response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					long total = entity.getContentLength();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int count = 0;
					int length = -1;
					while ((length = is.read(buf)) != -1) {
						baos.write(buf, 0, length);
						count += length;
						// Progress is bytes read over content length times 100, e.g. 512 of 2048
						// bytes gives 25.
						publishProgress((int) ((count / (float) total) * 100));
					}
					content = new String(baos.toByteArray(), "UTF-8");
				}
			} catch (Exception e) {
				LogUtil.e("test", e.getMessage());
			}
			return content;
		}

		@Override
		protected void onPostExecute(String response) {
			isLoading = false;
			LogUtil.e("test", "get logs bounds=" + response);

			// response is null when the request failed
			BonusLogsResponse logsResponse = response == null ? null
					: (BonusLogsResponse) JsonUtil.jsonToBean(response,
							BonusLogsResponse.class);
			// A failed or unsuccessful later page steps page back, so page 3 failing leaves 2 and
			// the next bottom event asks for 3 again.
			if (logsResponse != null && logsResponse.success) {
				List<BoundsLogsVo> temp = logsResponse.data;
				if (page > 1 && temp.size() == 0) {
					ToastUtil.getInstance(mActivity).showToast("数据加载完毕了...");
				}

				if (logsResponse.allcount % pageSize != 0) {
					if ((logsResponse.allcount / pageSize + 1) > page) {
						scroll_view.canPullUp = true;
					} else {
						scroll_view.canPullUp = false;
					}
				} else {
					if ((logsResponse.allcount / pageSize) > page) {
						scroll_view.canPullUp = true;
					} else {
						scroll_view.canPullUp = false;
					}

				}
				LogUtil.e("test", "temp before:" + temp.size());
				matchLucky(temp);
				boundsLogsVos.addAll(temp);
				bonusLogsListAdapter.setList(boundsLogsVos);
				bonusLogsListAdapter.notifyDataSetChanged();
			} else if (page > 1) {
				page--;
			}

			// Hides the progress bar one second after the task finishes, success or not.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessageDelayed(msg, 1000);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Shape JsonUtil fills from the comment reply; only success is read.
	 */
	public class BaseResponseVo {
		public boolean success;
		public String message;
	}

	/**
	 * Shape of the user's own record reply; amount is kept as text and inserted into the HTML
	 * unchanged.
	 */
	public class MyReceivedRecordResponseVo {
		public boolean success;
		public String message;
		public MyReceivedVo data;

		public class MyReceivedVo {
			public String amount;
		}
	}

	/**
	 * Adapter callback; the row and view are ignored and the message dialog opens.
	 */
	@Override
	public void sendMsgClick(View v, BoundsLogsVo vo) {
		showBonusMessageDialog();
	}

	/**
	 * Dialog callback; sends the comment with clear false, since there is no popup text to reset.
	 */
	@Override
	public void sendMsgClick(String content) {
		sendCommentRequest(content, false);
	}
	
	
	/**
	 * Reopens BonusActivity with the list position and, when known, the bonus cat_id as "mode",
	 * then finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Intent intent = new Intent(mContext, BonusActivity.class);
		intent.putExtra("position", clickPosition);
		if (bonusResponseVo != null) {
			intent.putExtra("mode", bonusResponseVo.cat_id);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * The bar icon repeats the back behavior; title_textview found here is the one initViews
	 * writes the title into.
	 */
	protected void initBarViews() {
		super.initBarViews();
		bar_view = findViewById(R.id.rl_title);
		if (bar_view != null) {
			iv_icon = ((Button) bar_view.findViewById(R.id.iv_icon));
			iv_icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, BonusActivity.class);
					intent.putExtra("position", clickPosition);
					if (bonusResponseVo != null) {
						intent.putExtra("mode", bonusResponseVo.cat_id);
					}
					startActivity(intent);
					finish();
				}
			});
			iv_more = ((Button) bar_view.findViewById(R.id.iv_more));
			title_textview = (TextView) bar_view.findViewById(R.id.title_textview);
		}
	}

	/**
	 * The new intent is not read; it only schedules the one-second message dialog check.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Message message=new Message();
		showSendMsgHanlder.sendMessageDelayed(message, 1000);
	}
	
	/**
	 * Claims the bonus. Both the k parameter and the time-based key are built from
	 * System.currentTimeMillis, encrypted with the RSA public key, then URL-encoded. The detail is
	 * loaded once the claim is answered, so it shows what was claimed.
	 */
	private void getReceiveBonusRequest(String bonus_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", ProfileUtil.getTokenData(this).token_code);
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("id", bonus_id);
		try {
			// timestamp-based key, RSA-encrypted and URL-encoded
			encryptedKey = System.currentTimeMillis() + "@huako";
			encryptedKey = Rsa.encryptByPublic(encryptedKey);
			encryptedKey = URLEncoder.encode(encryptedKey, "UTF-8");
			params.put("k", encryptedKey);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Once the claim response is parsed, the detail is loaded by id whatever its success flag
		// says; onError is empty, so a failed call loads no detail.
		StringCallback callback = new StringCallback() {
			@Override
			public void onError(Call arg0, Exception arg1) {
			}

			@Override
			public void onResponse(String response) {
				LogUtil.e("test", "open bonus =" + response.toString());

				GetBonusResponse responseVo = (GetBonusResponse) JsonUtil
						.jsonToBean(response, GetBonusResponse.class);
				boolean success = responseVo.success;
				getDetailRequest(bonus_id);

			}
		};

		OkHttpUtils
				.get()
				.url(API.BONUS_SERVER_IP + "api/bonus/receive")
				.params(params).build().execute(callback);

	}

}
