package com.android.fm.lock.widgets.regionwheel;

/**
 * Listener for a tap on one WheelView item, given by index.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when an item in the wheelview 
     * has been clicked.
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
