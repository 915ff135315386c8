/*
 * Loads today's ranking once, when the fragment's view is first built, and shows it as a list with
 * a line giving the current user's place. onCreateView posts runnable on requestHandler, and its
 * run method calls getTotalRankRequest. That GET sends the user id and token, then appends the
 * returned rankdata to rankVos, the list the adapter displays. It then uses getMyPosition to find
 * the user's entry by uid. An empty result switches to the empty view, with a ranking tip and an
 * icon.
 */
package com.android.fm.lock.fragment;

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

public class TodayRankFragment extends Fragment {

	View rootView;
	ListView listview;
	ProgressBar progressBar;

	NewRankListViewAdapter listViewAdapter;
	List<NewRankVo> rankVos = new ArrayList<NewRankVo>();
	
	View empty_view;
	ImageView empty_imageview;
	TextView text1;
	TextView empty_title_textview;
	
	/**
	 * Used only to start the first request 100 ms after the view is inflated, instead of directly
	 * inside onCreateView.
	 */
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
		// The request is posted only when the view is first inflated. rankVos is therefore filled
		// once, and appending without clearing does not repeat rows.
		if (rootView == null) {
			LogUtil.d("test", "create TodayRankFragment init view...");
			rootView = inflater.inflate(R.layout.fragment_rank, null, false);
			initViews(rootView);
			requestHandler.postDelayed(runnable, 100);
		} else {
			LogUtil.d("test", "use TodayRankFragment cache view...");
		}
		// A cached rootView may still belong to an earlier container, and a view can have only one
		// parent, so it is detached first.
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
		empty_imageview = (ImageView)view.findViewById(R.id.empty_imageview);
		text1 = (TextView) view.findViewById(R.id.text1);
		empty_title_textview = (TextView) view.findViewById(R.id.empty_title_textview);
	}

	private void getTotalRankRequest() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(getActivity()).id);
		params.put("tk", ProfileUtil.getTokenData(getActivity()).token_code);
		client.get(API.SERVER_IP + API.RANK_TODDY_URL, params,
				new TextHttpResponseHandler(){

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.d("test", "onFailure:" + responseString);
						progressBar.setVisibility(View.GONE);
						// On a network failure the list stays empty and only a retry toast is
						// shown; nothing retries on its own.
						ToastUtil.getInstance(getActivity()).showToast("网络异常，请重试");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						LogUtil.d("test", "TodayRankFragment response:" + response);
						progressBar.setVisibility(View.GONE);
						// Any exception while parsing or filling the views, such as a missing
						// field, is caught with no message, so the screen keeps whatever was set
						// before it.
						try {
							NewResponseRank responseRank = (NewResponseRank)JsonUtil.jsonToBean(response, NewResponseRank.class);
							if(responseRank.success){
								rankVos.addAll(responseRank.rankdata);
								listViewAdapter.notifyDataSetChanged();
								if (rankVos.size() == 0) {
									empty_view.setVisibility(View.VISIBLE);
									empty_title_textview.setText(getActivity().getResources().getString(R.string.my_rank_temp_tip));
									empty_imageview.setImageResource(R.drawable.icon_not_rank);
								}
								LogUtil.d("test","pos:" + getMyPosition());
								int pos = getMyPosition();
								// When the user is not in the list, text1 is shown at half opacity
								// with the text it already had in the layout.
								if(pos<0){
									text1.setVisibility(View.VISIBLE);
									text1.setAlpha(0.5f);
								}else{
									// Uses the entry's ranking field, not its index: an entry at
									// index 4 with ranking 5 gives place 5.
									text1.setText("您在【今日排行榜】中是第"+rankVos.get(pos).ranking +"名，请继续加油!");
									text1.setVisibility(View.VISIBLE);
									text1.setAlpha(0.5f);
								}
							}
						} catch (Exception e) {
						}
					}
		});
	}
	
	/**
	 * Scans the list in order, comparing each entry's uid with the signed-in user's id. Returns
	 * the first matching index, or -1 when nothing matches, including when the list is empty.
	 */
	private int getMyPosition(){
		int pos = -1;
		for (int i = 0; i < rankVos.size(); i++) {
			if(rankVos.get(i).uid.equals(Constant.getUserEntity(getActivity()).id)){
				pos = i;
				break;
			}
		}
		return pos;
	}
}
