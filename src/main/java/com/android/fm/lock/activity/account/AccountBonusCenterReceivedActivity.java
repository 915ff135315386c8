/*
 * Shows the signed-in user's cash bonus summary and a paged list of records, in either a received
 * or a sent mode chosen by the "actionReceive" intent extra (true when absent). onCreate builds
 * the HTTP client and the views. sendInitRequest then shows a progress dialog and fires two
 * independent POSTs: one for the totals in the header and one for a page of records. The
 * pull-to-refresh listener and the list request's callbacks share the record list, the page
 * counter and the isLoadMore flag. Refresh resets to page 1, load-more advances one page, and a
 * failed load-more steps the page back. Pull-up is turned on only by a list response that reports
 * more pages remaining.
 */
package com.android.fm.lock.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.NewGoodsMallActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.bonus.BonusActivity;
import com.android.fm.lock.activity.bonus.BonusDetailsActivity;
import com.android.fm.lock.activity.bonus.BonusGetRecordActivity;
import com.android.fm.lock.activity.bonus.BonusSendActivity;
import com.android.fm.lock.adapter.MyGetBonusLogsListAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.BoundsLogsVo;
import com.android.fm.lock.vo.UserVo;
import com.android.fm.lock.widgets.CircleImageView;
import com.android.fm.lock.widgets.MyListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AccountBonusCenterReceivedActivity extends NewBaseActivity {
    MyGetBonusLogsListAdapter bonusLogsListAdapter;
    TextView cash_textview, count_textview, nickname_textview, type_textview;
    AsyncHttpClient client;
    CircleImageView logoImageView;
    MyListView list_send_bonus_people;
    PullToRefreshLayout refreshLayout;
    PullableScrollView refresh_scroll_view;
    /**
     * Picks the totals fields shown in the header, the "act" value sent with the list request, and
     * whether tapping a record opens its details.
     */
    boolean actionReceive = true;
    /**
     * Filled only by the totals request, and read by initBonusData, so it stays null until that
     * request succeeds.
     */
    BonusGetRecordActivity.MyBonusResponseVo myBonusResponseVo;
    /**
     * The adapter is given this same list instance in initViews, so the list is only cleared and
     * appended to in place, and the adapter sees the changes after notifyDataSetChanged.
     */
    List<BoundsLogsVo> boundsLogsVos = new ArrayList<BoundsLogsVo>();
    String bonus_id;
    /**
     * Starts true so the first list response appends to the empty list; onRefresh sets it false so
     * the next response clears the list before adding.
     */
    boolean isLoadMore = true;
    /**
     * page is 1-based and sent as it is; pageSize also serves to work out the page count from the
     * server's total.
     */
    int page = 1, pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_received);
        connectionManager = ConnectionManager.getInstance(this);
        // Read before initViews and initData because both choose their labels from it.
        actionReceive = getIntent().getBooleanExtra("actionReceive", true);
        client = new AsyncHttpClient();
        client.setConnectTimeout(500000);
        initBarViews();
        initViews();
        // initData runs after initViews because it writes into views that initViews looks up.
        initData();
    }

    private void initData() {
        // The header avatar comes from the locally stored user entity, not from a network
        // response.
        UserVo userVo = Constant.getUserEntity(mActivity);
        ImageLoader.getInstance().displayImage(userVo.headimage, logoImageView, Utils.getNormalDisplayImageOptions());
        nickname_textview.setText(actionReceive ? "当前共收到" : " 共发出");
        // Cash and count start blank; initBonusData fills them once the totals request succeeds.
        cash_textview.setText(Html.fromHtml(""));
        count_textview.setText(Html.fromHtml(""));
    }

    @Override
    protected void sendInitRequest() {
        super.sendInitRequest();
        showProgressDialog(true);
        // Kept in a field so the refresh listener can send it again on refresh and load-more.
        bonus_id = getIntent().getStringExtra("bonus_id");
        getBounsLogsRequest(bonus_id);
        // The two requests run at the same time; whichever callback arrives first hides the
        // progress dialog.
        getMyBounsRequest();
    }

    /**
     * When logged in, opens the send screen; otherwise it shows a toast and goes to sign-in,
     * passing BonusActivity's class name as the screen to return to.
     */
    public void sendBonusClick(View v) {
        if (Constant.isLogin(mActivity)) {
            Intent intent1 = new Intent(mActivity, BonusSendActivity.class);
            startActivity(intent1);
        } else {
            ToastUtil.getInstance(mActivity).showToast("请先登录...");
            Intent intent1 = new Intent(mActivity, SignInActivity.class);
            intent1.putExtra("returnActivity", BonusActivity.class.getName());
            startActivity(intent1);
        }
    }

    public void toMallActivity(View v) {
        startActivity(new Intent(mContext, NewGoodsMallActivity.class));
    }

    @Override
    protected void initViews() {
        super.initViews();
        refresh_scroll_view = (PullableScrollView) findViewById(R.id.refresh_scroll_view);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.bonus_refresh_view);
        refreshLayout.setOnRefreshListener(new MyBonusLogRecordListener());
        // Both pull directions start disabled; the list response enables pull-up when more pages
        // remain, and pull-down stays off in this code.
        refresh_scroll_view.canPullDown = false;
        refresh_scroll_view.canPullUp = false;
        empty_view = findViewById(R.id.empty_view);
        title_textview.setText((actionReceive ? "收到的" : "发出的") + "现金红包");
        logoImageView = (CircleImageView) findViewById(R.id.logo_imageview);
        nickname_textview = (TextView) findViewById(R.id.nickname_textview);
        cash_textview = (TextView) findViewById(R.id.cash_textview);
        count_textview = (TextView) findViewById(R.id.count_textview);
        type_textview = (TextView) findViewById(R.id.type_textview);
        type_textview.setText(actionReceive ? "收到的红包记录" : "发出的红包记录");
        list_send_bonus_people = (MyListView) findViewById(R.id.logs_listview);
        bonusLogsListAdapter = new MyGetBonusLogsListAdapter(mActivity);
        bonusLogsListAdapter.setList(boundsLogsVos);
        list_send_bonus_people.setAdapter(bonusLogsListAdapter);
        list_send_bonus_people.setFocusable(false);
        list_send_bonus_people.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only received records open the detail screen, passing the tapped record's
                // bonus_id under the extra "id"; taps in sent mode do nothing.
                if (actionReceive) {
                    Intent intent1 = new Intent(mContext, BonusDetailsActivity.class);
                    intent1.putExtra("id", boundsLogsVos.get(position).bonus_id);
                    mContext.startActivity(intent1);
                }
            }
        });
    }

    public class MyBonusLogRecordListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Going back to page 1 with isLoadMore false makes the response replace the list
            // rather than extend it.
            page = 1;
            isLoadMore = false;
            boundsLogsVos.clear();
            getBounsLogsRequest(bonus_id);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // The page advances before the request; onFailure undoes this for load-more so the
            // next pull-up fetches the same page again.
            isLoadMore = true;
            page++;
            getBounsLogsRequest(bonus_id);
        }
    }

    private void initBonusData() {
        // A success response with no data leaves the header text as it was.
        if (myBonusResponseVo.data != null) {
            cash_textview
                    .setText(Html
                            .fromHtml("<small><font></font></small><big><big><font>"
                                    + (actionReceive ? (myBonusResponseVo.data.gettotal != null ? myBonusResponseVo.data.gettotal : "0") : (myBonusResponseVo.data.puttotal != null ? myBonusResponseVo.data.puttotal
                                    : "0.0"))
                                    + "</font></big></big><small><font color='#dfdfdf'> 现金</font></small>"));
            // The count comes from get_number in received mode and from put_number in sent mode.
            count_textview.setText(Html.fromHtml("<font color='#000000'>红包 </font><font color='#ffeb41'>" + (actionReceive ? myBonusResponseVo.data.get_number : myBonusResponseVo.data.put_number) + "</font>"
                    + "<font> 个</font>"));
        }
    }

    private void getMyBounsRequest() {
        RequestParams params = new RequestParams();
        params.put("uid", Constant.getUserEntity(mActivity).id);
        params.put("token", ProfileUtil.getTokenData(mActivity).token_code);
        params.put("cat_id", 2);// 2是现金红包
        LogUtil.e("test", "params:" + params.toString());
        client.post(mContext, API.BONUS_SERVER_IP + "api/bonus/log/total", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                showProgressDialog(false);
                LogUtil.e("test", "get my bounds=" + responseString.toString());
                // Parsed as BonusGetRecordActivity's MyBonusResponseVo; on success the header is
                // filled, otherwise the server's message is shown as a toast.
                myBonusResponseVo = (BonusGetRecordActivity.MyBonusResponseVo) JsonUtil.jsonToBean(responseString,
                        BonusGetRecordActivity.MyBonusResponseVo.class);
                if (myBonusResponseVo.success) {
                    initBonusData();
                } else {
                    ToastUtil.getInstance(mActivity).showToast(myBonusResponseVo.message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure only hides the dialog; the header keeps its blank text.
                showProgressDialog(false);
            }
        });
    }

    private void getBounsLogsRequest(String bonus_id) {
        RequestParams params = new RequestParams();
        params.put("uid", Constant.getUserEntity(mActivity).id);
        params.put("token", ProfileUtil.getTokenData(mActivity).token_code);
        params.put("page", page);
        params.put("pagesize", pageSize);
        params.put("cat_id", "2");
        // "act" is "get" in received mode and "new" in sent mode.
        params.put("act", actionReceive ? "get" : "new");
        LogUtil.e("test", "params:" + params.toString());
        client.post(mContext, API.BONUS_SERVER_IP + "api/bonus/log/list", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                showProgressDialog(false);
                LogUtil.e("test", "get logs bounds=" + responseString.toString());
                BonusActivity.BonusLogsResponse response = (BonusActivity.BonusLogsResponse) JsonUtil.jsonToBean(responseString,
                        BonusActivity.BonusLogsResponse.class);
                if (response.success) {
                    if (response.data.size() == 0)
                        refresh_scroll_view.canPullUp = false;
                    List<BoundsLogsVo> datas = response.data;
                    if (!isLoadMore)
                        boundsLogsVos.clear();
                    LogUtil.e("test", "total page:" + response.allcount / pageSize);
                    // The page count is allcount/pageSize rounded up, and pull-up stays on while
                    // that count is greater than the current page. For example, allcount 25 gives
                    // 25 % 10 = 5, so 3 pages: page 1 enables pull-up (3 > 1) and page 3 disables
                    // it (3 > 3 is false). With allcount 20 there are exactly 2 pages, so pull-up
                    // turns off on page 2.
                    if (response.allcount % pageSize != 0) {
                        if (((response.allcount / pageSize) + 1) > page) {
                            refresh_scroll_view.canPullUp = true;
                        } else
                            refresh_scroll_view.canPullUp = false;
                    } else {
                        if (((response.allcount / pageSize)) > page) {
                            refresh_scroll_view.canPullUp = true;
                        } else
                            refresh_scroll_view.canPullUp = false;
                    }
                    // Appended after the conditional clear above, so a refresh replaces the list
                    // and a load-more extends it.
                    boundsLogsVos.addAll(datas);
                    bonusLogsListAdapter.notifyDataSetChanged();
                    // The label shows loaded records over the server total, for example 10/25
                    // after the first of three pages.
                    type_textview.setText(actionReceive ? "收到的红包记录(" + boundsLogsVos.size() + "/" + response.allcount + ")" : "发出的红包记录(" + boundsLogsVos.size() + "/" + response.allcount + ")");
                } else {
                    // A non-success response turns pull-up off.
                    refresh_scroll_view.canPullUp = false;
                }
                // The empty view follows allcount whether or not the response reported success.
                if (response.allcount == 0) {
                    empty_view.setVisibility(View.VISIBLE);
                } else {
                    empty_view.setVisibility(View.GONE);
                }
                // refreshFinish is called on every parsed response so the pull header or footer is
                // released; onFailure also releases it and steps a load-more page back.
                refreshLayout.refreshFinish(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showProgressDialog(false);
                // Only a load-more page is stepped back, so the next pull-up retries it; page 1 is
                // never decremented.
                if (isLoadMore && page > 1)
                    page--;
                refreshLayout.refreshFinish(0);
            }
        });
    }

    /**
     * Opens BonusActivity without the login check that sendBonusClick makes.
     */
    public void getBonusClick(View v) {
        startActivity(new Intent(mContext, BonusActivity.class));
    }
}
