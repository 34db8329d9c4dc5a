/*
 * Draws the user's marker and one marker per company, and turns a short tap on a company marker
 * into a call to Map.map with that marker's index. onTouchEvent only records where a touch went
 * down and came up. The hit test against each marker's drawn rectangle happens in draw, on the
 * next redraw after the release. Map pushes the company and personal points in through the two
 * setters, and a null point is not drawn.
 */
package com.zalrorix.raindrop_package5686.style.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.autonavi.mapapi.GeoPoint;
import com.autonavi.mapapi.MapView;
import com.autonavi.mapapi.Overlay;
import com.autonavi.mapapi.Projection;
import com.zalrorix.raindrop_package5686.R;

public class MapOverlay extends Overlay {

	private Bitmap[] bitmapCompanyArray = null;// 公司坐标点图片
	private Bitmap bitmapPersonal = null;// 个人坐标点图片
	private GeoPoint[] companyPositionArray = null;// 公司坐标集合
	private GeoPoint mPersonalGeoPoint = null;// 个人坐标
	private Map mMap = null;// 地图
	
	/**
	 * Creates one company bitmap per index; count matches the length of the point array Map passes
	 * in later, since draw indexes both with the same i.
	 */
	public MapOverlay(Map map,int count) {
		this.mMap = map;
		bitmapCompanyArray=new Bitmap[count];
		for(int i=0;i<bitmapCompanyArray.length;i++){
			bitmapCompanyArray[i] = ((BitmapDrawable) map.getResources().getDrawable(
					R.drawable.mapbarpointp)).getBitmap();
		}
		bitmapPersonal = ((BitmapDrawable) map.getResources().getDrawable(
				R.drawable.mapbarpointc)).getBitmap();
	}
	/**
	 * isUp marks a release that draw has not yet tested, and isSelected is set once a marker
	 * matched during that test.
	 */
	private boolean isMove = false, isSelected = false, isUp = false;
	private float mClickX = 0.0f, mClickY = 0.0f;
	@Override
	public boolean onTouchEvent(final MotionEvent e, final MapView mapView) {
		int mMotion = e.getAction();
		switch (mMotion) {
		case MotionEvent.ACTION_DOWN:
			isMove = false;
			isSelected = false;
			isUp = false;
			// The click point is reset to 0 on down and set only on up, so draw tests just the
			// latest release.
			downX = e.getX();
			downY = e.getY();
			mClickX = 0;
			mClickY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			isMove = true;
			break;
		case MotionEvent.ACTION_UP:
			isUp = true;
			upX = e.getX();
			upY = e.getY();
			mClickX = e.getX();
			mClickY = e.getY();
			break;

		}
		// Returns what the base overlay returns, so the map's own gesture handling keeps working.
		return super.onTouchEvent(e, mapView);
	}
	/**
	 * 设置标记点坐标
	 * 
	 * @param geopointArray
	 */
	public void setCompanyPosition(GeoPoint[] geopointArray) {
		this.companyPositionArray = geopointArray;
	}

	/**
	 * 设置个人坐标
	 * 
	 * @param geoPoint
	 */
	public void setPersonalPosition(GeoPoint geoPoint) {
		this.mPersonalGeoPoint = geoPoint;
	}

	/**
	 * 画出覆盖物图片
	 * 
	 * @param canvas
	 * @param mapView
	 * @param shadow
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		if (mPersonalGeoPoint != null) {
			// 在地图指定的地理坐标位置
			Point point = new Point();
			projection.toPixels(mPersonalGeoPoint, point);
			Paint paint = new Paint();
			// 覆盖物图片从左上角开始画，为了覆盖物的小标应该在图片的中间，底部为图片的左右小半部分
			canvas.drawBitmap(bitmapPersonal, point.x - bitmapPersonal.getWidth()
					/ 2, point.y - bitmapPersonal.getHeight(), paint);
		}
		if (companyPositionArray != null) {
			for (int i = 0; i < companyPositionArray.length; i++) {
				if (companyPositionArray[i] != null) {
					// 在地图指定的地理坐标位置
					Point point = new Point();
					projection.toPixels(companyPositionArray[i], point);
					Paint paint = new Paint();
					// 依次画出标记点
					canvas.drawBitmap(bitmapCompanyArray[i], point.x
							- bitmapCompanyArray[i].getWidth() / 2, point.y
							- bitmapCompanyArray[i].getHeight(), paint);
					// Same top-left corner as the drawing above, kept for the hit test.
					int x = point.x - bitmapCompanyArray[i].getWidth() / 2;
					int y = point.y - bitmapCompanyArray[i].getHeight();

					// Only the draw right after a release tests it; isSelected stops one tap from
					// opening more than one dialog.
					if (isUp && isSelected == false) {
						// 如果按下和松下的点相差特别小认为点中了覆盖物
						if (Math.abs(downX - upX) < 10
								&& Math.abs(downY - upY) < 10) {
							// Hit test against the drawn rectangle, edges included: with a 20x30
							// bitmap at (90, 170), a release at (95, 180) lies within x 90 to 110
							// and y 170 to 200, so the dialog opens for index i.
							if (mClickX >= x
									&& mClickX <= bitmapCompanyArray[i].getWidth()
											+ x && mClickY >= y
									&& mClickY <= bitmapCompanyArray[i].getHeight()
											+ y) {
								isSelected = true;
								mMap.map(i);
							}
						}
					}
				}
			}
		}
		isUp = false; // later redraws don't test this release again
		super.draw(canvas, mapView, shadow);
	}

	private float downX = 0.0f, downY = 0.0f, upX = 0.0f, upY = 0.0f;
}
