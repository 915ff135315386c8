package com.android.fm.lock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.OrdersFragmentPagerAdapter;
import com.android.fm.lock.fragment.OrderCompleteFragment;
import com.android.fm.lock.fragment.OrderHavePayFragment;
import com.android.fm.lock.fragment.OrderNotPayFragment;
import com.android.fm.lock.fragment.OrderNotRecFragment;
import com.android.fm.lock.http.ConnectionManager;

import java.util.ArrayList;

/**
 * 我的订单: one page per order status (unpaid, paid, awaiting receipt, complete), with a tab
 * label per page.
 */
public class MyOrdersActivity extends NewBaseActivity {

    OrdersFragmentPagerAdapter fragmentPagerAdapter;
    ViewPager viewPager;
    TextView[] tabs;
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_my_orders);
        connectionManager = ConnectionManager.getInstance(this);
        initBarViews();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("我的订单");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragmentList.add(new OrderNotPayFragment());
        fragmentList.add(new OrderHavePayFragment());
        fragmentList.add(new OrderNotRecFragment());
        fragmentList.add(new OrderCompleteFragment());
        fragmentPagerAdapter = new OrdersFragmentPagerAdapter(getSupportFragmentManager());
        fragmentPagerAdapter.setList(fragmentList);
        viewPager.setAdapter(fragmentPagerAdapter);
        tabs = new TextView[]{
                (TextView) findViewById(R.id.order_notpay_textview),
                (TextView) findViewById(R.id.order_havepay_textview),
                (TextView) findViewById(R.id.order_notrec_textview),
                (TextView) findViewById(R.id.order_complete_textview)
        };
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(
                    i == position ? R.color.actionbar_bg : R.color.rank_text_selector));
        }
    }
}
