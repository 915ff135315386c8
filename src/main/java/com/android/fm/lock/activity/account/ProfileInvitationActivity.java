/*
 * Shows the signed-in user's fans as a paged list. It fetches each page with a GET to the fans
 * endpoint, sending user id, token and page number, and parses the reply into FansResponseVo. The
 * pull listener and the reply handler share page, isLoadMore and the fans list, which the adapter
 * also holds. A pull-down resets to page 1 and replaces the list, and a pull-up moves one page
 * forward and appends. Reply code 1001 signs the user out and opens the sign-in screen.
 */
package com.android.fm.lock.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.adapter.InvitationListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.FansVo;
import com.android.fm.lock.vo.PageInfoVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ProfileInvitationActivity extends NewBaseActivity {

    InvitationListViewAdapter addressBookListViewAdapter;
    PullableListView invitation_listview;
    ProgressBar progressBar;
    PullToRefreshLayout refreshLayout;
    /**
     * JSON reply shape for the fans endpoint: success and code drive the branches, fans holds one
     * page of rows, and pageinfo gives the total count and page bound.
     */
    public class FansResponseVo {
        public boolean success;
        public int code;
        public List<FansVo> fans = new ArrayList<FansVo>();
        public PageInfoVo pageinfo;
    }
    /**
     * Each gesture sets page and isLoadMore before requesting, so the reply handler knows whether
     * to replace or append.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            page=1;
            isLoadMore = false;
            invitationListRequest();
        }
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            isLoadMore = true;
            page++;
            invitationListRequest();
        }
    }

    View empty_view;

    String menu[] = new String[]{"返回首页","直接粉丝0个"};

    /**
     * Starts true, so the first request appends to the still-empty list rather than clearing it.
     */
    boolean isLoadMore = true;
    int page = 1;
    /**
     * The adapter keeps this same list, so clearing or appending to it changes what the list view
     * shows after notifyDataSetChanged.
     */
    List<FansVo> fans = new ArrayList<FansVo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_invitation);

        connectionManager = ConnectionManager.getInstance(this);

        initBarViews();
        initViews();

    }

    @Override
    protected void sendInitRequest() {
        super.sendInitRequest();
        invitationListRequest();
    }

    @Override
    protected void initViews() {
        super.initViews();

        title_textview.setText("我的粉丝");
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        refreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new MyListener());

        empty_view = findViewById(R.id.empty_view);
        invitation_listview = (PullableListView)findViewById(R.id.invitation_listview);
        addressBookListViewAdapter = new InvitationListViewAdapter(mActivity);
        addressBookListViewAdapter.setFans(fans);
        invitation_listview.setAdapter(addressBookListViewAdapter);
        invitation_listview.canPullDown = true;
        // Pull-up stays off until a reply shows more pages than the one loaded.
        invitation_listview.canPullUp = false;
        invitation_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("test","click "+position);
            }
        });
    }


    /**
     * A new client is made per call, and nothing cancels an earlier request, so overlapping pulls
     * both land in the same handler.
     */
    private void invitationListRequest() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("uid", Constant.getUserEntity(mActivity).id);
        params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
        params.put("page",page);
        client.get(API.SERVER_IP+API.FANS_LIST_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.refreshFinish(0);
                LogUtil.d("test","----response:"+response);
                FansResponseVo fansResponseVo = null;
                try{
                    fansResponseVo = (FansResponseVo)JsonUtil.jsonToBean(response,FansResponseVo.class);
                    // A 200 reply whose success is false only shows the empty view, leaving the
                    // list and pull flags as they were.
                    if(fansResponseVo.code == 200) {
                        if(fansResponseVo.success) {
                            if(!isLoadMore) {
                                fans.clear();
                            }
                            fans.addAll(fansResponseVo.fans);
                            addressBookListViewAdapter.setFans(fans);
                            addressBookListViewAdapter.notifyDataSetChanged();
                            // Emptiness follows the server's total count, not the size of the
                            // local list.
                            if(fansResponseVo.pageinfo.count > 0) {
                                empty_view.setVisibility(View.GONE);
                            } else {
                                empty_view.setVisibility(View.VISIBLE);
                            }
                            // pageinfo.page is the last page. With pageinfo.page 3, page 2 still
                            // allows pull-up, and page 3 turns it off.
                            if (fansResponseVo.pageinfo.page <= page) {
                                invitation_listview.canPullUp = false;
                                invitation_listview.canPullDown = true;
                            } else {
                                invitation_listview.canPullUp = true;
                                invitation_listview.canPullDown = true;
                            }
                        } else {
                            empty_view.setVisibility(View.VISIBLE);
                        }
                    }
                    // Checked on its own, outside the 200 branch, so an expired session ends this
                    // screen whatever else the reply held.
                    if(fansResponseVo.code == 1001) {
                        Constant.logout(mActivity);
                        finish();
                        Intent intent = new Intent(ProfileInvitationActivity.this, SignInActivity.class);
                        // The class name is passed so the sign-in screen can return here.
                        intent.putExtra("returnActivity", ProfileInvitationActivity.class.getName());
                        startActivity(intent);
                        ToastUtil.getInstance(mActivity).showToast("登录已失效,请重新登录");
                    }
                } catch (Exception e) {
                    Log.e("test", "fans reply", e);
                    // The page is given back only when parsing itself failed. A failure after
                    // parsing, such as a missing pageinfo, keeps the advanced page. For example,
                    // page 3 with an unparsable reply goes back to 2.
                    if(isLoadMore && page > 1 && fansResponseVo == null) {
                        page--;
                    }
                }



            }

            // On failure the spinner is hidden, the pull is finished and a pull-up's page is given
            // back; the list and pull flags are left as they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.refreshFinish(0);
                if(isLoadMore && page > 1) {
                    page--;
                }
            }
        });
    }




}
