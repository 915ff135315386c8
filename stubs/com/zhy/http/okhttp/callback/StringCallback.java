// Stand-in for okhttputils' StringCallback: receives, on the main thread, the body of a
// successful response or the error of a failed request.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

	public abstract void onError(Call call, Exception e);

	public abstract void onResponse(String response);
}
