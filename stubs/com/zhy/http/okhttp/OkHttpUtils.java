// Stand-in for okhttputils' OkHttpUtils: get().url(..).params(..).build().execute(callback) sends
// a GET through okhttp3, with the params added to the query string, and hands the body (or the
// failure, an HTTP error status included) to the callback on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
	private static final OkHttpClient client = new OkHttpClient();

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static class GetBuilder {
		private String url;
		private Map<String, String> params;

		public GetBuilder url(String url) {
			this.url = url;
			return this;
		}

		public GetBuilder params(Map<String, String> params) {
			this.params = params;
			return this;
		}

		public RequestCall build() {
			HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					builder.addQueryParameter(param.getKey(), param.getValue());
				}
			}
			return new RequestCall(new Request.Builder().url(builder.build()).build());
		}
	}

	public static class RequestCall {
		private final Request request;

		RequestCall(Request request) {
			this.request = request;
		}

		public void execute(final StringCallback callback) {
			final Handler handler = new Handler(Looper.getMainLooper());
			client.newCall(request).enqueue(new Callback() {
				public void onFailure(final Call call, final IOException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError(call, e);
						}
					});
				}

				public void onResponse(Call call, Response response) {
					try {
						if (!response.isSuccessful()) {
							throw new IOException("request failed, response code " + response.code());
						}
						final String body = response.body().string();
						handler.post(new Runnable() {
							public void run() {
								callback.onResponse(body);
							}
						});
					} catch (IOException e) {
						onFailure(call, e);
					} finally {
						response.close();
					}
				}
			});
		}
	}
}
