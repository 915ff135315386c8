/*
 * Lists the user's income records one page at a time, filtered by a type chosen from the "more"
 * popup. Requests go through the base class's requestByPost with request code 1, and the reply
 * comes back in onResponseSuccess. The pull listener, the popup and the reply handler share
 * pageNum, isLoadMore and optionType. A pull-down or a filter choice resets to page 1 and replaces
 * the list, and a pull-up asks for the next page and appends. Any error, failure or parse
 * exception finishes the pull and gives back a pull-up's page.
 */
package com.android.fm.lock.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.adapter.ProfitsListViewAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.InComeResponseVo;
import com.android.fm.lock.vo.InComeVo;
import com.loopj.android.http.RequestParams;
import com.pulltorefresh.pullableview.PullToRefreshLayout;
import com.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class UserProfitsActivity extends NewBaseActivity {

    PullableListView profits_listview;
    ProfitsListViewAdapter profitsListViewAdapter;
    TextView count_textview;
    View empty_view;

    /**
     * The page number actually sent. The page and rows fields are not read in this class.
     */
    int pageNum = 1;
    int rows = 10;
    /**
     * The adapter is given this same list, so changes to it show after notifyDataSetChanged.
     */
    public List<InComeVo> list = new ArrayList<InComeVo>();

    /**
     * Sent as "k". Popup items 1 to 3 set it to 0, 1 and 2, and pulls keep whatever filter is
     * current.
     */
    int optionType = 0;
    /**
     * Starts true, so the first load appends to the empty list.
     */
    boolean isLoadMore = true;
    int page = 1;
    PullToRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profits);

        connectionManager = ConnectionManager.getInstance(this);

        initBarViews();
        initViews();
    }

    @Override
    protected void sendInitRequest() {
        super.sendInitRequest();
        profitsListRequest(true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("收益明细");
        refreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new MyListener());
        profits_listview = (PullableListView)findViewById(R.id.profits_listview);
        profits_listview.canPullDown = true;
        // Pull-up starts enabled here, and the first reply narrows it using the page info.
        profits_listview.canPullUp = true;
        profitsListViewAdapter = new ProfitsListViewAdapter(mActivity);
        profitsListViewAdapter.setComeVos(list);
        profits_listview.setAdapter(profitsListViewAdapter);

        count_textview = (TextView)findViewById(R.id.count_textview);
        empty_view = findViewById(R.id.empty_view);
    }

    /**
     * isLoading is passed through to requestByPost. The initial load and filter changes pass true,
     * and pull gestures pass false.
     */
    private void profitsListRequest(boolean isLoading) {
        setTitleMessage("");
        RequestParams params = new RequestParams();
        params.put("uid",Constant.getUserEntity(mActivity).id);
        params.put("tk", ProfileUtil.getTokenData(mActivity).token_code);
        params.put("k", optionType);
        params.put("page", pageNum);
        // The trailing 1 is the request code that onResponseSuccess checks to recognise this
        // reply.
        requestByPost(params, API.SERVER_IP+API.PROFIT_LIST_URL, isLoading, 1);
    }

    @Override
    public void onResponseSuccess(String response, int responseCode) {
        super.onResponseSuccess(response, responseCode);
        LogUtil.d("test","response:"+response);
        try {
            // Replies with any other request code are ignored here.
            if (responseCode == 1) {
                InComeResponseVo responseVo = (InComeResponseVo) JsonUtil.jsonToBean(response, InComeResponseVo.class);
                if (responseVo.code == 200) {
                    if (responseVo.success) {
                        if(!isLoadMore) {
                            list.clear();
                        }
                        list.addAll(responseVo.proceed);
                        // Emptiness follows the accumulated list, so a later empty page after
                        // earlier rows keeps the empty view hidden.
                        if(list.size() <= 0) {
                            empty_view.setVisibility(View.VISIBLE);
                        } else {
                            empty_view.setVisibility(View.GONE);
                        }
                        // pageinfo.page is the last page. With pageinfo.page 4, pageNum 3 keeps
                        // pull-up on, and pageNum 4 turns it off.
                        if (responseVo.pageinfo.page <= pageNum) {
                            profits_listview.canPullUp = false;
                            profits_listview.canPullDown = true;
                        } else {
                            profits_listview.canPullUp = true;
                            profits_listview.canPullDown = true;
                        }
                        // The pull layout is finished here on success and also on an error reply
                        // or parse failure.
                        refreshLayout.refreshFinish(0);
                        profitsListViewAdapter.setComeVos(list);
                        profitsListViewAdapter.notifyDataSetChanged();
                    } else {
                        refreshLayout.refreshFinish(0);
                        // A failed pull-up hands its page back, so the next pull retries it. For
                        // example, pageNum 2 advanced to 3 returns to 2, and the server message is
                        // toasted.
                        if (isLoadMore && pageNum > 1) pageNum--;
                        ToastUtil.getInstance(mActivity).showToast(responseVo.message);
                    }
                } else {
                    refreshLayout.refreshFinish(0);
                    if (isLoadMore && pageNum > 1) pageNum--;
                }
                // Checked apart from the 200 branch, so an expired session signs out, closes this
                // screen and opens sign-in with this class as the return target.
                if(responseVo.code == 1001) {
                    Constant.logout(mActivity);
                    finish();
                    Intent intent = new Intent(UserProfitsActivity.this, SignInActivity.class);
                    intent.putExtra("returnActivity", UserProfitsActivity.class.getName());
                    startActivity(intent);
                    ToastUtil.getInstance(mActivity).showToast("登录已失效,请重新登录");
                }
            }
        } catch (Exception e) {
            refreshLayout.refreshFinish(0);
            if (isLoadMore && pageNum > 1) pageNum--;
            ToastUtil.getInstance(mActivity).showToast("数据加载失败");
        }
    }

    @Override
    public void onResponseFailed(String msg) {
        super.onResponseFailed(msg);
        refreshLayout.refreshFinish(0);
        if (isLoadMore && pageNum > 1) pageNum--;
    }

    @Override
    public void onMorePopupClick(View view) {
        // The popup and its listeners are built once on first tap and reused. The popup field and
        // menu adapter are inherited.
        if(morePopupWindow==null) {
            View content_view = getLayoutInflater().inflate(R.layout.more_dialog_popup,null,false);
            morePopupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
            morePopupWindow.setContentView(content_view);
            ListView listView = (ListView)content_view.findViewById(R.id.menu_more_listview);
            menuMoreListViewAdapter.setMore(getResources().getStringArray(R.array.profits_list_more_menu_array));
            listView.setAdapter(menuMoreListViewAdapter);
            morePopupWindow.setFocusable(true);
            morePopupWindow.setTouchable(true);
            morePopupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            morePopupWindow.setBackgroundDrawable(dw);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Item 0 opens the slide menu screen with CLEAR_TOP. Items 1 to 3 each show
                    // their label as the title, reset to page 1 in replace mode, pick filter pos
                    // minus 1, and reload with the loading flag set.
                    if(pos == 0) {
                        Intent intent = new Intent(mContext, SlideMenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    if(pos == 1) {
                        title_textview.setText(menuMoreListViewAdapter.getMore()[pos]);
                        isLoadMore = false;
                        pageNum = 1;
                        optionType = 0;
                        profitsListRequest(true);
                    }
                    if(pos == 2) {
                        title_textview.setText(menuMoreListViewAdapter.getMore()[pos]);
                        isLoadMore = false;
                        pageNum = 1;
                        optionType = 1;
                        profitsListRequest(true);
                    }
                    if(pos == 3) {
                        title_textview.setText(menuMoreListViewAdapter.getMore()[pos]);
                        isLoadMore = false;
                        pageNum = 1;
                        optionType = 2;
                        profitsListRequest(true);
                    }
                    // The popup closes after any item, including one outside 0 to 3.
                    morePopupWindow.dismiss();
                }
            });
            content_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    morePopupWindow.dismiss();
                    // Returning false lets the touch go on to normal click handling after the
                    // dismiss.
                    return false;
                }
            });
            content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePopupWindow.dismiss();
                }
            });
        }
        // Tapping the more button again while the popup shows closes it, so the button toggles.
        if(morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        } else {
            morePopupWindow.showAsDropDown(view, 0, 15);
        }
    }

    /**
     * The reload keeps the current optionType, so pulling stays within the chosen filter.
     */
    public class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            pageNum=1;
            isLoadMore = false;
            profitsListRequest(false);
        }
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            isLoadMore = true;
            pageNum++;
            profitsListRequest(false);
        }
    }
}
