/*
 * Persists app settings and cached account data in Android SharedPreferences, with one static
 * setter and getter pair per item and clear methods for some. Each call opens a named private
 * preferences file by name, so a getter sees a setter's value only when both use the same file
 * name and key. For example, the remember-account flag, the saved credentials, lock music and the
 * call-ad switch all live in "systemProfile". Writers go through an Editor and commit, which
 * writes synchronously before returning. A missing key makes a getter return that key's own
 * default, so any read before the first save yields the default.
 */
package com.android.fm.lock.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.fm.lock.vo.AccountVo;
import com.android.fm.lock.vo.TokenVo;
import com.android.fm.lock.vo.UserVo;
import com.baidu.location.BDLocation;

public class ProfileUtil {

	/**
	 * 保存锁屏样式
	 * 
	 * @param mContext
	 * @param isOpen
	 *            true new风格 false old风格
	 */
	public static void setLockStyle(Context mContext, boolean isOpen) {
		// The "lockProfile" file and the key "newsStyle" must match exactly in getLockStyle, or
		// the saved style will not be found.
		SharedPreferences sp = mContext.getSharedPreferences("lockProfile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("newsStyle", isOpen);
		editor.commit();
	}

	/**
	 * 获取锁屏样式
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean getLockStyle(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("lockProfile",
				Activity.MODE_PRIVATE);
		// The default is true, so the new style is reported until setLockStyle(false) has been
		// saved.
		return sp.getBoolean("newsStyle", true);
	}

	/**
	 * 保存用户id
	 * 
	 * @param mContext
	 * @param userid
	 */
	public static void setUserId(Context mContext, String userid) {
		SharedPreferences sp = mContext.getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userid", userid);
		editor.commit();
	}

	/**
	 * 获取用户id
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean getUserId(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		// This returns no id, only whether a non-empty id is stored: both a never-saved id and an
		// id saved as "" give false.
		return sp.getString("userid", "").length() > 0;
	}

	/**
	 * 保存是否记住帐号
	 * 
	 * @param mContext
	 * @param isOpen
	 */
	public static void setRemeberBusiness(Context mContext, boolean isOpen) {
		SharedPreferences sp = mContext.getSharedPreferences("systemProfile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isRemeberBusiness", isOpen);
		editor.commit();
	}

	/**
	 * 获取是否记住帐号
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean getRemeberBusinessSet(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("systemProfile",
				Activity.MODE_PRIVATE);
		// The default is true, so remembering the account is on until it is explicitly turned off.
		return sp.getBoolean("isRemeberBusiness", true);
	}

	/**
	 * 保存帐号密码
	 * 
	 * @param mContext
	 * @param account
	 * @param pwd
	 */
	public static void setRemeberBusinessAccount(Context mContext,
			String account, String pwd) {
		SharedPreferences sp = mContext.getSharedPreferences("systemProfile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Account and password go into "systemProfile" beside the remember flag, stored as the
		// plain strings passed in.
		editor.putString("account", account);
		editor.putString("pwd", pwd);
		editor.commit();
	}

	/**
	 * 清空帐号密码
	 * 
	 * @param mContext
	 */
	public static void clearRemeberBusinessAccount(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("systemProfile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clearing writes empty strings instead of removing the keys, so
		// getRemeberBusinessSetAccount then returns {"", ""}, the same as before any save.
		editor.putString("account", "");
		editor.putString("pwd", "");
		editor.commit();
	}

	/**
	 * 获取用户帐号密码
	 * 
	 * @param mContext
	 * @return
	 */
	public static String[] getRemeberBusinessSetAccount(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("systemProfile",
				Activity.MODE_PRIVATE);
		// Index 0 holds the account and index 1 the password, and callers depend on this order.
		String[] b = { sp.getString("account", ""),
				sp.getString("pwd", "") };
		return b;
	}

	/**
	 * 保存锁屏音乐置
	 * 
	 * @param mContext
	 * @param isOpen
	 *            true 锁屏音乐开 false 锁屏音乐关
	 */
	public static void setLockVolSet(Context mContext, boolean isOpen) {
		SharedPreferences sp = mContext.getSharedPreferences("systemProfile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isVolOpen", isOpen);
		editor.commit();
	}

	/**
	 * 获取锁屏音乐置
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean getLockVolSet(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("systemProfile",
				Activity.MODE_PRIVATE);
		// The default is false, so lock music stays off until it is enabled.
		return sp.getBoolean("isVolOpen", false);
	}

	/**
	 * 保存推送设置
	 * 
	 * @param mContext
	 * @param isOpen
	 *            true 推送开 false 推送关
	 */
	public static void setPushlSet(Context mContext, boolean isOpen) {
		SharedPreferences sp = mContext.getSharedPreferences("pushProfile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isPushOpen", isOpen);
		editor.commit();
	}

	/**
	 * 获取推送设置
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean getPushSet(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("pushProfile",
				Activity.MODE_PRIVATE);
		// Push is reported on (true) until a value is saved.
		return sp.getBoolean("isPushOpen", true);
	}

	/**
	 * 保存来电广告置
	 * 
	 * @param mContext
	 * @param isOpen
	 *            true 来电广告开 false 来电广告关
	 */
	public static void setCallAdvSet(Context mContext, boolean isOpen) {
		SharedPreferences sp = mContext.getSharedPreferences("systemProfile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isCallAdvOpen", isOpen);
		editor.commit();
	}

	/**
	 * 获取来电广告设置
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean getCallAdvSet(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("systemProfile",
				Activity.MODE_PRIVATE);
		// The call-ad switch defaults to on (true) when nothing is stored.
		return sp.getBoolean("isCallAdvOpen", true);
	}
	
	/**
	 * 设置通话状态
	 * 
	 * @param mContext
	 * @param isCalling
	 *            true 通话状态 false 非通话状态
	 */
	public static void setCallStatus(Context mContext, boolean isCalling) {
		// The call status and the call feature switch share "callingProfile" but use separate
		// keys, so setting one never changes the other.
		SharedPreferences sp = mContext.getSharedPreferences("callingProfile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isCalling", isCalling);
		editor.commit();
	}

	/**
	 * 获取通话状态置
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean getCallStatus(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("callingProfile",
				Activity.MODE_PRIVATE);
		// With no saved value, the device counts as not in a call.
		return sp.getBoolean("isCalling", false);
	}
	
	/**
	 * 保存来电功能设置
	 * 
	 * @param mContext
	 * @param isCallOpen
	 *            true 开 false 关
	 */
	public static void setCallSet(Context mContext, boolean isCallOpen) {
		SharedPreferences sp = mContext.getSharedPreferences("callingProfile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isCallOpen", isCallOpen);
		editor.commit();
	}

	/**
	 * 获取来电功能设置
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean getCallSet(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("callingProfile",
				Activity.MODE_PRIVATE);
		// The call feature is reported enabled (true) until it is saved otherwise.
		return sp.getBoolean("isCallOpen", true);
	}
	
	

	/**
	 * 清空用户信息
	 * 
	 * @param mContext
	 */
	public static void clearUserInfo(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("profile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// This works on the "profile" file: id is reset to "0" while phone and pwd become empty
		// strings.
		editor.putString("id", "0");
		editor.putString("phone", "");
		editor.putString("pwd", "");
		editor.commit();
	}

	/**
	 * 首次升级提醒
	 */
	public static void setShowStatus(Context mContext, boolean isShow) {
		// setShowStatus and getShowStatus share this file and the key "isShow", and the getter's
		// default is false.
		SharedPreferences sp = mContext.getSharedPreferences(
				"update_profile1.34", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isShow", isShow);
		editor.commit();
	}

	/**
	 * 获取当天已提醒次数
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getShowCount(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("count",
				Activity.MODE_PRIVATE);
		// The count is kept as a String and is "" when unset, so callers must parse it and handle
		// the empty case.
		return sp.getString("count", "");
	}

	/**
	 * 设置每天已提醒次数
	 * 
	 * @param mContext
	 * @param count
	 */
	public static void setShowCount(Context mContext, String count) {
		SharedPreferences sp = mContext.getSharedPreferences("count",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("count", count);
		editor.commit();
	}

	/**
	 * 获取当天最后一次提醒时间
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getDate(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("date",
				Activity.MODE_PRIVATE);
		// The date is returned exactly as setDate stored it, or "" when nothing was saved.
		return sp.getString("date", "");
	}

	/**
	 * 设置每天最后一次提醒时间
	 * 
	 * @param mContext
	 * @param date
	 */
	public static void setDate(Context mContext, String date) {
		SharedPreferences sp = mContext.getSharedPreferences("date",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("date", date);
		editor.commit();
	}

	/**
	 * 首次升级提醒
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean getShowStatus(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(
				"update_profile1.34", Activity.MODE_PRIVATE);
		return sp.getBoolean("isShow", false);
	}

	/**
	 * 保存gps定位信息
	 * 
	 * @param mContext
	 * @param bdLocation
	 */
	public static void setGpsData(Context mContext, BDLocation bdLocation) {
		SharedPreferences sp = mContext.getSharedPreferences("gpsFile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// SharedPreferences offers no double type, so each double coordinate is turned into text
		// and parsed as a float before it is stored.
		editor.putFloat("longitude",
				Float.parseFloat(String.valueOf(bdLocation.getLongitude())));
		editor.putFloat("latitude",
				Float.parseFloat(String.valueOf(bdLocation.getLatitude())));
		editor.commit();
	}

	/**
	 * 获取gps信息
	 * 
	 * @param mContext
	 * @return
	 */
	public static BDLocation getGpsData(Context mContext) {
		BDLocation bdLocation = new BDLocation();
		SharedPreferences sp = mContext.getSharedPreferences("gpsFile",
				Activity.MODE_PRIVATE);
		// With nothing saved, both coordinates come back as 0, so a location of (0, 0) means no
		// fix was stored.
		bdLocation.setLongitude(sp.getFloat("longitude", 0));
		bdLocation.setLatitude(sp.getFloat("latitude", 0));
		return bdLocation;
	}

	/**
	 * 清空用户信息
	 * 
	 * @param mContext
	 */
	public static void clearUserVo(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("user_profile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Every key saveUserVo writes is set to "", which matches getUserVo's defaults, so a
		// cleared profile reads the same as one never saved.
		editor.putString("id", "");
		editor.putString("username", "");
		editor.putString("nickname", "");
		editor.putString("headimage", "");
		editor.putString("sex", "");
		editor.putString("telephone", "");
		editor.putString("cellphone", "");
		editor.putString("birthday", "");
		editor.putString("invitecode", "");
		editor.putString("register_time", "");
		editor.commit();
	}

	/**
	 * 保存用户信息
	 * 
	 * @param mContext
	 * @param userInfo
	 */
	public static void saveUserVo(Context mContext, UserVo userInfo) {
		SharedPreferences sp = mContext.getSharedPreferences("user_profile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Each UserVo field is stored under its own name, and getUserVo reads back these same ten
		// keys.
		editor.putString("id", userInfo.id);
		editor.putString("username", userInfo.username);
		editor.putString("nickname", userInfo.nickname);
		editor.putString("headimage", userInfo.headimage);
		editor.putString("sex", userInfo.sex);
		editor.putString("telephone", userInfo.telephone);
		editor.putString("cellphone", userInfo.cellphone);
		editor.putString("birthday", userInfo.birthday);
		editor.putString("invitecode", userInfo.invitecode);
		editor.putString("register_time", userInfo.register_time);
		editor.commit();
	}

	/**
	 * 获取用户信息
	 * 
	 * @param mContext
	 * @return
	 */
	public static UserVo getUserVo(Context mContext) {
		UserVo userInfo = new UserVo();
		SharedPreferences sp = mContext.getSharedPreferences("user_profile",
				Activity.MODE_PRIVATE);
		// The read order differs from saveUserVo, but the keys match one to one.
		userInfo.id = sp.getString("id", "");
		userInfo.birthday = sp.getString("birthday", "");
		userInfo.nickname = sp.getString("nickname", "");
		userInfo.username = sp.getString("username", "");
		userInfo.headimage = sp.getString("headimage", "");
		userInfo.sex = sp.getString("sex", "");
		userInfo.telephone = sp.getString("telephone", "");
		userInfo.cellphone = sp.getString("cellphone", "");
		userInfo.invitecode = sp.getString("invitecode", "");
		userInfo.register_time = sp.getString("register_time", "");
		return userInfo;
	}

	/**
	 * 保存用户帐号信息
	 * 
	 * @param mContext
	 * @param accountVo
	 */
	public static void saveAccountVo(Context mContext, AccountVo accountVo) {
		SharedPreferences sp = mContext.getSharedPreferences("score_profile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("id", accountVo.id);
		editor.putString("score", accountVo.score);
		editor.putString("uid", accountVo.uid);
		editor.putString("score_exchanged", accountVo.score_exchanged);
		editor.putString("score_reward", accountVo.score_reward);
		editor.putString("score_total", accountVo.score_total);
		editor.putString("score_today", accountVo.score_today);
		editor.commit();
	}

	/**
	 * 清空用户帐号信息
	 * 
	 * @param mContext
	 */
	public static void clearAccountVo(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("score_profile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clearing writes "", while getAccountVo falls back to "0" only for absent keys, so after
		// a clear the fields read "" and before any save they read "0".
		editor.putString("id", "");
		editor.putString("score", "");
		editor.putString("uid", "");
		editor.putString("score_exchanged", "");
		editor.putString("score_reward", "");
		editor.putString("score_total", "");
		editor.putString("score_today", "");
		editor.commit();
	}

	/**
	 * 获取用户帐号信息
	 * 
	 * @param mContext
	 * @return
	 */
	public static AccountVo getAccountVo(Context mContext) {
		AccountVo accountVo = new AccountVo();
		SharedPreferences sp = mContext.getSharedPreferences("score_profile",
				Activity.MODE_PRIVATE);
		// The "0" defaults apply only when a key was never written.
		accountVo.id = sp.getString("id", "0");
		accountVo.uid = sp.getString("uid", "0");
		accountVo.score = sp.getString("score", "0");
		accountVo.score_exchanged = sp.getString("score_exchanged", "0");
		accountVo.score_reward = sp.getString("score_reward", "0");
		accountVo.score_total = sp.getString("score_total", "0");
		accountVo.score_today = sp.getString("score_today", "0");
		return accountVo;
	}

	/**
	 * 保存用户sessionid信息
	 * 
	 * @param mContext
	 * @param tokenVo
	 */
	public static void saveTokenData(Context mContext, TokenVo tokenVo) {
		SharedPreferences sp = mContext.getSharedPreferences("token_profile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The token code and its validity are stored as strings, exactly as given, with no
		// parsing.
		editor.putString("token_code", tokenVo.token_code);
		editor.putString("token_valid", tokenVo.token_valid);
		editor.commit();
	}

	/**
	 * 清空用户sessionid信息
	 * 
	 * @param mContext
	 */
	public static void clearTokenData(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("token_profile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Empty strings here match getTokenData's defaults.
		editor.putString("token_code", "");
		editor.putString("token_valid", "");
		editor.commit();
	}

	/**
	 * 获取用户sessionid信息
	 * 
	 * @param mContext
	 * @return
	 */
	public static TokenVo getTokenData(Context mContext) {
		TokenVo tokenVo = new TokenVo();
		SharedPreferences sp = mContext.getSharedPreferences("token_profile",
				Activity.MODE_PRIVATE);
		tokenVo.token_code = sp.getString("token_code", "");
		tokenVo.token_valid = sp.getString("token_valid", "");
		return tokenVo;
	}

	/**
	 * 保存E模式开关
	 * 
	 * @param mContext
	 * @param isOpen
	 *            true 开 false 关
	 */
	public static void setEmodelSet(Context mContext, boolean isOpen) {
		SharedPreferences sp = mContext.getSharedPreferences("e_profile",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The key "isOpen" in "e_profile" is read by getEmodeSet, which defaults to false.
		editor.putBoolean("isOpen", isOpen);
		editor.commit();
	}

	/**
	 * 获取E模式开关
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean getEmodeSet(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("e_profile",
				Activity.MODE_PRIVATE);
		return sp.getBoolean("isOpen", false);
	}
}
