// Stand-in for the ZBar library's CaptureActivity (camera QR-code scanner): no camera or decoder
// here, so nothing is ever scanned; it ends at once as cancelled.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
