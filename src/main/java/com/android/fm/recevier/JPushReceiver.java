/*
 * Handles push-service broadcasts by intent action: registration ids, custom messages, rich-push
 * callbacks and connection changes are only logged, while arriving and opened notifications have
 * their extra JSON parsed for notification_type and bonus_id. On opening, the notification is
 * cleared and the user is routed to a bonus details screen if logged in, to the bonus list if not,
 * or to the splash screen for anything else. The two parsed values are fields, not locals, so
 * within one receiver instance a value from an earlier broadcast stays in place when newer JSON
 * lacks those keys.
 */
package com.android.fm.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.android.fm.lock.SplashActivity;
import com.android.fm.lock.activity.bonus.BonusActivity;
import com.android.fm.lock.activity.bonus.BonusDetailsActivity;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "test";
	/**
	 * Defaults are type 1 and id 0; with id 0 an opened notification goes to the splash screen,
	 * since the bonus branch needs bonus_id above 0.
	 */
	int notification_type=1;
	int bonus_id=0;


	

    @Override
	public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtil.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        	LogUtil.e(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtil.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            LogUtil.e(TAG, "[MyReceiver] 接收到推送下来的数据: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		    // If the extra is absent json is null, and the contains call below throws inside the
		    // try, so the catch logs it.
		    String json= bundle.getString(JPushInterface.EXTRA_EXTRA);
		    
		    try{
		    	// Keys are found by a plain substring search; each value is stringified and parsed
		    	// as an int, so a non-numeric value throws NumberFormatException and lands in the
		    	// catch.
		    	if(json.contains("notification_type"))
		    	{
                    notification_type= Integer.parseInt(JsonUtil.getJsonValue(json,"notification_type").toString()) ;
			        if(notification_type==1)
			        {
		              // Only type 1 reads bonus_id; other types leave the earlier bonus_id
		              // untouched.
		              bonus_id=  Integer.parseInt(JsonUtil.getJsonValue(json,"bonus_id").toString()) ;
			            LogUtil.e(TAG, "红包id:" + bonus_id);
			        }
		    	}
		    	
             }
		    catch(Exception e)
		    {
		    	 LogUtil.e(TAG, "push error:" + e.toString());
		    }
		    
		    
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            // The tapped notification is removed by its id before routing.
            JPushInterface.clearNotificationById(context,notifactionId);
            String json= bundle.getString(JPushInterface.EXTRA_EXTRA);
            
            try{    	
            	if(json.contains("notification_type"))
            	{
                    notification_type= Integer.parseInt(JsonUtil.getJsonValue(json,"notification_type").toString()) ;
                    if(notification_type==1)
                    {
                       bonus_id=  Integer.parseInt(JsonUtil.getJsonValue(json,"bonus_id").toString()) ;
                       LogUtil.e(TAG, "open 红包id:" + bonus_id);
                    }
        		}      
               }
			    catch(Exception e)
			    {
			    	 LogUtil.e(TAG, "push error:" + e.toString());
			    }
            
            
            // For example, JSON with notification_type 1 and bonus_id 42 opens the details screen
            // with id "42" when logged in, or the bonus list when not; type 2, or type 1 with
            // bonus_id 0, opens the splash screen.
            if (notification_type==1&&bonus_id>0){
            	if(Constant.isLogin(context))
            	{
             	   Intent i = new Intent(context, BonusDetailsActivity.class);
               	   LogUtil.e(TAG, "bonus_id:" + bonus_id);
             	   // The id travels as a String extra, not an int, and auto is set to true.
             	   i.putExtra("id",String.valueOf(bonus_id));
             	   i.putExtra("auto",true);
            	   // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an
            	   // Activity.
            	   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          	       context.startActivity(i);
            	}
            	else
            	{
                	 Intent i = new Intent(context, BonusActivity.class);
             	     i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          	         context.startActivity(i);
            	}
            	 
             }
            else{
           	   Intent i = new Intent(context, SplashActivity.class);
               i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(i);
            }
            
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
        	LogUtil.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        	
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Connection state defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtil.e(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
        	LogUtil.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

}
