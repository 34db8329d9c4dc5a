// Plain stand-in for the AutoNavi map SDK (com.autonavi.mapapi), which no package registry
// serves, so that the app's map screen compiles and runs. It draws no map tiles.
package com.autonavi.mapapi;

import android.graphics.Point;

/**
 * Turns map points into screen pixels of one MapView with a plain equirectangular projection
 * around the map centre: 256 * 2^zoom pixels for 360 degrees, north up.
 */
public class Projection {

	private MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Fills out (a new Point when null) with the pixel of the given point and returns it.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mMapView.getMapCenter();
		double pixelsPerDegree = 256.0 * Math.pow(2, mMapView.getZoomLevel()) / 360.0;
		double dLng = (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6;
		double dLat = (in.getLatitudeE6() - center.getLatitudeE6()) / 1E6;
		out.x = (int) Math.round(mMapView.getWidth() / 2.0 + dLng * pixelsPerDegree);
		out.y = (int) Math.round(mMapView.getHeight() / 2.0 - dLat * pixelsPerDegree);
		return out;
	}
}
