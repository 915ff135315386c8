package com.android.fm.lock.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data方式上传文件, 在后台线程执行, 通过OnUploadProcessListener回调进度和结果
 */
public class UploadUtil {

	private static UploadUtil uploadUtil;

	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	private static final String CONTENT_TYPE = "multipart/form-data";
	private static final String CHARSET = "utf-8";

	private int readTimeOut = 10 * 1000;
	private int connectTimeout = 10 * 1000;

	/** 上传成功 */
	public static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在 */
	public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 服务器出错 */
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (null == uploadUtil) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上传文件
	 * 
	 * @param fileKey
	 *            表单中文件字段名
	 * @param filePath
	 *            本地文件路径
	 * @param fileName
	 *            上传的文件名(可为路径, 只取其文件名部分)
	 * @param requestURL
	 *            上传地址
	 * @param param
	 *            其他表单参数
	 */
	public void uploadFile(final String fileKey, String filePath, String fileName, final String requestURL,
			final Map<String, String> param) {
		if (filePath == null) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		final File file = new File(filePath);
		if (!file.exists()) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		final String name = fileName == null ? file.getName() : new File(fileName).getName();
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(file, fileKey, name, requestURL, param);
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String fileName, String requestURL,
			Map<String, String> param) {
		String BOUNDARY = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(requestURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(readTimeOut);
			conn.setConnectTimeout(connectTimeout);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// 普通表单参数
			if (param != null && param.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> entry : param.entrySet()) {
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
							.append(LINE_END).append(LINE_END);
					sb.append(entry.getValue()).append(LINE_END);
				}
				dos.write(sb.toString().getBytes(CHARSET));
			}
			// 文件部分
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
					.append(fileName).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
			dos.write(sb.toString().getBytes(CHARSET));

			long fileSize = file.length();
			if (onUploadProcessListener != null) {
				onUploadProcessListener.initUpload((int) fileSize);
			}
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len;
			int curLen = 0;
			try {
				while ((len = is.read(bytes)) != -1) {
					curLen += len;
					dos.write(bytes, 0, len);
					if (onUploadProcessListener != null) {
						onUploadProcessListener.onUploadProcess(curLen);
					}
				}
			} finally {
				is.close();
			}
			dos.write(LINE_END.getBytes(CHARSET));
			dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(CHARSET));
			dos.flush();
			dos.close();

			int res = conn.getResponseCode();
			if (res == 200) {
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = input.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				input.close();
				sendMessage(UPLOAD_SUCCESS_CODE, new String(out.toByteArray(), CHARSET));
			} else {
				sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + res);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void sendMessage(int responseCode, String responseMessage) {
		if (onUploadProcessListener != null) {
			onUploadProcessListener.onUploadDone(responseCode, responseMessage);
		}
	}

	/**
	 * 上传状态监听
	 */
	public interface OnUploadProcessListener {
		/** 上传结束, responseCode为UPLOAD_SUCCESS_CODE时message为服务器返回的内容 */
		void onUploadDone(int responseCode, String message);

		/** 已上传的字节数 */
		void onUploadProcess(int uploadSize);

		/** 开始上传, 文件总字节数 */
		void initUpload(int fileSize);
	}

	/**
	 * 上传接口返回: error为0表示成功, url为文件地址
	 */
	public static class UploadVo {
		public int error;
		public String url;
	}
}
