// Stand-in for the Baidu map SDK sample's OverlayManager: base of the route overlays. No map
// renderer here, so adding to the map and zooming draw nothing.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	protected final BaiduMap baiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void addToMap() {
	}

	public void zoomToSpan() {
	}
}
