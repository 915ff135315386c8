/*
 * Reacts to screen-on and screen-off broadcasts by disabling the system keyguard through
 * KeyguardManager's KeyguardLock API. On screen-off it also launches LockScreenActivity in a new
 * task, so the app's own lock screen is shown on the next wake. Screen-off handling is skipped
 * entirely while the static FMPhoneStateListener.calling flag is set.
 */
package com.android.fm.recevier;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.fm.lock.LockScreenActivity;
import com.android.fm.lock.listener.FMPhoneStateListener;
import com.android.fm.lock.util.LogUtil;

public class ScreenStateReceiver extends BroadcastReceiver {

    private static String TAG = "test";

    private KeyguardManager mKeyguardManager = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;

    private Intent lockIntent = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.e(TAG, intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            LogUtil.e(TAG, "----------------- android.intent.action.SCREEN_ON-----");
            LogUtil.e(TAG, "----------------- android.intent.action.SCREEN_ON------");
             mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
             // A fresh KeyguardLock is built on every broadcast and stored in the field, replacing
             // the previous one; disableKeyguard acts on that new lock.
             mKeyguardLock = mKeyguardManager.newKeyguardLock("fmLockService");
        
        mKeyguardLock.disableKeyguard();
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            LogUtil.e(TAG, "----------------- android.intent.action.SCREEN_OFF------");
            // While calling is set, neither the keyguard change nor the launch happens, so the
            // system keyguard is left as it was.
            if(!FMPhoneStateListener.calling)
            {
                mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                mKeyguardLock = mKeyguardManager.newKeyguardLock("fmLockService");  
                mKeyguardLock.disableKeyguard();
            	lockIntent = new Intent(context, LockScreenActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NEW_TASK is needed because the activity is started from a receiver Context.
                context.startActivity(lockIntent);
            }
        }
    }
}
