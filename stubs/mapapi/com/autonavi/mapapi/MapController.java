// Plain stand-in for the AutoNavi map SDK (com.autonavi.mapapi), which no package registry
// serves, so that the app's map screen compiles and runs. It draws no map tiles.
package com.autonavi.mapapi;

/**
 * Moves and zooms one MapView.
 */
public class MapController {

	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		mMapView.setZoomLevel(zoomLevel);
		mMapView.invalidate();
	}

	/**
	 * Centres the map on the point at once (no animation); null is ignored.
	 */
	public void animateTo(GeoPoint point) {
		if (point == null) {
			return;
		}
		mMapView.setMapCenter(point);
		mMapView.invalidate();
	}
}
