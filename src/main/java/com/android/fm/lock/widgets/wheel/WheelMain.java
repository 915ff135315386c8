package com.android.fm.lock.widgets.wheel;

import android.view.View;

import com.android.fm.lock.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date (and optionally time) picker built from the wheels in an inflated popup: year, month and
 * day wheels (R.id.year, R.id.month, R.id.day), plus hour and minute wheels (R.id.hour, R.id.min)
 * when hasSelectTime is set. The day wheel follows the length of the chosen month. Set
 * screenheight before initDateTimePicker: the wheel text size is taken from it.
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private final View view;
	private final boolean hasSelectTime;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	public int screenheight;

	public WheelMain(View view) {
		this(view, false);
	}

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/**
	 * month is zero-based, as Calendar.MONTH gives it.
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		int textSize = screenheight > 0 ? screenheight / 100 * 3 : 0;

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"));
		wv_year.setCyclic(false);
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOfMonth(year, month), "%d"));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		OnWheelChangedListener monthLengthListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int days = daysOfMonth(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
				wv_day.setAdapter(new NumericWheelAdapter(1, days, "%d"));
			}
		};
		wv_year.addChangingListener(monthLengthListener);
		wv_month.addChangingListener(monthLengthListener);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		if (hasSelectTime) {
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(h);
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(m);
		} else {
			if (wv_hours != null) {
				wv_hours.setVisibility(View.GONE);
			}
			if (wv_mins != null) {
				wv_mins.setVisibility(View.GONE);
			}
		}

		if (textSize > 0) {
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
			if (hasSelectTime) {
				wv_hours.setTextSize(textSize);
				wv_mins.setTextSize(textSize);
			}
		}
	}

	/**
	 * The picked date as "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" when the time is picked too.
	 */
	public String getTime() {
		String date = String.format(Locale.US, "%d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		if (!hasSelectTime) {
			return date;
		}
		return date + String.format(Locale.US, " %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}

	private static int daysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Consecutive numbers from min to max, formatted with the given pattern. */
	private static class NumericWheelAdapter implements WheelAdapter {
		private final int min;
		private final int max;
		private final String format;

		NumericWheelAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public String getItem(int index) {
			if (index < 0 || index >= getItemsCount()) {
				return null;
			}
			return String.format(Locale.US, format, min + index);
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public int getMaximumLength() {
			return Math.max(String.format(Locale.US, format, max).length(),
					String.format(Locale.US, format, min).length());
		}
	}
}
