/*
 * Ends pull-to-refresh and load-more gestures after a fixed one-second delay without loading any
 * data. Each callback posts a delayed empty message, and its handler reports completion with code
 * 0.
 */
package com.android.fm.lock.listener;

import android.os.Handler;
import android.os.Message;

import com.pulltorefresh.pullableview.PullToRefreshLayout;

public class RefreshListener implements PullToRefreshLayout.OnRefreshListener {
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // pull refresh finish
                pullToRefreshLayout.refreshFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);


    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 1000);


    }
}
