package com.android.fm.lock.activity.account.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.widgets.regionwheel.OnWheelChangedListener;
import com.android.fm.lock.widgets.regionwheel.WheelView;
import com.android.fm.lock.widgets.regionwheel.WheelViewAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地区: province, city and district wheels over assets/region.txt (one district a line:
 * "province city district"). Returns ProviceName, CityName and DistrictName with RESULT_OK.
 */
public class ChoiceRegionActivity extends NewBaseActivity implements OnWheelChangedListener {

	private static final String REGION_FILE = "region.txt";

	Map<String, Map<String, List<String>>> regions = new LinkedHashMap<String, Map<String, List<String>>>();
	String[] provinces = new String[0];
	String[] cities = new String[0];
	String[] districts = new String[0];
	WheelView province_wheelview, city_wheelview, district_wheelview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_activity_choice_region);
		initBarViews();
		readRegions();
		initViews();
	}

	private void readRegions() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(REGION_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] names = line.trim().split("\\s+");
				if (names.length < 3) {
					continue;
				}
				Map<String, List<String>> cityMap = regions.get(names[0]);
				if (cityMap == null) {
					cityMap = new LinkedHashMap<String, List<String>>();
					regions.put(names[0], cityMap);
				}
				List<String> districtList = cityMap.get(names[1]);
				if (districtList == null) {
					districtList = new ArrayList<String>();
					cityMap.put(names[1], districtList);
				}
				districtList.add(names[2]);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		provinces = regions.keySet().toArray(new String[0]);
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("选择地区");
		province_wheelview = (WheelView) findViewById(R.id.province_wheelview);
		city_wheelview = (WheelView) findViewById(R.id.city_wheelview);
		district_wheelview = (WheelView) findViewById(R.id.district_wheelview);
		province_wheelview.setViewAdapter(new RegionAdapter(this, provinces));
		province_wheelview.addChangingListener(this);
		city_wheelview.addChangingListener(this);
		updateCities();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == province_wheelview) {
			updateCities();
		} else if (wheel == city_wheelview) {
			updateDistricts();
		}
	}

	private void updateCities() {
		cities = new String[0];
		if (provinces.length > 0) {
			cities = regions.get(provinces[province_wheelview.getCurrentItem()]).keySet().toArray(new String[0]);
		}
		city_wheelview.setViewAdapter(new RegionAdapter(this, cities));
		city_wheelview.setCurrentItem(0);
		updateDistricts();
	}

	private void updateDistricts() {
		districts = new String[0];
		if (cities.length > 0) {
			districts = regions.get(provinces[province_wheelview.getCurrentItem()])
					.get(cities[city_wheelview.getCurrentItem()]).toArray(new String[0]);
		}
		district_wheelview.setViewAdapter(new RegionAdapter(this, districts));
		district_wheelview.setCurrentItem(0);
	}

	public void confirmClick(View v) {
		if (districts.length == 0) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("ProviceName", provinces[province_wheelview.getCurrentItem()]);
		intent.putExtra("CityName", cities[city_wheelview.getCurrentItem()]);
		intent.putExtra("DistrictName", districts[district_wheelview.getCurrentItem()]);
		setResult(Activity.RESULT_OK, intent);
		finish();
		exitAnimation();
	}

	/**
	 * One centred text row per name. A new adapter is set whenever the names change, so no
	 * observer is ever notified.
	 */
	static class RegionAdapter implements WheelViewAdapter {
		Context context;
		String[] items;

		RegionAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView textView = textView(convertView);
			textView.setText(items[index]);
			return textView;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			TextView textView = textView(convertView);
			textView.setText("");
			return textView;
		}

		private TextView textView(View convertView) {
			if (convertView instanceof TextView) {
				return (TextView) convertView;
			}
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(18);
			textView.setPadding(0, 15, 0, 15);
			return textView;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
