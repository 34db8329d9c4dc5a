// Plain stand-in for the AutoNavi map SDK (com.autonavi.mapapi), which no package registry
// serves, so that the app's map screen compiles and runs. It draws no map tiles.
package com.autonavi.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view: a plain background with its overlays drawn on top, centred on one point at one zoom
 * level.
 */
public class MapView extends View {

	private static final int BACKGROUND = 0xFFEAE6DC;

	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoomLevel = 10;
	private boolean mBuiltInZoomControls = false;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapController mController = new MapController(this);
	private Projection mProjection = new Projection(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only remembered: the stand-in shows no zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	/**
	 * The live list of overlays, drawn in order.
	 */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	GeoPoint getMapCenter() {
		return mCenter;
	}

	void setMapCenter(GeoPoint center) {
		mCenter = center;
	}

	int getZoomLevel() {
		return mZoomLevel;
	}

	void setZoomLevel(int zoomLevel) {
		mZoomLevel = zoomLevel;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A flat colour here, where the real MapView draws map tiles beneath the overlays.
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/**
	 * Every overlay sees the touch, then the map redraws so overlays can react in draw.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (Overlay overlay : mOverlays) {
			overlay.onTouchEvent(event, this);
		}
		// Touches never pan or zoom this stub map.
		invalidate();
		return true;
	}
}
