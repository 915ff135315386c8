/*
 * Shows the signed-in user's personal ranking list, scrolled to their row, with a summary line. As
 * on the exchange ranking screen, the view is built once, the request is posted 100 ms later, and
 * the response fills rankVos, which the adapter shares. The response code decides the outcome.
 * Code 200 with success either fills the list or shows an empty state with a tip. Code 1001 signs
 * the user out and opens the sign-in screen, passing the ranking activity's class name.
 */
package com.android.fm.lock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewRankActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.adapter.NewRankListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.NewRankVo;
import com.android.fm.lock.vo.NewResponseRank;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 排行榜
 */
public class MyRankFragment extends Fragment {

	View rootView;
	List<NewRankVo> rankVos = new ArrayList<NewRankVo>();
	ListView listview;
	NewRankListViewAdapter listViewAdapter;
	TextView text1;

	ProgressBar progressBar;

	View empty_view;
	ImageView empty_imageview;
	TextView empty_title_textview;

	Handler requestHandler = new Handler();

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			getTotalRankRequest();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			LogUtil.d("test", "create MyRankFragment init view...");
			rootView = inflater.inflate(R.layout.fragment_rank, null, false);
			initViews(rootView);
			// Posted only when the view is first built, so each fragment instance sends one
			// request.
			requestHandler.postDelayed(runnable, 100);
		} else {
			LogUtil.d("test", "use MyRankFragment cache view...");
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	protected void initViews(View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		listview = (ListView) view.findViewById(R.id.listview);

		listViewAdapter = new NewRankListViewAdapter(getActivity());
		listViewAdapter.setRanksList(rankVos);
		listview.setAdapter(listViewAdapter);
		text1 = (TextView) view.findViewById(R.id.text1);
		empty_view = view.findViewById(R.id.empty_view);
		empty_title_textview = (TextView) view.findViewById(R.id.empty_title_textview);
		empty_imageview = (ImageView) view.findViewById(R.id.empty_imageview);
	}

	private void getTotalRankRequest() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(getActivity()).id);
		params.put("tk", ProfileUtil.getTokenData(getActivity()).token_code);
		LogUtil.d("test", params.toString());
		client.get(API.SERVER_IP + API.RANK_PERSON_URL, params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.d("test", "onFailure:" + responseString);
						ToastUtil.getInstance(getActivity()).showToast(
								"网络异常，请重试");
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						LogUtil.d("test", "RANK_PERSON_URL-response:" + response);
						progressBar.setVisibility(View.GONE);
						try {
							NewResponseRank responseRank = (NewResponseRank) JsonUtil
									.jsonToBean(response, NewResponseRank.class);
							// Rows are shown only when code is 200 and success is true. Any code
							// other than 200 or 1001 changes nothing beyond hiding the spinner.
							if (responseRank.code == 200) {
								if (responseRank.success) {
									rankVos.addAll(responseRank.rankdata);
									// Passing the same list again keeps the adapter pointed at
									// rankVos before it is refreshed.
									listViewAdapter.setRanksList(rankVos);
									listViewAdapter.notifyDataSetChanged();
									// Emptiness is judged on this response's rows. The empty view
									// then gets the personal-rank tip text and icon.
									if (responseRank.rankdata.size() == 0) {
										text1.setVisibility(View.VISIBLE);
										text1.setAlpha(0.5f);
										empty_view.setVisibility(View.VISIBLE);
										empty_title_textview.setText(getActivity().getResources().getString(R.string.my_rank_temp_tip));
										empty_imageview.setImageResource(R.drawable.icon_not_rank);
									} else {
										LogUtil.d("test",
												"pos:" + getMyPosition());
										int pos = getMyPosition();
										// setSelection scrolls the list to the user's row. For
										// example, pos 14 brings the fifteenth row to the top.
										if (pos > -1) {
											listview.setSelection(pos);
											text1.setText("您在【我的排行榜】中是第"
													+ rankVos.get(pos).ranking
													+ "名，请继续加油!");
											text1.setVisibility(View.VISIBLE);
											text1.setAlpha(0.5f);
										} else {
											text1.setVisibility(View.VISIBLE);
											text1.setAlpha(0.5f);
										}
									}

								}
							}
							// Expired login: sign out and return to the sign-in screen
							if (responseRank.code == 1001) {
								// Logout runs first, then this activity is finished and the
								// sign-in screen is started with NewRankActivity's class name
								// under returnActivity.
								Constant.logout(getActivity());
								getActivity().finish();
								Intent intent = new Intent(getActivity(),
										SignInActivity.class);
								intent.putExtra("returnActivity",
										NewRankActivity.class.getName());
								startActivity(intent);
								ToastUtil.getInstance(getActivity())
										.showToast("登录已失效,请重新登录");
							}

						} catch (Exception e) {
							LogUtil.d("test", "RANK_PERSON_URL-error:" + e);
							// getActivity() returns null once the fragment is detached, which can
							// happen before this callback runs. The toast is skipped in that case.
							if (getActivity() != null) {
								ToastUtil.getInstance(getActivity()).showToast(
										"网络异常，请重试");
							}
						}

					}
				});
	}

	/**
	 * Returns the index of the first row whose uid equals the signed-in user's id, or -1 if none
	 * matches. The index is used to scroll the list, and that row's ranking field gives the number
	 * shown.
	 */
	private int getMyPosition() {
		int pos = -1;
		for (int i = 0; i < rankVos.size(); i++) {
			if (rankVos.get(i).uid.equals(Constant.getUserEntity(getActivity()).id)) {
				pos = i;
				break;
			}
		}
		return pos;
	}
}
