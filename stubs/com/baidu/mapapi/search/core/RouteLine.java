// Stand-in for the Baidu search SDK's RouteLine: a found route, here the straight line between its
// two points, with its length and the time it takes at the mode's speed.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteLine {

	private static final double EARTH_RADIUS = 6371000;	// metres

	private final int distance;
	private final int duration;

	/** A route from starting to terminal at this many metres a second. */
	public RouteLine(LatLng starting, LatLng terminal, double metresPerSecond) {
		double dLat = Math.toRadians(terminal.latitude - starting.latitude);
		double dLng = Math.toRadians(terminal.longitude - starting.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(starting.latitude)) * Math.cos(Math.toRadians(terminal.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		distance = (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
		duration = (int) Math.round(distance / metresPerSecond);
	}

	/** Metres. */
	public int getDistance() {
		return distance;
	}

	/** Seconds. */
	public int getDuration() {
		return duration;
	}
}
