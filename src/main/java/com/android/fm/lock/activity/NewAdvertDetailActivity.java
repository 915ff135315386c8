/*
 * Shows one advertisement's details and lets a user earn points from it in three ways: a status
 * popup for the view and write tasks, a write task that asks the user to retype the ad word, and a
 * quiz. The ad id arrives in the "cacheVo" intent extra. The detail request (code 1) and the
 * answer requests (code 2) go through the base class's requestByGet and return in
 * onResponseSuccess. The question list and the write-task score request post on their own
 * AsyncHttpClient and handle their replies inline. The detail reply fills advertVo, userVo and
 * advertDetailResponse, which the click handlers and the lazily built popups then read. Each
 * successful reward sets the "+score" text, adds a new coin view and plays a sound; when the sound
 * ends, the coin view is hidden and the score text is animated.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.AdvertViewPagerAdatper;
import com.android.fm.lock.adapter.AdvertDetailViewPagerAdapter;
import com.android.fm.lock.adapter.QuestionListViewAdapter;
import com.android.fm.lock.db.CacheVo;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.model.TicketsVo;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.PinYin;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AdvertVo;
import com.android.fm.lock.vo.QuestionVo;
import com.android.fm.lock.widgets.CirclePageIndicator;
import com.android.fm.lock.widgets.CoinAnimationView;
import com.android.fm.lock.widgets.NDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements NDialog's listener so that the call dialog's submit lands in OnNSubmitClick, and the
 * pager callback so that a tapped image opens the preview.
 */
public class NewAdvertDetailActivity extends NewBaseActivity implements
		NDialog.NCustomDialogListener, AdvertViewPagerAdatper.AdvertClickCallback {
	/**
	 * False means the short description is visible; expandAllView, expandView and hiddenView each
	 * set it to match the visibility they apply.
	 */
	boolean isExpand = false;
	TextView expand_textview;
	ViewPager viewPager;
	CirclePageIndicator circlePageIndicator;
	AdvertDetailViewPagerAdapter advertViewPagerAdatper;
	TextView animation_textview;
	TextView advert_description_textview_long, advert_description_textview_short,
			adv_title_textview, adv_sen_textview, business_name_textview,
			admin_tel_textview, admin_address_textview;
	/**
	 * The last parsed detail reply, null until a code-1 response parses; onEarhPopupClick and the
	 * write submit read its display and write flags.
	 */
	AdvertDetailResponse advertDetailResponse;
	AdvertVo advertVo;
	TicketsVo.AdminUserVo userVo;
	/**
	 * Its id is sent as "aid" in the detail, question and write-score requests, so it must come
	 * with the intent before sendInitRequest runs.
	 */
	CacheVo cacheVo;
	NDialog nDialog;
	/**
	 * Each popup is built on its first use and then reused, so its contents reflect the data
	 * present when it was built.
	 */
	PopupWindow popupWindow, writePopupWindow, questionPopupWindow;
	ImageView business_logo_img;
	QuestionListViewAdapter questionListViewAdapter;
	/**
	 * The same list object is shared with questionListViewAdapter: advQuestionRequest refills it
	 * in place, and each correct answer removes one entry.
	 */
	List<QuestionVo> questionVos = new ArrayList<QuestionVo>();
	/**
	 * Stays -1 until the first answer tap; after that it holds the most recently tapped position,
	 * and the code-2 success branch removes the question at whatever position it holds when the
	 * reply arrives.
	 */
	int questionIndex = -1;
	/**
	 * A new view is created and added for each reward; playSound's completion and onStop clear its
	 * isStart flag.
	 */
	CoinAnimationView coin_view;
	View advert_earn_view;
	TranslateAnimation translateAnimation;
	AlphaAnimation alphaAnimation;
	ScaleAnimation scaleAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_advert_detail);
		connectionManager = ConnectionManager.getInstance(this);
		cacheVo = (CacheVo) getIntent().getSerializableExtra("cacheVo");
		initBarViews();
		// initViews must run first because initData writes into the views it finds; at this point
		// advertVo is still null, so initData changes nothing until the detail reply calls it
		// again.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("广告详情");
		coin_view = new CoinAnimationView(this);
		animation_textview = (TextView) findViewById(R.id.animation_textview);
		advert_earn_view = (View) findViewById(R.id.advert_earn_view);
		business_name_textview = (TextView) findViewById(R.id.business_name_textview);
		admin_tel_textview = (TextView) findViewById(R.id.admin_tel_textview);
		admin_address_textview = (TextView) findViewById(R.id.admin_address_textview);
		expand_textview = (TextView) findViewById(R.id.expand_textview);
		advert_description_textview_short = (TextView) findViewById(R.id.advert_description_textview_short);
		advert_description_textview_long = (TextView) findViewById(R.id.advert_description_textview_long);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		advertViewPagerAdatper = new AdvertDetailViewPagerAdapter(mActivity, this);
		// advertVo is assigned only in onResponseSuccess, so on the onCreate path this block is
		// skipped and the pager starts with no images; the image list is a one-element array
		// holding the whole ad_images string.
		if (advertVo != null && !advertVo.ad_images.equals("")) {
			String[] imgs = new String[1];
			imgs[0] = advertVo.ad_images;
			advertViewPagerAdatper.setImgs(imgs);
		}
		viewPager.setAdapter(advertViewPagerAdatper);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.mIndicator);
		circlePageIndicator.setViewPager(viewPager);
		adv_title_textview = (TextView) findViewById(R.id.adv_title_textview);
		adv_sen_textview = (TextView) findViewById(R.id.adv_sen_textview);
		advert_description_textview_long = (TextView) findViewById(R.id.advert_description_textview_long);
		advert_description_textview_short = (TextView) findViewById(R.id.advert_description_textview_short);
		business_logo_img = (ImageView) findViewById(R.id.business_logo_img);
		// The adapter reports each answer tap to answerCallback, which sends answerRequest.
		questionListViewAdapter = new QuestionListViewAdapter(mActivity,
				answerCallback);
	}

	@Override
	protected void sendInitRequest() {
		super.sendInitRequest();
		// The two loads run independently: the detail returns through onResponseSuccess with code
		// 1 and the questions through their own handler, so they can finish in either order.
		advertDetailRequest();
		advQuestionRequest();
	}

	private void initData() {
		// Nothing happens while advertVo is null; the business fields are skipped when the reply
		// had no admin_user. Both description views get the same text.
		if (advertVo != null) {
			adv_title_textview.setText(advertVo.ad_title);
			adv_sen_textview.setText(advertVo.ad_word);
			advert_description_textview_short.setText(advertVo.ad_content);
			advert_description_textview_long.setText(advertVo.ad_content);
			// Builds the same one-image array as initViews; notifyDataSetChanged is needed here
			// because the adapter is already attached to the pager.
			if (advertVo != null && !advertVo.ad_images.equals("")) {
				String[] imgs = new String[1];
				imgs[0] = advertVo.ad_images;
				advertViewPagerAdatper.setImgs(imgs);
				advertViewPagerAdatper.notifyDataSetChanged();
			}
			if (userVo != null) {
				ImageLoader.getInstance()
						.displayImage(userVo.logo, business_logo_img);
				admin_tel_textview.setText(userVo.tel);
				admin_address_textview.setText(userVo.address);
				business_name_textview.setText(userVo.user_name);
			}
		}
	}

	public void expandAllView(View v) {
		// Switches to whichever description view is hidden and flips isExpand to match.
		if (!isExpand) {
			advert_description_textview_short.setVisibility(View.GONE);
			advert_description_textview_long.setVisibility(View.VISIBLE);
			isExpand = true;
		} else {
			advert_description_textview_short.setVisibility(View.VISIBLE);
			advert_description_textview_long.setVisibility(View.GONE);
			isExpand = false;
		}
	}

	public void gotoWebsiteClick(View v) {
		// A missing detail or a null link shows a toast; any non-null link, even an empty one,
		// opens WebActivity with it.
		if (advertVo == null || advertVo.ad_link == null) {
			ToastUtil.getInstance(mActivity).showToast("未提供商家微官网链接");
		} else {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", advertVo.ad_link);
			startActivity(intent);
		}
	}

	private void advertDetailRequest() {
		RequestParams params = new RequestParams();
		// uid and tk are added only for logged-in users, so anonymous viewers can still load the
		// detail; code 1 routes the reply to the first branch below.
		if (Constant.isLogin(mActivity)) {
			params.put("uid", Constant.getUserEntity(mActivity).id);
			params.put("tk", ProfileUtil.getTokenData(mContext).token_code);
		}
		params.put("aid", cacheVo.id);
		this.requestByGet(params, API.SERVER_IP + API.ADV_DETAIL_URL, true, 1);
	}

	@Override
	public void onResponseSuccess(String response, int responseCode) {
		super.onResponseSuccess(response, responseCode);
		if (responseCode == 1) {
			// A parse error is swallowed, and a reply with success=false updates nothing, so the
			// fields and views keep their earlier state.
			try {
				LogUtil.d("test", response);
				advertDetailResponse = (AdvertDetailResponse) JsonUtil
						.jsonToBean(response, AdvertDetailResponse.class);
				if (advertDetailResponse.success) {
					advertVo = advertDetailResponse.advertisement;
					userVo = advertDetailResponse.admin_user;
					initData();
				}
			} catch (Exception e) {}
		}

		// 广告回答
		if (responseCode == 2) {
			LogUtil.d("test", "answer:" + response);
			try {
				boolean success = (Boolean) JsonUtil.getJsonValue(response,
						"success");
				// On a correct answer, the question at questionIndex is removed (answering
				// position 1 of three leaves two), both popups close and the reward sequence
				// starts; the score is read as a String and shown after "+".
				if (success) {
					String score = (String) JsonUtil.getJsonValue(response,
							"score");
					questionVos.remove(questionIndex);
					questionListViewAdapter.setQuestionVos(questionVos);
					questionListViewAdapter.notifyDataSetChanged();
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					if (questionPopupWindow != null
							&& questionPopupWindow.isShowing()) {
						questionPopupWindow.dismiss();
					}
					animation_textview.setText("+" + score);
					// The previous coin view stays attached; playSound's completion hid it if its
					// sound had finished.
					coin_view = new CoinAnimationView(mContext);
					addContentView(coin_view, new WindowManager.LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT));
					playSound();
				} else {
					// A rejected answer leaves the question list unchanged and shows the server's
					// message field.
					String message = (String) JsonUtil.getJsonValue(response,
							"message");
					ToastUtil.getInstance(mActivity).showToast(message);
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Forces the long description, whatever the current state.
	 */
	public void expandView(View v) {
		advert_description_textview_short.setVisibility(View.GONE);
		advert_description_textview_long.setVisibility(View.VISIBLE);
		isExpand = true;
	}

	/**
	 * Forces the short description and resets isExpand.
	 */
	public void hiddenView(View v) {
		advert_description_textview_short.setVisibility(View.VISIBLE);
		advert_description_textview_long.setVisibility(View.GONE);
		isExpand = false;
	}

	/**
	 * Submit callback of the dialog from callBusinessPhoneView; ACTION_DIAL only opens the dialer
	 * with the number filled in, so the user still places the call there.
	 */
	@Override
	public void OnNSubmitClick() {
		// 点击了拨打电话
		if (userVo != null && userVo.tel != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + userVo.tel));
			startActivity(intent);
		}
	}

	public void callBusinessPhoneView(View v) {
		// A new dialog is created on every tap, with this activity as its listener.
		nDialog = NDialog.createDialog(mContext, this);
		nDialog.initViews();
		nDialog.setCustomTitle("是否拨打该电话?");
		nDialog.show();
	}

	public void onEarhPopupClick(View view) {
		// Logged-out users go to SignInActivity with this class's name as returnActivity; for
		// logged-in users, repeated taps toggle the status popup.
		if (Constant.isLogin(mActivity)) {
			// The toast appears only while no popup exists and no detail reply has been parsed;
			// once the popup is built, it is reused on every later tap.
			if (popupWindow == null && advertDetailResponse == null) {
				ToastUtil.getInstance(mActivity).showToast("暂无广告数据");
				return;
			}
			if (popupWindow == null) {
				View content_view = getLayoutInflater().inflate(
						R.layout.n_advert_detail_popup, null, false);
				popupWindow = new PopupWindow(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setContentView(content_view);
				ImageView img1 = (ImageView) content_view.findViewById(R.id.img1);
				ImageView img2 = (ImageView) content_view.findViewById(R.id.img2);
				final TextView display_status_textview = (TextView) content_view
						.findViewById(R.id.display_status_textview);
				final TextView write_textview = (TextView) content_view
						.findViewById(R.id.write_textview);

				// The popup is built only once, so the "[已完成]" labels reflect advertDetailResponse
				// as it was on first opening and are not refreshed after a later score.
				// The check above returns until the detail response (code 1) has set
				// advertDetailResponse.
				if (!advertDetailResponse.display) {
					img1.setBackgroundResource(R.drawable.n_advert_type1_xml);
				} else {
					display_status_textview.setText("看广告[已完成]");
					img1.setBackgroundResource(R.drawable.n_advert_type1_press);
				}
				if (!advertDetailResponse.write) {
					img2.setBackgroundResource(R.drawable.n_advert_type2_xml);
				} else {
					write_textview.setText("写广告[已完成]");
					img2.setBackgroundResource(R.drawable.n_advert_type2_press);
				}
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);// 透明颜色
				popupWindow.setBackgroundDrawable(drawable);
				popupWindow.setAnimationStyle(R.style.Dialog_Anim_Bottom);
			}
			// The same tap that opens the popup also closes it when it is showing.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		} else {
			Intent intent = new Intent(NewAdvertDetailActivity.this,
					SignInActivity.class);
			intent.putExtra("returnActivity",
					NewAdvertDetailActivity.class.getName());
			startActivity(intent);
		}
	}

	// 写广告
	public void onWriteAdvPopupClick(View view) {
		if (writePopupWindow == null) {
			// The first build needs the ad word from a loaded detail. Because advertVo is assigned
			// only from advertDetailResponse, the submit check below can read that reply.
			if (advertVo == null || advertVo.ad_word == null) {
				ToastUtil.getInstance(mActivity).showToast("暂无广告数据");
				return;
			}

			final String source = advertVo.ad_word;
			View content_view = getLayoutInflater().inflate(
					R.layout.n_advert_write_popup, null, false);
			TextView adv_content_textview = (TextView) content_view
					.findViewById(R.id.adv_content_textview);
			final EditText adv_content_edittext = (EditText) content_view
					.findViewById(R.id.adv_content_edittext);
			Button submit_btn = (Button) content_view
					.findViewById(R.id.submit_btn);

			submit_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The typed text must equal the ad word exactly, character for character and
					// including spaces, before login and completion are checked.
					if (adv_content_edittext.getText().toString()
							.equals(source)) {
						if (Constant.isLogin(mActivity)) {
							// The write flag comes from the detail reply; when the server refuses
							// a claim, scoreOptionRequest shows its own toast.
							if (advertDetailResponse.write) {
								ToastUtil.getInstance(mActivity).showToast(
										"此任务已完成");
							} else {
								// Type 202 claims the write task; the popup closes right away
								// instead of waiting for the reply.
								scoreOptionRequest(202);
								writePopupWindow.dismiss();
							}
						} else {
							Intent intent = new Intent(
									NewAdvertDetailActivity.this,
									SignInActivity.class);
							intent.putExtra("returnActivity",
									NewAdvertDetailActivity.class);
							startActivity(intent);
						}
					} else {
						ToastUtil.getInstance(mActivity).showToast("请填写正确的广告词");
					}
				}
			});
			Log.d("vivo", "source=" + source + "   拼音=" + PinYin.getPinYin(source));
			// Shows the ad word underlined, followed by its PinYin.getPinYin rendering in white
			// inside parentheses.
			adv_content_textview.setText(Html.fromHtml("<u>" + source
					+ "</u><font color='#ffffff'>(" + PinYin.getPinYin(source)
					+ ")</font>"));

			writePopupWindow = new PopupWindow(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			writePopupWindow.setContentView(content_view);

			writePopupWindow.setFocusable(true);
			writePopupWindow.setTouchable(true);
			writePopupWindow.setOutsideTouchable(true);
			ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);// 透明颜色
			writePopupWindow.setBackgroundDrawable(drawable);
			writePopupWindow.setAnimationStyle(R.style.Dialog_Anim_Bottom);
			writePopupWindow.setSoftInputMode(0x00000010);
		}
		if (writePopupWindow.isShowing()) {
			writePopupWindow.dismiss();
		} else {
			// Anchored at the bottom, relative to advert_earn_view.
			writePopupWindow.showAtLocation(advert_earn_view, Gravity.BOTTOM, 0,
					0);
		}
	}

	public void questionAdvClick(View v) {
		// An empty list, which includes the time before the question reply arrives, shows a toast
		// instead of the popup.
		if (questionVos.size() == 0) {
			ToastUtil.getInstance(mActivity).showToast("该广告暂时未设定有奖问答，敬请期待!");
		} else {
			if (questionPopupWindow == null) {
				View content_view = getLayoutInflater().inflate(
						R.layout.n_advert_answer_popup, null, false);
				questionPopupWindow = new PopupWindow(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				questionPopupWindow.setContentView(content_view);
				ListView question_listview = (ListView) content_view
						.findViewById(R.id.question_listview);
				TextView exit_textview = (TextView) content_view
						.findViewById(R.id.exit_textview);
				exit_textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						questionPopupWindow.dismiss();
					}
				});
				// Gives the adapter the shared questionVos list, so in-place changes appear after
				// notifyDataSetChanged.
				questionListViewAdapter.setQuestionVos(questionVos);
				question_listview.setAdapter(questionListViewAdapter);

				questionPopupWindow.setFocusable(true);
				questionPopupWindow.setTouchable(true);
				questionPopupWindow.setOutsideTouchable(true);
				ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);// 透明颜色
				questionPopupWindow.setBackgroundDrawable(drawable);
				questionPopupWindow.setAnimationStyle(R.style.Dialog_Anim_Bottom);
				questionPopupWindow.setSoftInputMode(0x00000010);
			}
			if (questionPopupWindow.isShowing()) {
				questionPopupWindow.dismiss();
			} else {
				questionPopupWindow.showAtLocation(advert_earn_view,
						Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * 查看全屏广告
	 * 
	 * @param v
	 */
	public void lookAdvClick(View v) {
		// Does nothing until the detail reply has set advertVo.
		if (advertVo != null) {
			Intent intent = new Intent(mContext,
					AdvertDetailFullScreenActivity.class);
			intent.putExtra("advertVo", advertVo);
			startActivity(intent);
		}
	}

	public void businessDetailClick(View v) {
		// Opens the business page only when the reply named a business with an id.
		if (userVo != null && userVo.id != null) {
			Intent intent = new Intent(mContext, NewBusinessDetailActivity.class);
			intent.putExtra("sid", userVo.id);
			startActivity(intent);
		}
	}

	@Override
	public void advdertClick(int pos) {
		Intent intent = new Intent(mContext, ProductDetailImagePreviewActivity.class);
		intent.putExtra("imgs", advertViewPagerAdatper.getImgs());
		startActivity(intent);
	}

	public void gotoMapViewClick(View v) {
		// Does nothing until the detail reply has set userVo.
		if (userVo == null) {
			return;
		}
		Intent intent = new Intent(mContext, SelectMapPopupWindow.class);
		intent.putExtra("data", userVo.address);
		startActivity(intent);
	}

	/**
	 * Posts the claim on a separate client, so the reply is handled here rather than in
	 * onResponseSuccess; uid and tk are read without a login check, and its one caller checks
	 * login first.
	 */
	private void scoreOptionRequest(int type) {
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(mActivity).id);
		// Only the write task (202) adds the ad id.
		if (type == 202) {
			params.put("aid", cacheVo.id);
		}
		params.put("type", type);// 202 为写广告
		params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(API.SERVER_IP + API.SCORE_OPTION_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtil.getInstance(mActivity).showToast("网络异常，请重试");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						LogUtil.d("test", "opt response:" + response);
						OptionVo optionVo = (OptionVo) JsonUtil.jsonToBean(
								response, OptionVo.class);
						// A success reply dismisses the status and write popups and runs the
						// reward sequence; success=false is shown as a task already done for
						// today, for 4000.
						if (optionVo.success) {
							animation_textview.setText("+" + optionVo.score);
							if (popupWindow != null && popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
							if (writePopupWindow != null
									&& writePopupWindow.isShowing()) {
								writePopupWindow.dismiss();
							}
							coin_view = new CoinAnimationView(mContext);
							addContentView(coin_view, new WindowManager.LayoutParams(
									WindowManager.LayoutParams.WRAP_CONTENT,
									WindowManager.LayoutParams.WRAP_CONTENT));
							playSound();
						} else {
							ToastUtil.getInstance(mActivity).showToast(
									"此任务已完成,明日继续", 4000);
						}
					}
				});
	}

	// 广告问答
	private void advQuestionRequest() {
		// aid is always sent, while uid and tk are sent only when logged in; a network failure is
		// ignored and leaves questionVos as it was.
		RequestParams params = new RequestParams();
		params.put("aid", cacheVo.id);
		if (Constant.isLogin(mActivity)) {
			params.put("uid", Constant.getUserEntity(mActivity).id);
			params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(API.SERVER_IP + API.QUESTION_LIST_URL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						try {
							LogUtil.d("test", "quesion response" + response);
							QuestionResponseVo responseVo = (QuestionResponseVo) JsonUtil
									.jsonToBean(response,
											QuestionResponseVo.class);
							if (responseVo.success) {
								// clear and addAll keep the list object the adapter holds; when
								// the refreshed list is empty, the question popup is dismissed.
								questionVos.clear();
								questionVos.addAll(responseVo.questions);
								questionListViewAdapter
										.setQuestionVos(questionVos);
								questionListViewAdapter.notifyDataSetChanged();
								if (questionVos.size() == 0) {
									questionPopupWindow.dismiss();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 广告回答请求
	private void answerRequest(int pos, int index) {
		// pos picks the question and index the chosen answer; type 203 with code 2 sends the reply
		// to the answer branch of onResponseSuccess.
		RequestParams params = new RequestParams();
		params.put("qid", questionVos.get(pos).id);
		params.put("index", index);
		params.put("type", 203);
		params.put("uid", Constant.getUserEntity(mActivity).id);
		params.put("tk", ProfileUtil.getTokenData(this).token_code);
		this.requestByGet(params, API.SERVER_IP + API.SCORE_OPTION_URL, true,
				2);
	}

	/**
	 * Records the position before sending, so the success branch knows which entry to remove.
	 */
	QuestionListViewAdapter.AnswerCallback answerCallback = new QuestionListViewAdapter.AnswerCallback() {
		@Override
		public void answerClick(int pos, int index) {
			questionIndex = pos;
			answerRequest(pos, index);
		}
	};

	/**
	 * Bean for the detail reply; display and write start false and, when true, mark the view and
	 * write tasks as completed in the status popup.
	 */
	public class AdvertDetailResponse {
		public AdvertVo advertisement;
		public boolean success;
		public TicketsVo.AdminUserVo admin_user;
		public boolean display = false;
		public boolean write = false;
	}

	// 广告问答
	public class QuestionResponseVo implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean success;
		public List<QuestionVo> questions = new ArrayList<QuestionVo>();
	}

	/**
	 * score is kept as text and shown after "+".
	 */
	public class OptionVo {
		public boolean success;
		public String score;
	}

	/**
	 * Raises the "+score" text: alpha goes from 0.1 to 1 and scale from 0.5 to 1.5 around the
	 * view's centre over 500 ms, while it moves down by the animation_distance dimension over 1000
	 * ms.
	 */
	private void initAnimation() {
		AnimationSet set = new AnimationSet(true);
		scaleAnimation = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		scaleAnimation.setDuration(500);
		translateAnimation = new TranslateAnimation(0, 0, 0,
				getResources().getDimension(R.dimen.animation_distance));
		translateAnimation.setDuration(1000);
		alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(500);
		// With fillAfter false, the view returns to its resting state after the set ends.
		set.setFillAfter(false);
		set.addAnimation(alphaAnimation);
		set.addAnimation(scaleAnimation);
		set.addAnimation(translateAnimation);
		// The listener shows the text when the set starts and hides it when the set ends, so it is
		// visible only during the animation.
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animation_textview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation_textview.setVisibility(View.GONE);
			}
		});
		animation_textview.startAnimation(set);
	}

	/**
	 * 音频播放
	 */
	private void playSound() {
		// A new player is created for each reward. On completion it releases the player, stops and
		// hides the current coin view, and only then starts the score animation, so the text
		// follows the sound.
		MediaPlayer mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.coin);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mediaPlayer.release();
				coin_view.isStart = false;
				coin_view.setVisibility(View.GONE);
				initAnimation();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the coin view's isStart flag when the screen stops; the view itself stays
		// attached.
		if (coin_view != null) {
			coin_view.isStart = false;
		}
	}

}
