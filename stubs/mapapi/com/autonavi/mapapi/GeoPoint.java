// Plain stand-in for the AutoNavi map SDK (com.autonavi.mapapi), which no package registry
// serves, so that the app's map screen compiles and runs. It draws no map tiles.
package com.autonavi.mapapi;

/**
 * A point on the map in microdegrees (degrees * 1E6).
 */
public class GeoPoint {

	private int latitudeE6;
	private int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
