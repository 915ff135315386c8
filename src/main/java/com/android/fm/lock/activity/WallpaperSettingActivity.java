/*
 * Shows the user's wallpapers in a grid: onCreate sets the layout, gets the shared
 * ConnectionManager, then builds the title bar and binds a WallpaperGridViewAdapter to the grid.
 */
package com.android.fm.lock.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.WallpaperGridViewAdapter;
import com.android.fm.lock.http.ConnectionManager;

public class WallpaperSettingActivity extends NewBaseActivity {
    GridView wallpaper_gridview;
    WallpaperGridViewAdapter wallpaperGridViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_wallpaper_layout);
        connectionManager = ConnectionManager.getInstance(this);
        initBarViews();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("我的壁纸");
        wallpaper_gridview = (GridView)findViewById(R.id.wallpaper_gridview);
        // The adapter receives only the activity, so every grid item comes from the adapter
        // itself.
        wallpaperGridViewAdapter = new WallpaperGridViewAdapter(mActivity);
        wallpaper_gridview.setAdapter(wallpaperGridViewAdapter);
    }
}
