/*
 * Wraps a success flag and one AccountVo, which stays null until assigned.
 */
package com.android.fm.lock.vo;

public class AccountResponse {
	public boolean success;
	public AccountVo score;
}
