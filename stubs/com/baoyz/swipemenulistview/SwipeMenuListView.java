// Stand-in for the SwipeMenuListView library's SwipeMenuListView: a ListView whose rows slide
// left on a horizontal swipe to reveal the menu the SwipeMenuCreator built for them; a tap on a
// menu item reports the row position, its menu and the item index.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/** Returns true to keep the menu open. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	private Interpolator closeInterpolator;
	private final int touchSlop;
	private Row touchRow, openRow;
	private float downX, downY, startX;
	private boolean swiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		onSwipeListener = listener;
	}

	public void setCloseInterpolator(Interpolator interpolator) {
		closeInterpolator = interpolator;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(new BaseAdapter() {
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public boolean hasStableIds() {
				return adapter.hasStableIds();
			}

			@Override
			public boolean isEnabled(int position) {
				return adapter.isEnabled(position);
			}

			@Override
			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			@Override
			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				Row row = (Row) convertView;
				View content = adapter.getView(position, row == null ? null : row.content, parent);
				if (row == null) {
					row = new Row();
				} else if (row == openRow) {
					openRow = null;
				}
				row.bind(position, content);
				return row;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = child instanceof Row ? (Row) child : null;
			if (openRow != null && openRow != touchRow) {
				openRow.close();
			}
			if (touchRow != null) {
				startX = touchRow.content.getTranslationX();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping && touchRow != null && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeStart(touchRow.position);
				}
			}
			if (swiping) {
				touchRow.slide(startX + dx);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				if (touchRow.content.getTranslationX() < -touchRow.menuView.getWidth() / 2f) {
					touchRow.open();
				} else {
					touchRow.close();
				}
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeEnd(touchRow.position);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** A list row: the adapter's view over the menu, which shows as the view slides left. */
	private class Row extends FrameLayout {
		final SwipeMenu menu = new SwipeMenu();
		final LinearLayout menuView;
		View content;
		int position;

		Row() {
			super(SwipeMenuListView.this.getContext());
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(getContext());
			for (int i = 0; i < menu.items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.items.get(i);
				TextView view = new TextView(getContext());
				view.setGravity(Gravity.CENTER);
				view.setBackground(item.background);
				view.setText(item.title);
				view.setTextColor(item.titleColor);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				if (item.icon != 0) {
					view.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
				}
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (onMenuItemClickListener == null
								|| !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
							close();
						}
					}
				});
				menuView.addView(view, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
		}

		void bind(int position, View view) {
			this.position = position;
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(view);
			}
			content.animate().cancel();
			slide(0);
		}

		void slide(float x) {
			x = Math.max(-menuView.getWidth(), Math.min(0, x));
			menuView.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
			content.setTranslationX(x);
		}

		void open() {
			openRow = this;
			content.animate().translationX(-menuView.getWidth()).setInterpolator(new DecelerateInterpolator());
		}

		void close() {
			if (openRow == this) {
				openRow = null;
			}
			content.animate().translationX(0).setInterpolator(closeInterpolator).withEndAction(new Runnable() {
				public void run() {
					menuView.setVisibility(INVISIBLE);
				}
			});
		}
	}
}
