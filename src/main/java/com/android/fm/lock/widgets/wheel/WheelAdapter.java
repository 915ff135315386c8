/*
 * Supplies wheel items as strings by index, with item count and maximum length.
 */
package com.android.fm.lock.widgets.wheel;

public interface WheelAdapter {
    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
