/*
 * Shows a paged list of the user's bonus records, either received or sent and either cash or
 * points, fetched from the bonus server. Each trigger (sendInitRequest, pull-down refresh, pull-up
 * load-more, the sent/received toggle and the type popup) sets the shared page, isLoadMore,
 * actionReceive and cat_id fields and then calls bonusListRequest. That method reads those fields
 * when it builds the request, so they must be set before the call. Its response handler uses
 * isLoadMore to replace or extend envelopResponses, switches canPullUp on whether the page had
 * rows, and ends the pull animation in both success and failure.
 */
package com.android.fm.lock.activity.account;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.bonus.BonusDetailsActivity;
import com.android.fm.lock.adapter.BonusAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.vo.BonusResponse;
import com.android.fm.lock.vo.BonusResponseVo;
import com.android.fm.lock.vo.BoundsLogsVo;
import com.android.fm.lock.widgets.NDialog;
import com.android.fm.lock.widgets.NDialogBonusDetail;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullableListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @remark：我的-现金红包记录-记录列表
 */
public class AccountBonusActivity extends NewBaseActivity {


    TextView txt_bonus_action;
    NDialog approvalDialog;
    NDialogBonusDetail nDialogBonusDetail;
    PopupWindow nDialogBonusType;
    PullToRefreshLayout refreshLayout;
    List<BonusResponseVo> envelopResponses = new ArrayList<BonusResponseVo>(); //新建一个list存放分页数据
    BonusAdapter adapter;
    AsyncHttpClient client = new AsyncHttpClient();
    PullableListView listview;
    /**
     * When true the next successful response is appended to envelopResponses; when false it
     * replaces the list's contents.
     */
    boolean isLoadMore = true;
    /**
     * page is the 1-based page sent to the server; titles show cash when cat_id is 2 and points
     * for any other value.
     */
    int page = 1, pageSize = 10, cat_id = 2;
    //标识 actionReceive：true 已领取 false 已发送
    boolean actionReceive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_account);
        connectionManager = ConnectionManager.getInstance(this);
        // With no actionReceive extra on the launching intent, received records are shown.
        actionReceive = getIntent().getBooleanExtra("actionReceive", true);
        // Connect timeout in milliseconds, i.e. 50 seconds.
        client.setConnectTimeout(50000);

        initBarViews();
        initViews();
    }

    @Override
    protected void sendInitRequest() {
        super.sendInitRequest();
        // Both branches of the response handler and onFailure close this progress dialog again.
        showProgressDialog(true);
        bonusListRequest();
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText((actionReceive ? "收到的" : "发出的") + "现金红包");

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.bonus_refresh_view);
        refreshLayout.setOnRefreshListener(new MyBonusListener());
        adapter = new BonusAdapter(AccountBonusActivity.this);
        adapter.setList(envelopResponses);
        adapter = new BonusAdapter(mActivity);
        listview = (PullableListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        // Both pull directions start enabled; each response later sets canPullUp again.
        listview.canPullDown = true;
        listview.canPullUp = true;

        txt_bonus_action = (TextView) findViewById(R.id.txt_bonus_action);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(mContext, BonusDetailsActivity.class);
                // pos indexes envelopResponses directly, so this relies on the adapter showing
                // that list in the same order.
                intent.putExtra("data", envelopResponses.get(pos));
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * Flips between received and sent records, updates the label and title, and reloads from page
     * 1 with isLoadMore false so the old mode's rows are replaced rather than appended.
     */
    public void onBonusActionClick(View v) {
        if (actionReceive) {
            txt_bonus_action.setText("已发送");
            actionReceive = false;
        } else {
            txt_bonus_action.setText("已领取");
            actionReceive = true;
        }
        title_textview.setText((actionReceive ? "收到的" : "发出的") + (cat_id == 2 ? "现金红包" : "积分红包"));

        page = 1;
        isLoadMore = false;
        showProgressDialog(true);
        bonusListRequest();
    }

    private void bonusListRequest() {
        RequestParams params = new RequestParams();
        // The same user id goes under receive_uid for received records or bonus_uid for sent ones,
        // so the server filters on the matching side.
        if (actionReceive) {
            params.put("receive_uid", Constant.getUserEntity(mActivity).id);
        } else {
            params.put("bonus_uid", Constant.getUserEntity(mActivity).id);
        }
        params.put("page", page);
        params.put("sortby", "desc");
        params.put("cat_id", cat_id);
        LogUtil.e("test", params.toString());
        client.get(mContext, API.BONUS_SERVER_IP + "api/bonus/list", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                LogUtil.e("test", "红包中心 list" + response.toString());

                BonusResponse bonusResponse = (BonusResponse) JsonUtil.jsonToBean(response, BonusResponse.class);
                if (bonusResponse.success) {
                    showProgressDialog(false);
                    // An empty page turns pull-up off so load-more stops at the end; e.g. if page
                    // 3 comes back with no rows, page stays 3 and pull-up is disabled.
                    if (bonusResponse.data.size() == 0) {
                        listview.canPullUp = false;
                    } else {
                        listview.canPullUp = true;
                    }
                    List<BonusResponseVo> list = bonusResponse.data;
                    // Refresh, toggle and type change set isLoadMore false so the new page
                    // replaces the list; load-more leaves it true and appends.
                    if (!isLoadMore)
                        envelopResponses.clear();
                    envelopResponses.addAll(list);
                    adapter.setList(envelopResponses);
                    adapter.notifyDataSetChanged();

                } else {
                    showProgressDialog(false);
                    // A response whose success flag is false also disables pull-up, leaving the
                    // current rows as they are.
                    listview.canPullUp = false;
                }
                // Ends the refresh or load-more animation whichever branch ran.
                refreshLayout.refreshFinish(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showProgressDialog(false);
                // Rolls back the page advanced by onLoadMore so the next pull-up retries it; e.g.
                // a failed load of page 4 leaves page at 3. Page 1 is never decremented.
                if (isLoadMore && page > 1) {
                    --page;
                }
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


    /**
     * Pull-to-refresh callbacks; each sets page and isLoadMore before requesting, as
     * bonusListRequest depends on them.
     */
    public class MyBonusListener implements PullToRefreshLayout.OnRefreshListener {

        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            page = 1;
            isLoadMore = false;
            // Clearing and notifying before the request empties the visible list at once; the
            // response then refills it from page 1.
            envelopResponses.clear();
            adapter.notifyDataSetChanged();
            bonusListRequest();
        }

        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            isLoadMore = true;
            // page advances before the request is sent, and onFailure undoes it if the load fails.
            ++page;
            bonusListRequest();
        }
    }

    /**
     * Builds the type popup on first use only and reuses it afterwards; its click listeners read
     * actionReceive when clicked, so the title matches the current mode.
     */
    public void showBonusTypeDialog(View view) {
        if (nDialogBonusType == null) {
            View content_view = getLayoutInflater().inflate(R.layout.bonus_type_popupdialog, null, false);
            final TextView cash_textview = (TextView) content_view.findViewById(R.id.cash_textview);
            final TextView integral_textview = (TextView) content_view.findViewById(R.id.integral_textview);
            cash_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    title_textview.setText((actionReceive ? "收到的" : "发出的") + "现金红包");
                    // cat_id 2 selects cash records; either choice restarts at page 1 and replaces
                    // the list.
                    cat_id = 2;
                    page = 1;
                    isLoadMore = false;
                    showProgressDialog(true);
                    bonusListRequest();
                    nDialogBonusType.dismiss();
                }
            });
            integral_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    title_textview.setText((actionReceive ? "收到的" : "发出的") + "积分红包");
                    showProgressDialog(true);
                    cat_id = 1;
                    page = 1;
                    isLoadMore = false;
                    bonusListRequest();
                    nDialogBonusType.dismiss();
                }
            });

            // Full screen width, height fitted to the content.
            nDialogBonusType = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            nDialogBonusType.setContentView(content_view);
            //点击外部关闭弹窗：获取焦点、可触摸、外部可触摸
            nDialogBonusType.setFocusable(true);
            nDialogBonusType.setTouchable(true);
            nDialogBonusType.setOutsideTouchable(true);
            // Semi-transparent dark background; giving the popup a background lets touches outside
            // it dismiss it.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            nDialogBonusType.setBackgroundDrawable(dw);
            nDialogBonusType.setAnimationStyle(R.style.Dialog_Anim_Scale);

            //点击外部可消失
            content_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns false so the touch is not consumed here and normal click handling
                    // can continue.
                    nDialogBonusType.dismiss();
                    return false;
                }
            });
            //点击背景，任何可点击区域以外的区域
            content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nDialogBonusType.dismiss();
                }
            });
        }

        // Anchors the popup below the tapped view, shifted 30 pixels left.
        nDialogBonusType.showAsDropDown(view, -30, 0);

    }


    /**
     * Response shape for a single bonus record; data starts as an empty BonusResponseVo rather
     * than null.
     */
    public class BonusDetailResponse implements Serializable{
        private static final long serialVersionUID = 1L;
        public String message;
        public Boolean success;
        public BonusResponseVo data = new BonusResponseVo();
    }

    /**
     * Response shape for a list of BoundsLogsVo entries; data starts as an empty list rather than
     * null.
     */
    public class BonusLogsResponse implements Serializable{
        private static final long serialVersionUID = 1L;
        public boolean success;
        public List<BoundsLogsVo> data = new ArrayList<BoundsLogsVo>();
    }
}
