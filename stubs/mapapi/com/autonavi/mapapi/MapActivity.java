// Plain stand-in for the AutoNavi map SDK (com.autonavi.mapapi), which no package registry
// serves, so that the app's map screen compiles and runs. It draws no map tiles.
package com.autonavi.mapapi;

import android.app.Activity;

/**
 * An activity that shows a MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether the map currently shows a route.
	 */
	protected abstract boolean isRouteDisplayed();
}
