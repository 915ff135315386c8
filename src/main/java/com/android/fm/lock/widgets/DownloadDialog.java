package com.android.fm.lock.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.fm.lock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk from apkUrl into saveFileName, showing the progress, then starts the
 * package installer on it. The cancel button stops the download and calls OnCancleClick.
 * Order of use: createDialog, set apkUrl, registerComponent, show, downloadApk.
 */
public class DownloadDialog extends Dialog implements View.OnClickListener {
	/** Directory the apk is saved in, ending with a separator. */
	public static String savePath = Environment.getExternalStorageDirectory().getPath() + "/huake/update/";
	/** Full path of the apk; callers build it from savePath and the version. */
	public static String saveFileName = savePath + "update.apk";

	public String apkUrl;

	private DownloadDialogListener downloadDialogListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	ProgressBar download_progressbar;
	TextView download_progress_textview;
	Button download_cancle_btn;

	public DownloadDialog(Context context) {
		super(context);
	}

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
	}

	public static DownloadDialog createDialog(Context context, DownloadDialogListener listener) {
		DownloadDialog dialog = new DownloadDialog(context, R.style.NCustomDialogStyle);
		dialog.downloadDialogListener = listener;
		dialog.setContentView(R.layout.download_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Binds the progress views and the cancel button; must run before downloadApk.
	 */
	public void registerComponent() {
		download_progressbar = (ProgressBar) findViewById(R.id.download_progressbar);
		download_progress_textview = (TextView) findViewById(R.id.download_progress_textview);
		download_cancle_btn = (Button) findViewById(R.id.download_cancle_btn);
		download_progressbar.setMax(100);
		download_cancle_btn.setOnClickListener(this);
		showProgress(0);
	}

	private void showProgress(int percent) {
		download_progressbar.setProgress(percent);
		download_progress_textview.setText(percent + "%");
	}

	/**
	 * Starts the download on a background thread; progress, completion and failure are handled
	 * on the main thread.
	 */
	public void downloadApk() {
		cancelled = false;
		final String url = apkUrl;
		final String fileName = saveFileName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, fileName);
					if (!cancelled) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								dismiss();
								installApk(fileName);
							}
						});
					}
				} catch (Exception e) {
					new File(fileName).delete();
					if (!cancelled) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								dismiss();
								Toast.makeText(getContext(), "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}).start();
	}

	private void download(String url, String fileName) throws Exception {
		File file = new File(fileName);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20 * 1000);
		connection.setReadTimeout(20 * 1000);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			long total = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int read;
			while ((read = in.read(buffer)) != -1) {
				if (cancelled) {
					break;
				}
				out.write(buffer, 0, read);
				done += read;
				if (total > 0) {
					final int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.post(new Runnable() {
							@Override
							public void run() {
								showProgress(percent);
							}
						});
					}
				}
			}
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			connection.disconnect();
		}
		if (cancelled) {
			file.delete();
		}
	}

	private void installApk(String fileName) {
		File apkFile = new File(fileName);
		if (!apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == download_cancle_btn) {
			cancelled = true;
			dismiss();
			downloadDialogListener.OnCancleClick();
		}
	}

	public interface DownloadDialogListener {
		void OnCancleClick();
	}
}
