/*
 * Loads the overall ranking once, when the fragment's view is first built, lists it, and shows a
 * line with the current user's place. onCreateView posts runnable on requestHandler, and its run
 * method calls getTotalRankRequest. That GET to the total-ranking endpoint appends rankdata to
 * rankVos, the list the adapter displays. getMyPosition then finds the user's entry by uid so that
 * text1 can be filled. An empty result only reveals empty_view.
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

public class TotalRankFragment extends Fragment {

	View rootView;
	ListView listview;
	ProgressBar progressBar;

	NewRankListViewAdapter listViewAdapter;
	List<NewRankVo> rankVos = new ArrayList<NewRankVo>();
	
	View empty_view = null;
	TextView text1;
	
	Handler requestHandler = new Handler();
	/**
	 * Run once through requestHandler, 100 ms after the view is first inflated, rather than called
	 * directly in onCreateView.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			getTotalRankRequest();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached, so the request is posted only on first inflation and rankVos is
		// filled just once, even though rows are appended without clearing.
		if (rootView == null) {
			LogUtil.d("test", "create TotalRankFragment init view...");
			rootView = inflater.inflate(R.layout.fragment_rank, null, false);
			initViews(rootView);
			requestHandler.postDelayed(runnable, 100);
		} else {
			LogUtil.d("test", "use TotalRankFragment cache view...");
		}
		// A reused rootView may still sit in an earlier container, and a view can have only one
		// parent, so it is detached before being returned.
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
		params.put("uid", Constant.getUserEntity(getActivity()).id);
		params.put("tk", ProfileUtil.getTokenData(getActivity()).token_code);
		client.get(API.SERVER_IP + API.RANK_TOTAL_URL, params,
				new TextHttpResponseHandler(){

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						LogUtil.d("test", "onFailure:" + responseString);
						progressBar.setVisibility(View.GONE);
						// On a network failure the list stays empty and a retry toast is shown; no
						// request is sent again automatically.
						ToastUtil.getInstance(getActivity()).showToast("网络异常，请重试");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						LogUtil.d("test", "response:" + response);
						progressBar.setVisibility(View.GONE);
						// Parse failures and null fields are caught, logged and reported with a
						// toast.
						try {
							NewResponseRank responseRank = (NewResponseRank)JsonUtil.jsonToBean(response, NewResponseRank.class);
							if(responseRank.success){
								rankVos.addAll(responseRank.rankdata);
								listViewAdapter.notifyDataSetChanged();
								if (rankVos.size() == 0) {
									empty_view.setVisibility(View.VISIBLE);
								}
								LogUtil.d("test","pos:" + getMyPosition());
								int pos = getMyPosition();
								// When the user is not among the entries, text1 is shown at half
								// opacity with its layout text unchanged.
								if(pos<0){
									text1.setVisibility(View.VISIBLE);
									text1.setAlpha(0.5f);
								}else{
									// Takes the place from the entry's ranking field, not from its
									// index: an entry at index 0 with ranking 1 gives place 1.
									text1.setText("您在【总排行榜】中是第"+rankVos.get(pos).ranking +"名，请继续努力!");
									text1.setVisibility(View.VISIBLE);
									text1.setAlpha(0.5f);
								}
							}
						} catch (Exception e) {
							LogUtil.d("test", "parse error:" + e);
							ToastUtil.getInstance(getActivity()).showToast("网络异常，请重试");
						}
					}
		});
	}
	
	/**
	 * Scans the list in order, comparing each uid with the signed-in user's id. Returns the first
	 * matching index, or -1 when nothing matches or the list is empty.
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
