// Stand-in for the Baidu search SDK's RoutePlanSearch: no route service here, so every search is
// answered, on the main thread, with one route line from the start to the end point given (see
// RouteLine), at the mode's speed. After destroy() no result is delivered.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private static final double DRIVING_SPEED = 40 / 3.6;	// metres a second
	private static final double TRANSIT_SPEED = 20 / 3.6;
	private static final double WALKING_SPEED = 5 / 3.6;

	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		result.error = SearchResult.ERRORNO.NO_ERROR;
		result.getRouteLines().add(new RouteLine(option.from.location, option.to.location, DRIVING_SPEED));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
	}

	public void transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		result.error = SearchResult.ERRORNO.NO_ERROR;
		result.getRouteLines().add(new RouteLine(option.from.location, option.to.location, TRANSIT_SPEED));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		result.error = SearchResult.ERRORNO.NO_ERROR;
		result.getRouteLines().add(new RouteLine(option.from.location, option.to.location, WALKING_SPEED));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
