// Plain stand-in for the AutoNavi map SDK (com.autonavi.mapapi), which no package registry
// serves, so that the app's map screen compiles and runs. It draws no map tiles.
package com.autonavi.mapapi;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Something drawn over the map; subclasses override what they need.
 */
public class Overlay {

	/**
	 * Draws this overlay; the base draws nothing.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Sees each touch on the map; the base does not handle it.
	 */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
