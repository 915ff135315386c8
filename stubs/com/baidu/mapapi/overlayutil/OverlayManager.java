// Stand-in for the Baidu map SDK sample's OverlayManager: base of the route overlays; keeps the route
// line to show. No map renderer here, so adding to, removing from the map and zooming draw nothing. The start and end
// icons default to none, subclasses supply their own.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.search.core.RouteLine;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	protected final BaiduMap baiduMap;
	private RouteLine routeLine;

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(RouteLine routeLine) {
		this.routeLine = routeLine;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public void addToMap() {
	}

	public void removeFromMap() {
	}

	public void zoomToSpan() {
	}
}
