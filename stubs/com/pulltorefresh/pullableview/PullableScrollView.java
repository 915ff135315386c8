// Stand-in for the pullableview library's PullableScrollView: a ScrollView whose canPullDown and
// canPullUp fields let PullToRefreshLayout start a refresh at its top and a load-more at its end.
package com.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullableScrollView extends ScrollView {
	public boolean canPullDown = true;
	public boolean canPullUp = true;

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
