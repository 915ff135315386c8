/*
 * Callback contract taking a WheelView with its old and new int values.
 */
package com.android.fm.lock.widgets.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
