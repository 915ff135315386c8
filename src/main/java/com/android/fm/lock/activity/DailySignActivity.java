/*
 * Shows a seven-cell grid for the week and marks how many days the user has already signed in. The
 * count first comes from the "signCount" intent extra and fills the adapter's day-to-flag map in
 * initData. checkIsSignRequest then posts the user id and token to the sign endpoint. When a reply
 * arrives, it rebuilds the same map from the returned sign_count and redraws the grid. Tapping any
 * cell opens ShakeActivity with the current count.
 */
package com.android.fm.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.NDialogSignAdapter;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.vo.GetQianDaoMessageVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 每日签到
 */
public class DailySignActivity extends NewBaseActivity
{
    GetQianDaoMessageVo qianDaoMessage;
    int signCount;
    GridView gridView;
    int resId;
    int resId1;
    LayoutInflater inflater;
    NDialogSignAdapter dailySignAdapter;
    AsyncHttpClient client = new AsyncHttpClient();
    ImageView imageView;
    ImageView imageView2;
    Activity context;
    RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        connectionManager = ConnectionManager.getInstance(this);
        setContentView(R.layout.activity_dailysign);
        initBarViews();
        // A missing extra gives -1, so in initData no index passes i < signCount and all seven
        // days start unsigned.
        signCount = getIntent().getIntExtra("signCount", -1);
        // initViews must run before initData, because initData sets up gridView, which initViews
        // looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews()
    {
        gridView = (GridView) findViewById(R.id.gv_sign);
        title_textview.setText("每日签到");
    }

    @Override
    protected void sendInitRequest()
    {
        super.sendInitRequest();
        checkIsSignRequest();
    }

    private void initData()
    {
        dailySignAdapter = new NDialogSignAdapter(this);
        // Indexes 0 to 6 stand for the seven days, and the first signCount of them are marked
        // signed. For signCount 3, days 0, 1 and 2 get true and days 3 to 6 get false. Any count
        // of 7 or more marks all seven.
        for (int i = 0; i < 7; i++)
        {
            if (i < signCount)
            {
                dailySignAdapter.getIsSignMap().put(i, true);
            }
            else
            {
                dailySignAdapter.getIsSignMap().put(i, false);
            }
        }
        gridView.setHorizontalSpacing(10);
        gridView.setVerticalSpacing(10);
        gridView.setAdapter(dailySignAdapter);
        // Every cell opens the same screen. The tapped position is not used; only the count is
        // passed on.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(DailySignActivity.this, ShakeActivity.class);
                intent.putExtra("signCount", signCount);
                startActivity(intent);
            }
        });
    }

    /**
     * 判断当天是否已签到
     */
    public void checkIsSignRequest()
    {
        RequestParams params = new RequestParams();
        params.put("tk", ProfileUtil.getTokenData(context).token_code);
        params.put("uid", Constant.getUserEntity(context).id);
        // The reply replaces signCount, so later cell taps pass the server's count rather than the
        // one from the intent.
        client.post(API.SERVER_IP + "android/task/sign", params, new TextHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                GetQianDaoMessageVo qianDaoMessage = (GetQianDaoMessageVo) JsonUtil.jsonToBean(responseString, GetQianDaoMessageVo.class);
                signCount = qianDaoMessage.sign_count;
                LogUtil.e("test", SlideMenuActivity.class.getName() + ":" + responseString);
                // Uses the same marking rule as initData, applied to the server's count.
                // notifyDataSetChanged is what makes the grid redraw from the changed map.
                for (int i = 0; i < 7; i++)
                {
                    if (i < signCount)
                    {
                        dailySignAdapter.getIsSignMap().put(i, true);
                    }
                    else
                    {
                        dailySignAdapter.getIsSignMap().put(i, false);
                    }
                }
                dailySignAdapter.notifyDataSetChanged();
            }

            // On failure the grid keeps the marks built from the intent extra.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
            }
        });
    }
}
