// Stand-in for the pullableview library's PullableListView: a ListView whose canPullDown and
// canPullUp fields let PullToRefreshLayout start a refresh at its top and a load-more at its end.
package com.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableListView extends ListView {
	public boolean canPullDown = true;
	public boolean canPullUp = true;

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
