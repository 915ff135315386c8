/*
 * Declares no methods, so it serves only as a type to implement.
 */
package com.android.fm.lock.listener;

public interface OrderCallBack {
}
