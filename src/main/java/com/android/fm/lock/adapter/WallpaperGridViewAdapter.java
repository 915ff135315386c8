package com.android.fm.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.fm.lock.R;
import com.android.fm.lock.db.CacheVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shizhefei.db.DBExecutor;
import com.shizhefei.db.sql.Sql;
import com.shizhefei.db.sql.SqlFactory;

import java.util.List;

/**
 * Grid of the lock-screen wallpapers cached on the device (cache rows of type "2").
 */
public class WallpaperGridViewAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	DisplayImageOptions options;
	List<CacheVo> wallpapers;

	public WallpaperGridViewAdapter(Activity activity){
		inflater = activity.getLayoutInflater();
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnFail(R.drawable.normal_loading)
			.showImageOnLoading(R.drawable.normal_loading)
			.build();
		Sql sql = SqlFactory.find(CacheVo.class).where("type", "=", "2");
		wallpapers = DBExecutor.getInstance(activity).executeQuery(sql);
	}

	@Override
	public int getCount() {
		return wallpapers.size();
	}

	@Override
	public Object getItem(int position) {
		return wallpapers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wallpaper_grid_itemview, parent, false);
		}
		ImageLoader.getInstance().displayImage(wallpapers.get(position).img_url, (ImageView) convertView, options);
		return convertView;
	}

}
