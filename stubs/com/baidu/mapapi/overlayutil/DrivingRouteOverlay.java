// Stand-in for the Baidu map SDK sample's DrivingRouteOverlay: keeps the driving route line to show; the
// start and end icons default to none, subclasses supply their own.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteOverlay extends OverlayManager {

	private RouteLine routeLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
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
}
