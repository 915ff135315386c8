// Stand-in for the Baidu location SDK's LocationClient: no location service here; it keeps the
// option it is given and never delivers a fix.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	private final Context context;
	private LocationClientOption option;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}
}
