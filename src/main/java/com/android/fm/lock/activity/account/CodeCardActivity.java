/*
 * Shows the logged-in user's invite code, its download link and a QR code of that link, and offers
 * sharing and saving. initData builds the url from the invite code, then starts a background
 * thread that runs createImage. createImage renders the QR matrix into sourceBitmap and signals
 * handler, which shows the image on the main thread and prepares shareVo. A long press opens
 * ShareSavePicPopupWindow; when it returns resultCode 1, onActivityResult snapshots code_view with
 * getViewBitmap and saveBitmap writes it to external storage.
 */
package com.android.fm.lock.activity.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.ShareSavePicPopupWindow;
import com.android.fm.lock.activity.SlideMenuActivity;
import com.android.fm.lock.http.API;
import com.android.fm.lock.model.ShareVo;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.FileUtils;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.UserVo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 二维码生成 邀请码分享
 * 
 */
public class CodeCardActivity extends NewBaseActivity {
	TextView code_textview;
	TextView my_code_textview;
	ImageView code_imageview;
	/**
	 * Written by the encoding thread in createImage and read on the main thread by handler only
	 * after its message arrives.
	 */
	Bitmap sourceBitmap;
	Button share_btn;
	/**
	 * Pixel size of the generated code, read from dimension resources in initData; it stays zero
	 * until then.
	 */
	int QR_WIDTH = 0;
	int QR_HEIGHT = 0;
	RelativeLayout code_view;
	/**
	 * Download link ending in the invite code, set in initData and read by createImage and by the
	 * long-press intent.
	 */
	String url = "";

	FileUtils fileUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_card);
		initBarViews();
		fileUtils = new FileUtils(mContext);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("邀请好友");
		code_textview = (TextView) findViewById(R.id.code_textview);
		my_code_textview = (TextView) findViewById(R.id.my_code_textview);
		code_imageview = (ImageView) findViewById(R.id.code_imageview);
		code_imageview.setOnLongClickListener(longClickListener);
		share_btn = (Button) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareClick(v);

			}
		});
		code_view = (RelativeLayout) findViewById(R.id.code_view);

	}

	private void initData() {
		// Without a login there is no invite code to show, so the screen finishes and asks the
		// user to log in again.
		if (Constant.isLogin(mActivity)) {
			UserVo users = Constant.getUserEntity(mActivity);
			my_code_textview.setText(users.invitecode);
			url = API.BONUS_SERVER_IP + "bonus/download/code/"
					+ Constant.getUserEntity(mContext).invitecode;
			QR_WIDTH = getResources().getDimensionPixelSize(R.dimen.QR_WIDTH);
			QR_HEIGHT = getResources().getDimensionPixelSize(R.dimen.QR_HEIGHT);
			code_textview.setText(url);
			// Encoding runs off the main thread, and its result reaches the views only through
			// handler.
			new Thread() {

				@Override
				public void run() {
					createImage();
				}

			}.start();
		} else {
			finish();
			ToastUtil.getInstance(mActivity).showToast("请重新登录");
		}

	}

	private void createImage() {
		try {
			QRCodeWriter writer = new QRCodeWriter();

			// An empty url returns before posting any message, which leaves the image view unset.
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}

			// 把输入的文本转为二维码
			writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 character set hint controls how the link's text is turned into bytes in
			// the code.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

			QRCodeWriter writer1 = new QRCodeWriter();

			BitMatrix bitMatrix = null;

			bitMatrix = writer1.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH,
					QR_HEIGHT, hints);

			// Row-major layout: with QR_WIDTH 300, the module at x=2, y=1 lands at index 1*300+2 =
			// 302.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// A set module becomes opaque black and every other pixel opaque white, so
						// the bitmap has no transparency.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}

			sourceBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Config.ARGB_8888);
			sourceBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH,
					QR_HEIGHT);

			// The views may be touched only on the main thread, so the worker posts message 0
			// instead of setting the image itself.
			handler.sendEmptyMessage(0);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ACTION_SENDTO with a bare "smsto:" opens an SMS app with no recipient filled in; the
	 * sms_body extra prefills the invite text with the user's invite code.
	 */
	public void sendSmsClick(View view) {
		Intent intent2 = new Intent();
		intent2.setAction(Intent.ACTION_SENDTO);
		intent2.setData(Uri.parse("smsto:"));

		String smsContent = "注册【滑客】现在就能领现金啦，你也下载试试吧!注册记得填上我的邀请码:【"
				+ Constant.getUserEntity(mActivity).invitecode + "】";
		intent2.putExtra("sms_body", smsContent);
		startActivity(intent2);
	}

	/**
	 * 
	 * 截取View的图像
	 **/
	Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		// 能够将View缓存到Bitmap里
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);
		int color = v.getDrawingCacheBackgroundColor();

		// 只有当View的背景为空，但又想对背景进行缓存时使用
		v.setDrawingCacheBackgroundColor(0);

		// A non-zero earlier background colour means any existing cache was drawn on that colour,
		// so the cache is dropped and rebuilt on the transparent background.
		if (color != 0) {
			// 销毁缓存
			v.destroyDrawingCache();
		}

		// 缓存View
		v.buildDrawingCache();
		// 获取缓存的Bitmap对象
		Bitmap cacheBitmap = v.getDrawingCache();

		Bitmap bitmap = null;

		// If the cache could not be built, the method logs a stack trace and returns null.
		if (cacheBitmap == null) {
			Log.e("test", "failed getViewBitmap(" + v + ")",
					new RuntimeException());
		} else {
			// 得到View对应的Bitmap的一个拷贝
			bitmap = Bitmap.createBitmap(cacheBitmap);

			// 销毁缓存
			v.destroyDrawingCache();
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
		}

		return bitmap;
	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper. It does
	 * nothing if encoding produced no bitmap.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (sourceBitmap != null) {
				code_imageview.setImageBitmap(sourceBitmap);
				initShareData();
			}
		};
	};

	/**
	 * Passes the link to the share/save screen under request code 1. Returning false reports the
	 * long press as not consumed.
	 */
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			Intent intent = new Intent(CodeCardActivity.this,
					ShareSavePicPopupWindow.class);
			intent.putExtra("url", url);
			startActivityForResult(intent, 1);
			return false;
		}
	};

	/**
	 * Picks the share text by login state, formatting the invite code into the logged-in string,
	 * and fills shareVo with that text, the same download link and a logo path under the FileUtils
	 * storage directory.
	 */
	private void initShareData() {
		shareVo = new ShareVo();
		String content = "";
		if (!Constant.isLogin(mActivity)) {
			content = getResources().getString(R.string.share_content_not_login);
		} else {
			content = String.format(getResources().getString(
					R.string.share_content_login), Constant.getUserEntity(
					mActivity).invitecode);
		}
		// This local url shadows the field but is built the same way, so it has the same value.
		shareVo = new ShareVo();
		String url = API.BONUS_SERVER_IP + "bonus/download/code/"
				+ Constant.getUserEntity(mActivity).invitecode;
		shareVo.setSite("滑客");
		shareVo.setImagePath(fileUtils.getStorageDirectory() + "/logo.jpg");
		shareVo.setSiteUrl(url);
		shareVo.setUrl(url);
		shareVo.setText(content);
		shareVo.setTitle(content);
		shareVo.setTitleUrl(url);
	}

	/**
	 * Saves only when external storage is mounted. It writes to a fixed file name under
	 * huake/cimg/, so each save replaces the previous image.
	 */
	public void saveBitmap(Bitmap bm, boolean isShow) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File skRoot = Environment.getExternalStorageDirectory();
			File file = new File(skRoot.getAbsolutePath() + "/huake/cimg/");
			if (!file.exists()) {
				file.mkdirs();
			}

			File f = new File(skRoot.getAbsolutePath() + "/huake/cimg/", "我的邀请二维码.png");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(f);
				// PNG is lossless, so compress ignores the quality value 40 for this format.
				bm.compress(Bitmap.CompressFormat.PNG, 40, out);
				out.flush();
				out.close();
				if (isShow)
					ToastUtil.getInstance(mActivity).showToast(
							"二维码保存成功" + f.getAbsolutePath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ToastUtil.getInstance(mActivity).showToast("二维码保存失败");
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.getInstance(mActivity).showToast("二维码保存失败");
			} finally {
				// Closes the stream here too when an exception came before the close inside the
				// try block.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			ToastUtil.getInstance(mActivity).showToast("sd卡未插入");

		}
	}

	/**
	 * Only resultCode 1 triggers the snapshot and save; the request code is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			saveBitmap(getViewBitmap(code_view), true);
			break;
		}
	}

	/**
	 * Same lazily built toggle popup as elsewhere, but with the invitation menu entries.
	 */
	@Override
	public void onMorePopupClick(View view) {
		if (morePopupWindow == null) {
			View content_view = getLayoutInflater().inflate(
					R.layout.more_dialog_popup, null, false);
			morePopupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			morePopupWindow.setContentView(content_view);
			ListView listView = (ListView) content_view
					.findViewById(R.id.menu_more_listview);

			menuMoreListViewAdapter.setMore(getResources().getStringArray(
					R.array.invation_more_menu_array));
			listView.setAdapter(menuMoreListViewAdapter);

			morePopupWindow.setFocusable(true);
			morePopupWindow.setTouchable(true);
			morePopupWindow.setOutsideTouchable(true);
			ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
			morePopupWindow.setBackgroundDrawable(drawable);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						Intent intent = new Intent(mContext,
								SlideMenuActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					// The second row starts sharing, passing the tapped row's view to shareClick.
					if (position == 1) {
						shareClick(view);
					}
				}
			});

			content_view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					morePopupWindow.dismiss();
					return false;
				}
			});

			content_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					morePopupWindow.dismiss();
				}
			});
		}

		if (morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		} else {
			morePopupWindow.showAsDropDown(view, 0, 15);
		}
	}

}
