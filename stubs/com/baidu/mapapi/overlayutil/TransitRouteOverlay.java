// Stand-in for the Baidu map SDK sample's TransitRouteOverlay: shows a transit route line (see OverlayManager).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

public class TransitRouteOverlay extends OverlayManager {

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}
}
