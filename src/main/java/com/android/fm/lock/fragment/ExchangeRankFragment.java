/*
 * Shows the exchange ranking list and a line telling the signed-in user their place in it. The
 * view is built once and kept, and on that first build the request is posted 100 ms later. The
 * response fills rankVos, which the list adapter shares by reference, so notifyDataSetChanged is
 * enough to show the rows. getMyPosition finds the user's row by uid to build the summary text.
 */
package com.android.fm.lock.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.fm.lock.R;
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
 * 兑换排行榜
 */
public class ExchangeRankFragment extends Fragment {

	View rootView;
	/**
	 * The same list object is handed to the adapter in initViews. It must be changed in place
	 * rather than replaced, or the adapter keeps showing the old list.
	 */
	List<NewRankVo> rankVos = new ArrayList<NewRankVo>();
	ListView listview;
	NewRankListViewAdapter listViewAdapter;
	TextView text1;

	ProgressBar progressBar;

	View empty_view;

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
			LogUtil.d("test", "create ExchangeRankFragment init view...");
			rootView = inflater.inflate(R.layout.fragment_rank, null, false);
			initViews(rootView);
			// Posted with a 100 ms delay and only on the first build, so the request runs once per
			// fragment instance, after the view has been returned.
			requestHandler.postDelayed(runnable, 100);
		} else {
			LogUtil.d("test", "use ExchangeRankFragment cache view...");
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

		empty_view = view.findViewById(R.id.empty_view);
		text1 = (TextView) view.findViewById(R.id.text1);
	}

	private void getTotalRankRequest() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The request carries the user id and token, both read from stored profile data.
		params.put("uid", Constant.getUserEntity(getActivity()).id);
		params.put("tk", ProfileUtil.getTokenData(getActivity()).token_code);
		client.get(API.SERVER_IP + API.RANK_USE_URL, params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.d("test", "onFailure:" + responseString);
						progressBar.setVisibility(View.GONE);
						ToastUtil.getInstance(getActivity()).showToast(
								"网络异常，请重试");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						LogUtil.d("test", "response:" + response);
						progressBar.setVisibility(View.GONE);
						try {
							NewResponseRank responseRank = (NewResponseRank) JsonUtil
									.jsonToBean(response, NewResponseRank.class);
							if (responseRank.success) {
								// addAll appends to the list. The list holds a single response
								// because it starts empty and the request is posted once.
								rankVos.addAll(responseRank.rankdata);
								listViewAdapter.notifyDataSetChanged();
								if (rankVos.size() == 0) {
									empty_view.setVisibility(View.VISIBLE);
								}
								// When the user isn't in the list, text1 is still shown half
								// transparent, but its text isn't set here.
								int pos = getMyPosition();
								if (pos < 0) {
									text1.setVisibility(View.VISIBLE);
									text1.setAlpha(0.5f);
								} else {
									text1.setText("您在【兑换排行榜】中是第"
											+ rankVos.get(pos).ranking
											+ "名，请继续努力!");
									text1.setVisibility(View.VISIBLE);
									text1.setAlpha(0.5f);
								}
							}
						} catch (Exception e) {
							LogUtil.d("test", "parse error:" + e);
							// A parse failure shows the empty view and the retry toast. Rows
							// already in the list are left in place.
							empty_view.setVisibility(View.VISIBLE);
							ToastUtil.getInstance(getActivity()).showToast(
									"网络异常，请重试");
						}

					}
				});
	}

	/**
	 * Linear search comparing each row's uid with the signed-in user's id; it returns the first
	 * matching index or -1. Example: with the user third in the list it returns 2, and the summary
	 * then reads that row's ranking field, not the index.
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
