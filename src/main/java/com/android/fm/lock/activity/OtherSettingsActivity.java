/*
 * Builds the settings screen. On creation it reads the lock-volume and push flags from ProfileUtil
 * and the call flag from row "1" of the ProfileDBHelper table, shows them in check boxes, and
 * wires one shared listener that writes each toggle back to its store. A background thread sums
 * the sizes of the image loader disk cache and two app directories and posts the total to
 * cacheHandler, which picks a status label; clearing the cache empties those same places and then
 * reruns the sum. The update check compares the server version with the installed one and, when it
 * is newer, opens a CustomDialog whose submit starts a DownloadDialog. Logout is confirmed through
 * an NDialog before the request is sent, and onStop brings the push service in line with the
 * stored push flag.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.fm.lock.R;
import com.android.fm.lock.db.ProfileDBHelper;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.ImageLoaderUtils;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ProfileUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.UpdateVo;
import com.android.fm.lock.widgets.CustomDialog;
import com.android.fm.lock.widgets.DownloadDialog;
import com.android.fm.lock.widgets.NDialog;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.http.Header;

/**
 * Passes itself as the listener of both dialogs; OnSubmitClick is reached from the update prompt
 * built in requestCheckUpdate.
 */
public class OtherSettingsActivity extends NewBaseActivity implements DownloadDialog.DownloadDialogListener,
		CustomDialog.CustomDialogListener {

	TextView cache_count_textview;
	TextView setting_logout_textview;
	TextView versioncode_textview;
	/** 锁屏 **/
	CheckBox sys_screen_checkbox;
	CheckBox lock_vol_checkbox;
	CheckBox push_switch_checkbox;
	CheckBox call_checkbox;
	protected CustomDialog customDialog;
	DownloadDialog downloadDialog = null;
	String downloadUrl;
	NDialog nDialog;
	ProfileDBHelper profileDBHelper;
	/**
	 * Set by cacheHandler: true when the last measured total reached 50 MB, false when it was
	 * positive but smaller; a zero total leaves it unchanged.
	 */
	boolean needClear = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_settting_activity);
		connectionManager = ConnectionManager.getInstance(this);
		profileDBHelper = new ProfileDBHelper(mContext);
		initBarViews();
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("设置");
		cache_count_textview = (TextView) findViewById(R.id.cache_count_textview);
		setting_logout_textview = (TextView) findViewById(R.id.setting_logout_textview);
		versioncode_textview = (TextView) findViewById(R.id.versioncode_textview);
		setting_logout_textview.setClickable(true);
		// The logout entry appears only while a user is logged in.
		if (Constant.isLogin(mActivity)) {
			setting_logout_textview.setVisibility(View.VISIBLE);
		} else {
			setting_logout_textview.setVisibility(View.GONE);
		}
		setting_logout_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each click; its submit callback nListener sends the
				// logout request.
				nDialog = NDialog.createDialog(mActivity, nListener);
				nDialog.initViews();
				nDialog.setCustomTitle("是否退出当前登录账号?");
				nDialog.show();
			}
		});

		sys_screen_checkbox = (CheckBox) findViewById(R.id.sys_screen_checkbox);
		lock_vol_checkbox = (CheckBox) findViewById(R.id.lock_vol_checkbox);
		push_switch_checkbox = (CheckBox) findViewById(R.id.push_switch_checkbox);
		call_checkbox = (CheckBox) findViewById(R.id.call_checkbox);
		if (ProfileUtil.getLockVolSet(mContext)) {
			lock_vol_checkbox.setChecked(true);
		} else {
			lock_vol_checkbox.setChecked(false);
		}
		// The helper is opened and closed around each access; row "1" holds the call setting as
		// "1" for on and any other value for off.
		profileDBHelper.open();
		// On first run the row is missing, so it is inserted with value "1", which makes the call
		// setting default to on and keeps the next query from returning null.
		if (profileDBHelper.queryValueById("1") == null) {
			long id = profileDBHelper.insertProfile("1", "1001", "1");
			LogUtil.d("test", "insert success:" + id);
		}
		if (profileDBHelper.queryValueById("1").equals("1")) {
			call_checkbox.setChecked(true);
		} else {
			call_checkbox.setChecked(false);
		}
		profileDBHelper.close();
		if (ProfileUtil.getPushSet(mContext)) {
			push_switch_checkbox.setChecked(true);
		} else {
			push_switch_checkbox.setChecked(false);
		}
		// Listeners are attached only after the initial setChecked calls, so restoring the saved
		// states does not write them back to storage.
		lock_vol_checkbox.setOnCheckedChangeListener(changeListener);
		push_switch_checkbox.setOnCheckedChangeListener(changeListener);
		call_checkbox.setOnCheckedChangeListener(changeListener);

		// If the package lookup fails, the version label keeps its layout text.
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			versioncode_textview.setText("当前版本：V " + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initCacheData();
	}

	/**
	 * Walks the directories on a new thread. cacheHandler was created on the main thread with the
	 * activity, so its handleMessage runs there and may touch views. Any exception, such as
	 * getFileSize meeting a directory it cannot list, drops the whole count and no message is
	 * sent.
	 */
	private void initCacheData() {
		new Thread() {
			public void run() {
				try {
					LogUtil.d("test",
							"file path:" + ImageLoader.getInstance().getDiskCache().getDirectory());
					LogUtil.d("test", "lock file path:"
							+ ImageLoaderUtils.createFileDir(mContext, "vendor/lock_cache"));
					// The total is the sum of three trees: the image loader disk cache plus the
					// lock_cache and temp directories returned by createFileDir.
					long count = getFileSize(ImageLoader.getInstance().getDiskCache().getDirectory());
					count = count + getFileSize(ImageLoaderUtils
							.createFileDir(mContext, "vendor/lock_cache"));
					count = count
							+ getFileSize(ImageLoaderUtils.createFileDir(mContext, "vendor/temp"));
					// The byte count travels under the key "count", which cacheHandler reads back.
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putLong("count", count);
					message.setData(bundle);
					cacheHandler.sendMessage(message);
					LogUtil.d("test", "cache count:" + count);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Bound from the layout; each response callback hides the progress dialog shown here.
	 */
	public void checkUpdateClick(View v) {
		showProgressDialog(true);
		requestCheckUpdate();
	}

	private void requestCheckUpdate() {
		RequestParams params = new RequestParams();
		httpClient.post(API.UPDATE_URL, params, new BaseJsonHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable exception, String arg3, Object arg4) {
				showProgressDialog(false);
				Log.d("test", "response failure:" + exception);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String response, Object jsonResponse) {
				showProgressDialog(false);
				try {
					UpdateVo checkVo = (UpdateVo) JsonUtil.jsonToBean(response, UpdateVo.class);
					// Compared numerically, so a server version of 3 against an installed 2 opens
					// the prompt, while an equal version shows the up-to-date toast.
					if (checkVo.version > Utils.getVersionName(mActivity)) {
						// Stored for showDownloadDialog, which copies downloadUrl into the
						// download dialog; the static file name joins savePath, a prefix, the
						// version and an .apk suffix.
						downloadUrl = checkVo.android;
						DownloadDialog.saveFileName = DownloadDialog.savePath + "vendor" + checkVo.version
								+ ".apk";
						customDialog = CustomDialog.createDialog(mContext, OtherSettingsActivity.this);
						customDialog.initViews();
						customDialog.setCustomTipTitle("新版本: V" + checkVo.version);
						customDialog.setCustomTitle(checkVo.content);
						customDialog.setButtonText("立即更新", "取消");
						// For an important update, tapping outside does not dismiss the prompt.
						if(checkVo.important){
							customDialog.setCanceledOnTouchOutside(false);
						}
						customDialog.show();
					} else {
						ToastUtil.getInstance(mActivity).showToast("当前版本是最新版本");
					}
				} catch (Exception e) {

				}
			}

			// Returning null makes jsonResponse null in onSuccess, which therefore parses the raw
			// response string itself.
			@Override
			protected Object parseResponse(String arg0, boolean arg1) throws Throwable {
				return null;
			}
		});
	}

	@Override
	public void OnSubmitClick() {
		showDownloadDialog();
	}

	/**
	 * Builds a new dialog on each submit, hands it the URL from the last update check, then shows
	 * it and starts downloadApk.
	 */
	private void showDownloadDialog() {
		downloadDialog = DownloadDialog.createDialog(this, this);
		downloadDialog.apkUrl = downloadUrl;
		downloadDialog.registerComponent();
		downloadDialog.show();
		downloadDialog.downloadApk();
	}

	@Override
	public void OnCancleClick() {
	}

	/**
	 * A user who is not logged in is sent to SignInActivity with request code 2 and
	 * FeedbackActivity's class name under returnActivity.
	 */
	public void feedbackClick(View v) {
		if (Constant.isLogin(this)) {
			startActivity(new Intent(this, FeedbackActivity.class));
		} else {
			ToastUtil.getInstance(mActivity).showToast("请先登录");
			Intent intent = new Intent(this, SignInActivity.class);
			intent.putExtra("returnActivity", FeedbackActivity.class.getName());
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Maps the byte count to a label: zero or less means no cache, 50 MB (52,428,800 bytes) or
	 * more means clearing is due, anything in between means not yet. For example, 10,485,760 bytes
	 * is 10 MB and gives the third label.
	 */
	Handler cacheHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			long count = msg.getData().getLong("count");
			if (count <= 0) {
				cache_count_textview.setText("暂无缓存");
			} else if (count / 1024.0 / 1024.0 >= 50) {
				cache_count_textview.setText("缓存需要清理");
				needClear = true;
			} else {
				needClear = false;
				cache_count_textview.setText("缓存暂不需要清理");
			}
			Log.d("test", "file count:" + count);
		}
	};

	/**
	 * Shows a progress dialog and clears on a worker thread; runnable cancels progressDialog when
	 * it finishes.
	 */
	public void clearCacheClick(View view) {
		setTitleMessage("正在清除缓存...");
		showProgressDialog(true);
		new Thread(runnable).start();
	}
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Besides the image caches, it also clears the remembered business account held by
			// ProfileUtil.
			ProfileUtil.clearRemeberBusinessAccount(mContext);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.clearDiskCache();
			ToastUtil.getInstance(mActivity).showToast("缓存已清除");
			ImageLoaderUtils.delFile(ImageLoaderUtils.createFileDir(mContext, "vendor/lock_cache"), false);
			ImageLoaderUtils.delFile(ImageLoaderUtils.createFileDir(mContext, "vendor/temp"), false);
			// Recounts afterwards so the label reflects the emptied directories.
			initCacheData();
			progressDialog.cancel();
		}
	};

	/**
	 * Counts entries recursively: each directory adds its children's count but is itself
	 * subtracted once. A folder with two files and one subfolder holding three files gives 3 + 3 -
	 * 1 = 5, the number of files.
	 */
	public long getCacheFileCount(File f) {
		File flist[] = f.listFiles();
		long size = flist.length;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getCacheFileCount(flist[i]);
				size--;
			}
		}
		return size;
	}

	/**
	 * Sums the byte lengths of all regular files below f; directories add only through their
	 * contents. If f cannot be listed, listFiles returns null and the loop throws a
	 * NullPointerException.
	 */
	public long getFileSize(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * Picks the largest unit in which the value is at least one: 1536 becomes "1.50K" under the
	 * #.00 pattern, and 0 becomes ".00B" because that pattern prints no leading zero.
	 */
	public String FormatFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	public void settingClick(View view) {
	}

	/**
	 * Flips the stored value of row "1" between "1" and "0" and mirrors it in the check box;
	 * setChecked also fires changeListener, which writes the same value again.
	 */
	public void callClick(View view) {
		profileDBHelper.open();
		if (profileDBHelper.queryValueById("1").equals("1")) {
			profileDBHelper.updateProfile("1", "0");
			call_checkbox.setChecked(false);
		} else {
			profileDBHelper.updateProfile("1", "1");
			call_checkbox.setChecked(true);
		}
		profileDBHelper.close();
	}

	/**
	 * Changes only the check box; changeListener persists the flag when the checked state actually
	 * changes.
	 */
	public void settingLockVolClick(View view) {
		if (ProfileUtil.getLockVolSet(mContext)) {
			lock_vol_checkbox.setChecked(false);
		} else {
			lock_vol_checkbox.setChecked(true);
		}
	}

	/**
	 * Toggling the box already persists through changeListener; the new state is then stored once
	 * more directly.
	 */
	public void settingPushClick(View view) {
		push_switch_checkbox.setChecked(!push_switch_checkbox.isChecked());
		ProfileUtil.setPushlSet(mContext, push_switch_checkbox.isChecked());
	}

	/**
	 * Shared by all three boxes. It tells them apart by identity and writes the new state to the
	 * matching store, the call flag as "1" or "0" in row "1".
	 */
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView == lock_vol_checkbox) {
				ProfileUtil.setLockVolSet(mContext, isChecked);
			} else if (buttonView == push_switch_checkbox) {
				ProfileUtil.setPushlSet(mContext, isChecked);
			} else if (buttonView == call_checkbox) {
				profileDBHelper.open();
				if (isChecked) {
					profileDBHelper.updateProfile("1", "1");
				} else {
					profileDBHelper.updateProfile("1", "0");
				}
				profileDBHelper.close();
			}
		}
	};

	Runnable pushRunnable = new Runnable() {

		@Override
		public void run() {
			if (!ProfileUtil.getPushSet(mContext)) {
				JPushInterface.stopPush(getApplicationContext());
			} else {
				JPushInterface.resumePush(getApplicationContext());
			}
		}
	};
	Handler handler = new Handler();

	/**
	 * Sends the user id and token code. Only a response whose success field is true logs the user
	 * out, hides the logout entry, closes this screen and opens SignInActivity. A parse failure,
	 * any other value or an HTTP failure only hides the progress dialog.
	 */
	private void logoutRequest() {
		showProgressDialog(true);
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(mActivity).id);
		params.put("tk", ProfileUtil.getTokenData(mContext).token_code);
		httpClient.post(mContext, API.SERVER_IP + API.LOGOUT_URL, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String response) {
						showProgressDialog(false);
						LogUtil.e("test", "logout response:" + response);
						try {
							boolean status = (Boolean) JsonUtil.getJsonValue(response, "success");
							if (status == true) {
								Constant.logout(mActivity);
								setting_logout_textview.setVisibility(View.GONE);
								finish();
								startActivity(new Intent(mContext, SignInActivity.class));
								ToastUtil.getInstance(mActivity).showToast("账号退出成功");
								exitAnimation();
							}

						} catch (Exception e) {

						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
						showProgressDialog(false);
					}
				});
	}

	NDialog.NCustomDialogListener nListener = new NDialog.NCustomDialogListener() {

		@Override
		public void OnNSubmitClick() {
			logoutRequest();
		}
	};

	/**
	 * Opens a fixed about page in WebNoTitleActivity, passed under the extra "url".
	 */
	public void aboutHuakeClick(View v) {
		Intent intent = new Intent(OtherSettingsActivity.this, WebNoTitleActivity.class);
		intent.putExtra("url", "http://vendor.example/app.php?fm=about/index/index");
		startActivity(intent);
	}

	/**
	 * Brings the push service in line with the stored flag each time the screen stops, stopping or
	 * resuming it only when its current state differs.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!ProfileUtil.getPushSet(mContext)) {
			if (!JPushInterface.isPushStopped(mContext)) {
				JPushInterface.stopPush(getApplicationContext());
			}
		} else {
			if (JPushInterface.isPushStopped(mContext)) {
				JPushInterface.resumePush(getApplicationContext());
			}
		}
	}
}
