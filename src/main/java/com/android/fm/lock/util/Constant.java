/*
 * Holds shared integer codes for server responses, lock directions, ad actions, profile edits and
 * points actions, together with login state kept in static memory. isLogin reads the stored token,
 * checks its age, loads the user into the static cache if needed, and clears everything when the
 * token has expired. The setters and logout keep the cache and the stored profile data in step, so
 * code that changes the user should go through them.
 */
package com.android.fm.lock.util;

import android.app.Activity;
import android.content.Context;

import com.android.fm.lock.vo.TokenVo;
import com.android.fm.lock.vo.UserVo;

import java.util.Date;

public class Constant {
	public static final int RESPONSE_SUCCESS = 200;
	public static final int RESPONSE_TOKEN_FAILED = 1001;
	public static final int RESPONSE_PARAM_ERROR = 1002;
	
	/**
	 * Lock directions and the call tip use codes in the 100s, and ad actions use the 200s.
	 */
	public static final int LOCK_RIGHT=101;
	public static final int LOCK_TOP = 102;
	public static final int LOCK_LEFT = 103;
	public static final int LOCK_BOTTOM = 104;
	public static final int OPTION_CALL_TIP = 105;//呼叫提示
	
	public static final int OPTION_AD_DISPLAY = 201;//广告展示
	public static final int OPTION_AD_WRITE = 202;
	public static final int OPTION_AD_ANSWER = 203;//广告抢答
	
	//inbrother_code  300之后的表示各种个人信息的修改
	public static final int INFO_NAME = 301;//个人信息修改（昵称）
	public static final int INFO_HEADIMAGE = 302;//个人信息修改（头像）
	public static final int INFO_SEX = 303;//个人信息修改（性别）
	public static final int INFO_BIRTHDAY = 304;//个人信息修改（生日）

    //inbrother_code  1000之后的表示积分模块相关的操作
    public static final int OPTION_DAILYSIGN = 1001;//每日签到
    public static final int OPTION_SHARE = 1003;//分享

    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final int BONUS_NOTIFICATION_TYPE = 1;
    public static final String OPTION_RECEIVE_BONUS_BONUS_ID = "bonus_id";

   //用户数据（登陆相关）

	private static UserVo userInfo = null;
	/**
	 * saveToken sets this field together with the stored copy.
	 */
	private static TokenVo tokenVo = null;

	//全局部分
	public static boolean isDebug = false;


	//====================  get 方法  ======================
	
	public static boolean isLogin(Activity activity){
		boolean isLogin = false;
		TokenVo vo1 = ProfileUtil.getTokenData(activity);
		// A missing token or an empty expiry value counts as never logged in, so the method
		// returns false without an age check or a logout.
		if(vo1==null||"".equals( vo1.token_valid )){//判断有没有登录过

			return false;
		}
		boolean alive = tokenIsAlive(Long.parseLong(vo1.token_valid));
		if(alive){
			if(userInfo==null){//如果内存中没有userinfo 则从本地文件里面取
				userInfo=getUserEntity(activity);
			}
			// The user counts as logged in only when a cached or stored user exists and its id is
			// not empty.
			isLogin = (userInfo==null ||userInfo.id.equals(""))?false:true;//如果本地有文件有用户信息说明已经登陆啦
		}else{//如果session过期了
			LogUtil.d("test", "回话已过期");
			ToastUtil.getInstance(activity).showToast("会话已过期，请重新登录");
			
			// An expired token logs the user out, which clears the cached user and the stored
			// user, token and account data.
			logout(activity);
		}
	
		
		return isLogin;
	}
	
	/**
	 * This overload runs the same check as the Activity overload but shows no toast, for callers
	 * that hold only a Context.
	 */
	public static boolean isLogin(Context activity){
		boolean isLogin = false;
		TokenVo vo1 = ProfileUtil.getTokenData(activity);
		if(vo1==null||"".equals( vo1.token_valid )){//判断有没有登录过

			return false;
		}
		boolean alive = tokenIsAlive(Long.parseLong(vo1.token_valid));
		if(alive){
			if(userInfo==null){//如果内存中没有userinfo 则从本地文件里面取
				userInfo=getUserEntity(activity);
			}
			isLogin = (userInfo==null ||userInfo.id.equals(""))?false:true;//如果本地有文件有用户信息说明已经登陆啦
		}else{//如果session过期了
			LogUtil.d("test", "回话已过期");
			
			logout(activity);
		}
	
		
		return isLogin;
	} 

	
	/** 
	 * 判断上次时间与现在时间差
	 * 
	 * @param time
	 *            上次时间（秒）
	 * @return 不足一天：true 否则：false
	 */
	private static boolean tokenIsAlive(long time) {
		Date now = new Date(System.currentTimeMillis());
		Date last = new Date(time * 1000);
		
		// Integer division by 86,400,000 ms counts whole days. A time 36 hours old gives 1, so the
		// token is dead; 23 hours gives 0, so it is alive. A future time gives a negative count
		// and also stays alive.
		Long diff = now.getTime() - last.getTime();
		Long day = diff / (24 * 60 * 60 * 1000);
		if (day < 1) {
			return true;
		} else {
			return false;
		}

	}
	
	public static UserVo getUserEntity(Activity activity){
		if(userInfo!=null){
			return userInfo;//如果userinfo有数据的话,直接取内存数据
		}else{
			userInfo = ProfileUtil.getUserVo(activity);
			LogUtil.d("test", "userInfo:"+userInfo.toString());
			return userInfo;
		}
	}
	
	public static UserVo getUserEntity(Context activity){
		if(userInfo!=null){
			return userInfo;//如果userinfo有数据的话,直接取内存数据
		}else{
			userInfo = ProfileUtil.getUserVo(activity);
			LogUtil.d("test", "userInfo:"+userInfo.toString());
			return userInfo;
		}
	}




	//====================  set 方法  ======================

	public static void setUserEntity(Activity activity,UserVo infoEntity){
		// The cache is updated before storage, so isLogin sees the new user at once without
		// reloading it.
		userInfo = infoEntity;
		ProfileUtil.saveUserVo(activity, infoEntity);
	}

	public static void  saveToken(Activity activity,TokenVo token){
		tokenVo = token;
		ProfileUtil.saveTokenData(activity, tokenVo);
	}


    //退出或者切换账户
	public static void logout(Activity activity){
		// Nulling the cache matters, because otherwise isLogin and getUserEntity would keep
		// returning the old user after the stored data is cleared.
		userInfo=null;
		ProfileUtil.clearUserVo(activity);
		ProfileUtil.clearTokenData(activity);
		ProfileUtil.clearAccountVo(activity);

	}

	public static void logout(Context mContext){
		userInfo=null;
		ProfileUtil.clearUserVo(mContext);
		ProfileUtil.clearTokenData(mContext);
		ProfileUtil.clearAccountVo(mContext);

	}
}
