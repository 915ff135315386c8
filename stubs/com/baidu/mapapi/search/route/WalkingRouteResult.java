// Stand-in for the Baidu search SDK's WalkingRouteResult: the error of a walking route search and the
// route lines found.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {

	private final List<RouteLine> routeLines = new ArrayList<RouteLine>();

	public List<RouteLine> getRouteLines() {
		return routeLines;
	}
}
