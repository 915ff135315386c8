/*
 * Callback interface that reports a single int position to its implementer.
 */
package com.android.fm.lock.listener;

public interface ChangePageCallback
{
    void change(int position);
}
