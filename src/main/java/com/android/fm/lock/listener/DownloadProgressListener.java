/*
 * Receives a size value as an int through a single callback method.
 */
package com.android.fm.lock.listener;

public interface DownloadProgressListener {
   public void onDownloadSize(int size);
}
