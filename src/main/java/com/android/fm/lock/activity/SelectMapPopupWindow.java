package com.android.fm.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.MenuMoreListViewAdapter;
import com.android.fm.lock.util.ToastUtil;

import java.util.List;

/**
 * Dialog-styled list of the installed map apps that can show the address in "data" (a geo:
 * query); a tap opens the address in that app.
 */
public class SelectMapPopupWindow extends Activity {

	Intent mapIntent;
	List<ResolveInfo> mapApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_select_map_popup);
		String address = getIntent().getStringExtra("data");
		mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address == null ? "" : address)));
		mapApps = getPackageManager().queryIntentActivities(mapIntent, 0);
		if (mapApps.size() == 0) {
			ToastUtil.getInstance(this).showToast("没有找到地图应用");
		}
		String[] names = new String[mapApps.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mapApps.get(i).loadLabel(getPackageManager()).toString();
		}
		MenuMoreListViewAdapter adapter = new MenuMoreListViewAdapter(this);
		adapter.setMore(names);
		ListView listView = (ListView) findViewById(R.id.map_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResolveInfo info = mapApps.get(position);
				mapIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				startActivity(mapIntent);
				finish();
			}
		});
	}

	public void cancelClick(View v) {
		finish();
	}
}
