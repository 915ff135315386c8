// Stand-in for Trinea android-common's DropDownListView: a ListView with a header that refreshes
// (on a tap, or on a drag down from the top past a threshold) and a footer that loads the next
// page when tapped while there is more; the on*Complete calls end each.
package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class DropDownListView extends ListView {

	public interface OnDropDownListener {
		void onDropDown();
	}

	private final TextView header;
	private final TextView footer;
	private final int padding;
	private final int threshold;
	private final int touchSlop;
	private String headerDefaultText = "点击刷新";
	private String headerReleaseText = "松开刷新";
	private String headerLoadingText = "正在刷新...";
	private String footerDefaultText = "更多";
	private String footerLoadingText = "正在加载...";
	private String footerNoMoreText = "没有更多了";
	private OnDropDownListener onDropDownListener;
	private OnClickListener onBottomListener;
	private boolean hasMore = true;
	private boolean showFooterWhenNoMore;
	private boolean refreshing;
	private boolean loading;
	private boolean pulling;
	private float downY;

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		padding = (int) (12 * getResources().getDisplayMetrics().density);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = text(context);
		header.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
		addHeaderView(header, null, false);
		footer = text(context);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (hasMore && !loading && onBottomListener != null) {
					loading = true;
					updateFooter();
					onBottomListener.onClick(v);
				}
			}
		});
		FrameLayout footerFrame = new FrameLayout(context);
		footerFrame.addView(footer);
		addFooterView(footerFrame, null, false);
		pull(0);
		updateFooter();
	}

	private TextView text(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setPadding(padding, padding, padding, padding);
		return text;
	}

	public void setHeaderDefaultText(String text) {
		headerDefaultText = text;
		pull(0);
	}

	public void setHeaderReleaseText(String text) {
		headerReleaseText = text;
	}

	public void setHeaderLoadingText(String text) {
		headerLoadingText = text;
	}

	public void setFooterLoadingText(String text) {
		footerLoadingText = text;
	}

	public void setOnDropDownListener(OnDropDownListener listener) {
		onDropDownListener = listener;
	}

	public void setOnBottomListener(OnClickListener listener) {
		onBottomListener = listener;
	}

	/** Whether there is a next page for the footer to load. */
	public void setOnBottomStyle(boolean hasMore) {
		this.hasMore = hasMore;
		updateFooter();
	}

	public void setShowFooterWhenNoMore(boolean show) {
		showFooterWhenNoMore = show;
		updateFooter();
	}

	public void onDropDownComplete() {
		refreshing = false;
		pull(0);
	}

	public void onBottomComplete() {
		loading = false;
		updateFooter();
	}

	private void refresh() {
		if (!refreshing && onDropDownListener != null) {
			refreshing = true;
			header.setText(headerLoadingText);
			onDropDownListener.onDropDown();
		}
	}

	private void pull(int distance) {
		header.setPadding(padding, padding + distance, padding, padding);
		header.setText(refreshing ? headerLoadingText : distance >= threshold ? headerReleaseText : headerDefaultText);
	}

	private void updateFooter() {
		footer.setText(loading ? footerLoadingText : hasMore ? footerDefaultText : footerNoMoreText);
		footer.setVisibility(hasMore || showFooterWhenNoMore ? VISIBLE : GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && !refreshing && ev.getY() - downY > touchSlop && !canScrollVertically(-1)) {
				pulling = true;
				downY = ev.getY();
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (pulling) {
				pull((int) Math.max(0, (ev.getY() - downY) / 2));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - downY) / 2 >= threshold;
				pull(0);
				if (release) {
					refresh();
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
