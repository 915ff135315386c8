// Stand-in for Trinea android-common's BorderScrollView: a ScrollView that reports reaching its
// top and, while canPullUp is set, its bottom.
package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BorderScrollView extends ScrollView {

	public interface OnBorderListener {
		void onTop();

		void onBottom();
	}

	public boolean canPullUp = true;
	private OnBorderListener onBorderListener;

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		this.onBorderListener = onBorderListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onBorderListener == null || getChildCount() == 0) {
			return;
		}
		if (t <= 0 && oldt > 0) {
			onBorderListener.onTop();
		} else if (t > oldt && canPullUp && t + getHeight() >= getChildAt(0).getHeight()) {
			onBorderListener.onBottom();
		}
	}
}
