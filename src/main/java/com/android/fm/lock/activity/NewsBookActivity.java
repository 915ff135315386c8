/*
 * Lists news categories the user can subscribe to and lets each row add or cancel its
 * subscription. The category list is fetched with a GET tagged request code 1, while a row's
 * action arrives through addSubClick and goes out as a POST tagged request code 2;
 * onResponseSuccess tells the two apart by that code. A successful change shows a toast chosen by
 * the stored sub value and then reloads the list without a progress indicator. A 1001 reply to the
 * list request logs the user out and opens the sign-in screen with this activity as the return
 * target.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.os.Bundle;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.NewsBookListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.NewsCategoryVo;
import com.loopj.android.http.RequestParams;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻订阅
 */
public class NewsBookActivity extends NewBaseActivity implements NewsBookListViewAdapter.AddSubCallback {
    PullableListView goods_listview;
    NewsBookListViewAdapter bookListViewAdapter;
    /**
     * Shared with the adapter through setList and refreshed in place on each list response.
     */
    List<NewsCategoryVo> list = new ArrayList<NewsCategoryVo>();
    /**
     * The sub value of the latest add or cancel request, read when its response arrives to choose
     * the toast text; 0 means cancel.
     */
    int sub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_news_book_layout);
        connectionManager = ConnectionManager.getInstance(this);
        initBarViews();
        initViews();
    }

    protected void initViews() {
        super.initViews();
        title_textview.setText("新闻订阅");
        PullToRefreshLayout pull_refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pull_refresh_view.setOnRefreshListener(new MyListener());
        goods_listview = (PullableListView) findViewById(R.id.goods_listview);
        // Both pull gestures are turned off on the list.
        goods_listview.canPullDown = false;
        goods_listview.canPullUp = false;
        // The activity is passed as the AddSubCallback, so row actions come back through
        // addSubClick.
        bookListViewAdapter = new NewsBookListViewAdapter(this, this);
        bookListViewAdapter.setList(list);
        goods_listview.setAdapter(bookListViewAdapter);
    }

    @Override
    protected void sendInitRequest() {
        super.sendInitRequest();
        // true shows the progress indicator for the first load.
        requestCategroyNews(true);
    }

    /**
     * 请求新闻分类
     */
    private void requestCategroyNews(boolean progressShow) {
        RequestParams params = new RequestParams();
        // Each request sends the user id and the stored token as uid and tk.
        params.put("uid", Constant.getUserEntity(mActivity).id);
        params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);

        requestByGet(params, (API.SERVER_IP + API.NEWS_SUB_URL),
                progressShow, 1);
    }

    /**
     * 添加，取消订阅新闻
     */
    private void requestAddSubCategroyNews(int nt, int sub) {
        // Stored before sending so onResponseSuccess can tell a cancel from a subscribe.
        this.sub = sub;
        RequestParams params = new RequestParams();
        params.put("uid", Constant.getUserEntity(mActivity).id);
        params.put("nt", nt);
        params.put("sub", sub);
        params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
        LogUtil.d("test", "add sub params: nt=" + nt + "&sub=" + sub);
        // Request code 2 routes the reply to the subscription branch of onResponseSuccess.
        requestByPost(params, (API.SERVER_IP + API.ADD_NEWS_SUB_URL)
                , true, 2);
    }

    /**
     * Shape the list response is parsed into: a status code, a success flag and the category
     * array.
     */
    public class ReponseVo {
        public int code;
        public boolean success;
        public List<NewsCategoryVo> category = new ArrayList<NewsCategoryVo>();
    }

    @Override
    public void onResponseSuccess(String response, int responseCode) {
        super.onResponseSuccess(response, responseCode);
        LogUtil.d("test", "response:" + response);
        if (responseCode == 1) {
            ReponseVo reponseVo = (ReponseVo) JsonUtil.jsonToBean(response,
                    ReponseVo.class);
            // The list is replaced only when the code is 200 and success is true; other replies
            // leave the current rows on screen.
            if (reponseVo.code == 200 && reponseVo.success) {
                list.clear();
                list.addAll(reponseVo.category);
                bookListViewAdapter.setList(list);
                bookListViewAdapter.notifyDataSetChanged();
                LogUtil.d("test", "response size:" + list.size());
            }
            // 1001 closes this screen and opens SignInActivity, passing this class name as
            // returnActivity.
            if (reponseVo.code == 1001) {
                Constant.logout(mActivity);
                finish();
                Intent intent = new Intent(this, SignInActivity.class);
                intent.putExtra("returnActivity",
                        NewsBookActivity.class.getName());
                startActivity(intent);
                ToastUtil.getInstance(mActivity).showToast(
                        "登录已失效,请重新登录");
            }
        }
        try {
            if (responseCode == 2) {
                boolean flag = (Boolean) JsonUtil.getJsonValue(response,
                        "success");
                if (flag) {
                    // Example: a cancel click sends sub = 0 and shows the cancel toast; any other
                    // sub value shows the subscribe toast.
                    if (sub == 0) {
                        ToastUtil.getInstance(mActivity).showToast("取消成功");
                    } else {
                        ToastUtil.getInstance(mActivity).showToast("订阅成功");
                    }
                    // false reloads the list without the progress indicator so the rows show the
                    // new subscription state.
                    requestCategroyNews(false);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void addSubClick(int nt, int sub) {
        requestAddSubCategroyNews(nt, sub);
    }

    /**
	 * 下拉刷新,上拉加载
	 */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        }
    }
}
