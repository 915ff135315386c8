// Stand-in for the Baidu map SDK sample's WalkingRouteOverlay: shows a walking route line (see OverlayManager).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

public class WalkingRouteOverlay extends OverlayManager {

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}
}
