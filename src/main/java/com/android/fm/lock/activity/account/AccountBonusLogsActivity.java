/*
 * Lists the claim records of one bonus, whose id comes from the "bouns_id" intent extra, in pages
 * sorted in descending order. sendInitRequest shows a progress dialog and asks for the first page.
 * The pull-to-refresh listener and the request callbacks share the record list, the page counter
 * and the isLoadMore flag: refresh resets to page 1 and load-more advances one page. Both pull
 * directions start enabled, and pull-up is switched off when a page comes back empty or the server
 * reports failure.
 */
package com.android.fm.lock.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.bonus.BonusSendActivity;
import com.android.fm.lock.adapter.BonusLogsListAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.BonusResponseVo;
import com.android.fm.lock.vo.BoundsLogsVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullableListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AccountBonusLogsActivity extends NewBaseActivity {
    String bonus_id;
    BonusLogsListAdapter bonusLogsListAdapter;
    PullableListView listview;
    PullToRefreshLayout refreshLayout;
    /**
     * The adapter holds this list instance, so the list is cleared and appended to in place and
     * never replaced.
     */
    List<BoundsLogsVo> boundsLogsVos = new ArrayList<BoundsLogsVo>();
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Starts true so the first response appends to the empty list; onRefresh sets it false so the
     * following response clears the list first.
     */
    boolean isLoadMore = true;
    int page = 1, pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_account_log);
        connectionManager = ConnectionManager.getInstance(this);
        // Read under the key "bouns_id"; if the extra is absent the field is null and is sent that
        // way.
        bonus_id = getIntent().getStringExtra("bouns_id");
        client.setConnectTimeout(50000);
        initBarViews();
        initViews();
    }

    @Override
    protected void sendInitRequest() {
        super.sendInitRequest();
        showProgressDialog(true);
        bonusLogsListRequest();
    }

    public void sendBonusClick(View v) {
        if (Constant.isLogin(mActivity)) {
            Intent intent = new Intent(mActivity, BonusSendActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.getInstance(mActivity).showToast("请先登录...");
            Intent intent = new Intent(mActivity, SignInActivity.class);
            // After sign-in, the user is to return to this activity, named by its class.
            intent.putExtra("returnActivity", AccountBonusLogsActivity.class.getName());
            startActivity(intent);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("红包领取记录");
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.bonus_refresh_view);
        refreshLayout.setOnRefreshListener(new MyBonusListener());
        bonusLogsListAdapter = new BonusLogsListAdapter(mActivity);
        listview = (PullableListView) findViewById(R.id.listview);
        listview.canPullDown = true;
        listview.canPullUp = true;
        bonusLogsListAdapter.setList(boundsLogsVos);
        listview.setAdapter(bonusLogsListAdapter);
    }

    public class MyBonusListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            page = 1;
            isLoadMore = false;
            // Refresh turns pull-up back on after an empty or failed page had turned it off. It
            // also clears the visible list at once, before the new first page arrives.
            listview.canPullUp = true;
            boundsLogsVos.clear();
            bonusLogsListAdapter.notifyDataSetChanged();
            bonusLogsListRequest();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            isLoadMore = true;
            // The page advances before sending; a failed load-more steps it back in onFailure.
            page++;
            bonusLogsListRequest();
        }

    }

    private void bonusLogsListRequest() {
        RequestParams params = new RequestParams();
        // The request is keyed only by page, sort order and bonus_id; no uid, token or page size
        // is sent.
        params.put("page", page);
        params.put("sortby", "desc");
        params.put("bonus_id", bonus_id);
        LogUtil.e("test", params.toString());
        client.post(mContext, API.BONUS_SERVER_IP + "api/bonus/log/list", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.e("test", "logs list" + responseString.toString());
                // Parsed into the nested BonusLogsResponse, of which only success and data are
                // read.
                BonusLogsResponse response = (BonusLogsResponse) JsonUtil.jsonToBean(responseString, BonusLogsResponse.class);
                // The progress dialog is hidden after every parsed response and on transport failure.
                showProgressDialog(false);
                if (response.success) {
                    // An empty page turns pull-up off, so no further load-more happens until a
                    // refresh turns it back on.
                    if (response.data.size() == 0)
                        listview.canPullUp = false;
                    List<BoundsLogsVo> datas = response.data;
                    // A refresh response replaces the list; a load-more response is appended to
                    // it.
                    if (!isLoadMore)
                        boundsLogsVos.clear();
                    boundsLogsVos.addAll(datas);
                    bonusLogsListAdapter.notifyDataSetChanged();
                } else {
                    listview.canPullUp = false;
                }
                refreshLayout.refreshFinish(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showProgressDialog(false);
                // Only a load-more page is stepped back, so a retry asks for the same page; page 1
                // is never decremented.
                if (isLoadMore && page > 1)
                    page--;
                refreshLayout.refreshFinish(0);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    PopupWindow nDialogBonusType;

    public class BonusDetailResponse implements Serializable {
        private static final long serialVersionUID = 1L;
        public String message;
        public Boolean success;
        public BonusResponseVo data = new BonusResponseVo();
    }

    /**
     * The type the list response is parsed into: a success flag and the records of the requested
     * page.
     */
    public class BonusLogsResponse implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean success;
        public List<BoundsLogsVo> data = new ArrayList<BoundsLogsVo>();
    }
}
