/*
 * Shows a three-page ranking screen in which a ViewPager holds MyRankFragment,
 * ExchangeRankFragment and TotalRankFragment, and three tab labels switch pages when clicked.
 * InitImageView measures the underline image and the screen to work out a centering offset, and
 * the page-change listener uses that offset to precompute cursor positions. onCreate must run
 * InitImageView before initViews, because the listener built in initViews reads offset and bmpW
 * when it is constructed. On each page selection the listener slides the cursor with a 300 ms
 * TranslateAnimation, sets the bar title, highlights the chosen label and saves currIndex as the
 * start point for the next move.
 */
package com.android.fm.lock.activity;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.OrdersFragmentPagerAdapter;
import com.android.fm.lock.fragment.ExchangeRankFragment;
import com.android.fm.lock.fragment.MyRankFragment;
import com.android.fm.lock.fragment.TotalRankFragment;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.util.LogUtil;

import java.util.ArrayList;

/**
 * 排行榜
 */
public class NewRankActivity extends NewBaseActivity {

    OrdersFragmentPagerAdapter fragmentPagerAdapter;
    ViewPager viewPager;
    TextView title1_textview, title2_textview, title3_textview, title4_textview;
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private ImageView cursor;
    private int bmpW; // 滑动图片的宽度
    /**
     * Left margin that centers the cursor within one third of the screen width; set in
     * InitImageView.
     */
    private int offset = 0;
    /**
     * Page the cursor currently sits under; onPageSelected reads it to pick the animation start
     * and then overwrites it.
     */
    private int currIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_acitivty_rank);
        connectionManager = ConnectionManager.getInstance(this);
        initBarViews();
        // Must come before initViews so offset and bmpW are set before MyOnPageChangeListener
        // captures them in its field initializers.
        InitImageView();
        initViews();
    }

    protected void initViews() {
        super.initViews();
        title_textview.setText("排行榜");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The add order fixes the page indices: 0 is my rank, 1 is exchange rank and 2 is total
        // rank, matching the label listeners below.
        fragmentList.add(new MyRankFragment());
        fragmentList.add(new ExchangeRankFragment());
        fragmentList.add(new TotalRankFragment());
        fragmentPagerAdapter = new OrdersFragmentPagerAdapter(
                getSupportFragmentManager());
        fragmentPagerAdapter.setList(fragmentList);
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        title1_textview = (TextView) findViewById(R.id.text1);
        title3_textview = (TextView) findViewById(R.id.text3);
        title4_textview = (TextView) findViewById(R.id.text4);
        // The labels text1, text3 and text4 map to pages 0, 1 and 2.
        title1_textview.setOnClickListener(new MyOnClickListener(0));
        title3_textview.setOnClickListener(new MyOnClickListener(1));
        title4_textview.setOnClickListener(new MyOnClickListener(2));
    }
    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        // Width in pixels of the decoded underline drawable, used to size the cursor track.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.n_blue_line_bg).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Example: a 1080 px wide screen and a 200 px line give (360 - 200) / 2 = 80, which
        // centers the line in the first third.
        offset = (screenW / 3 - bmpW) / 2;
        LogUtil.e("test", "bmpW:" + bmpW);
        LogUtil.e("test", "offset:" + offset);
        Matrix matrix = new Matrix();
        // Shifts the cursor image by offset so it starts under the first label.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);
    }

    /**
     * Switches the pager to a fixed page index given at construction; the page-change listener
     * then moves the cursor and updates the title.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Computed once when the listener is created; with offset 80 and bmpW 200 this gives one =
         * 280, two = 360 and three = 720, the x shifts used as cursor positions.
         */
        int one = offset + bmpW;
        int two = one + offset;
        int three = two * 2;

        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int arg0) {
            Animation animation = null;
            // The start position comes from currIndex, the page being left, and the end position
            // from arg0, the page being entered.
            switch (arg0) {
            case 0:
                if (currIndex == 1) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                } else if (currIndex == 2) {
                    // 从移动到最右边 到 移动到最左边的距离
                    animation = new TranslateAnimation(three, 0, 0, 0);
                }
                // The selected label gets the actionbar_bg color and the other two get
                // rank_text_selector.
                title_textview.setText("我的排名");
                title1_textview.setTextColor(getResources().getColor(
                        R.color.actionbar_bg));
                title3_textview.setTextColor(getResources().getColor(
                        R.color.rank_text_selector));
                title4_textview.setTextColor(getResources().getColor(
                        R.color.rank_text_selector));
                break;
            case 1:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, two, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(three, two, 0, 0);
                }
                title_textview.setText("兑换排名");

                title1_textview.setTextColor(getResources().getColor(
                        R.color.rank_text_selector));
                title3_textview.setTextColor(getResources().getColor(
                        R.color.actionbar_bg));
                title4_textview.setTextColor(getResources().getColor(
                        R.color.rank_text_selector));
                break;
            case 2:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, three, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(two, three, 0, 0);
                }
                title_textview.setText("总排名");
                title1_textview.setTextColor(getResources().getColor(
                        R.color.rank_text_selector));
                title3_textview.setTextColor(getResources().getColor(
                        R.color.rank_text_selector));
                title4_textview.setTextColor(getResources().getColor(
                        R.color.actionbar_bg));
                break;
            }
            // Saved before animating so that the next selection starts from this page's position.
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            // Duration is in milliseconds.
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }

    }
}
