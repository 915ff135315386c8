// Stand-in for the Baidu map SDK sample's DrivingRouteOverlay: shows a driving route line (see OverlayManager).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

public class DrivingRouteOverlay extends OverlayManager {

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}
}
