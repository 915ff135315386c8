/*
 * Lists the auctions the user has taken part in, in a pull-to-refresh list, and opens
 * NewAuctionDetailActivity for a tapped record. requestData posts the page number, user id and
 * token through the base activity's requestByPost, tagged with code 1. onResponseSuccess handles
 * replies that carry that code. A successful reply either replaces or extends the shared auction
 * list, depending on isLoadMore. A 1001 code logs the user out and sends them to SignInActivity,
 * naming this screen as the one to return to.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.MyAuctionListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AuctionRecordResponseVo;
import com.android.fm.lock.vo.AuctionRecordVo;
import com.loopj.android.http.RequestParams;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class MyAuctionActivity extends NewBaseActivity
{
    MyAuctionListViewAdapter auctionListViewAdapter;
    PullableListView listView;
    ProgressBar progressbar;
    PullToRefreshLayout refreshLayout;
    /**
     * Starts true, so the first reply appends to the still-empty list. A pull-down refresh sets it
     * false, so the next reply replaces the list instead.
     */
    boolean isLoadMore = true;
    int page = 1;
    /**
     * The one list shared by the adapter and the click handler. Row positions in the list view
     * index into it directly, so both must see the same contents.
     */
    List<AuctionRecordVo> auction = new ArrayList<AuctionRecordVo>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_my_auction_layout);
        connectionManager = ConnectionManager.getInstance(this);
        initBarViews();
        initViews();
    }

    @Override
    protected void sendInitRequest()
    {
        super.sendInitRequest();
        requestData(false);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        title_textview.setText("我参与的竞拍");
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new MyListener());
        listView = (PullableListView) findViewById(R.id.goods_listview);
        // Only pull-down refresh is enabled for this list.
        listView.canPullDown = true;
        listView.canPullUp = false;
        auctionListViewAdapter = new MyAuctionListViewAdapter(this);
        auctionListViewAdapter.setAuction(auction);
        listView.setAdapter(auctionListViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(mContext, NewAuctionDetailActivity.class);
                intent.putExtra("auctionRecord", auction.get(position));
                startActivity(intent);
            }
        });
    }

    // 竞拍记录
    private void requestData(boolean isShowDialog)
    {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("uid", Constant.getUserEntity(mActivity).id);
        params.put("tk", ProfileUtil.getTokenData(mContext).token_code);
        // The final 1 is the request code that onResponseSuccess checks for.
        requestByPost(params, API.SERVER_IP + "android/auction/record", isShowDialog, 1);
    }

    @Override
    public void onResponseSuccess(String response, int responseCode)
    {
        super.onResponseSuccess(response, responseCode);
        if (responseCode == 1)
        {
            LogUtil.d("test", "response:" + response);
            // The progress bar and refresh spinner are cleared for every reply tagged 1, before
            // the code in the body is looked at.
            progressbar.setVisibility(View.GONE);
            refreshLayout.refreshFinish(0);
            AuctionRecordResponseVo responseVo = (AuctionRecordResponseVo) JsonUtil.jsonToBean(response, AuctionRecordResponseVo.class);
            // Code 200 with success true merges the records, and code 200 with success false only
            // shows the no-data toast. Any code other than 200 or 1001 changes nothing further on
            // screen.
            if (responseVo.code == 200)
            {
                if (responseVo.success)
                {
                    if (!isLoadMore)
                    {
                        auction.clear();
                    }
                    // Suppose a refresh returns 3 records. The list is cleared first and ends up
                    // holding exactly those 3. With isLoadMore still true, the same 3 would be
                    // added after the existing rows.
                    auction.addAll(responseVo.auction_order);
                    auctionListViewAdapter.setAuction(auction);
                    if (responseVo.auction_order.size() == 0)
                    {
                        ToastUtil.getInstance(mActivity).showToast("暂无参拍数据");
                    }
                }
                else
                {
                    ToastUtil.getInstance(mActivity).showToast("暂无参拍数据");
                }
            }
            // 1001 is treated as an expired login, matching the toast. The saved login is cleared,
            // this screen closes, and SignInActivity receives this class name as returnActivity.
            if (responseVo.code == 1001)
            {
                Constant.logout(mActivity);
                finish();
                Intent intent = new Intent(this, SignInActivity.class);
                intent.putExtra("returnActivity", MyAuctionActivity.class.getName());
                startActivity(intent);
                ToastUtil.getInstance(mActivity).showToast("登录已失效,请重新登录");
            }
        }
    }

    public void exitClick(View v)
    {
        finish();
        exitAnimation();
    }

    public class MyListener implements PullToRefreshLayout.OnRefreshListener
    {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
        {
            // 下拉刷新操作
            isLoadMore = false;
            requestData(false);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
        {
            // 加载操作
            isLoadMore = true;
            page++;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
