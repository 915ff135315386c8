// Stand-in for the Baidu map SDK's BaiduMap: the map of a MapView. No markers are drawn here, so
// the marker click listener is only kept.
package com.baidu.mapapi.map;

public class BaiduMap {

	public interface OnMarkerClickListener {
	}

	private OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}
}
