/*
 * Callback pair marking the start and the end of a WheelView's scrolling.
 */
package com.android.fm.lock.widgets.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
