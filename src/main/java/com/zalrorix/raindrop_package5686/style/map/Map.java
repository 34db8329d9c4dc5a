/*
 * Shows company locations on a map and offers the user's own position and a route to a chosen
 * company. onCreate reads parallel latitude and longitude string arrays and a selected index from
 * the launching intent, builds one overlay sized to those arrays and adds a two-state toolbar. It
 * then centers on the selected company through companyPosition. The position button picks the
 * network provider, else GPS, and setLocationListener feeds fixes to updateWithNewLocation, which
 * moves the map and the overlay's personal marker. When a company marker is tapped the overlay
 * calls map(i), and the chosen travel mode and the stored fix form a directions URI opened in
 * another activity.
 */
package com.zalrorix.raindrop_package5686.style.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.mapapi.GeoPoint;
import com.autonavi.mapapi.MapActivity;
import com.autonavi.mapapi.MapController;
import com.autonavi.mapapi.MapView;
import com.autonavi.mapapi.Overlay;
import com.zalrorix.raindrop_package5686.R;
import com.zalrorix.raindrop_package5686.style.contact.Contact;

import java.util.List;

public class Map extends MapActivity {

	private MapOverlay mMapOverlay = null;// 覆盖物类
	private MapController mapController;// 地图控制层
	private MapView mapView;// 地图层
	/**
	 * Parallel arrays: index i in latitudeArray, longitudeArray and companyGeoPointArray describes
	 * the same company, and the overlay's per-marker bitmaps use that same index.
	 */
	private GeoPoint[] companyGeoPointArray = null;// 公司坐标点
	private String[] latitudeArray = null;// 纬度坐标
	private String[] longitudeArray = null;// 经度坐标
	/**
	 * Index of the company to center on; it is 0 when the intent has no such extra.
	 */
	private int selectedKey=0;//用户选择的地点
	private LocationManager locationManager = null;
	/**
	 * Provider last chosen by setLocationListener; it stays null until a position lookup runs,
	 * which keeps onResume from registering updates before then.
	 */
	private String provider = null;
	private Location location = null;

	private FrameLayout mFrameLayout = null;
	private LinearLayout mapbarLarge = null, mapbarSmall = null;

	/** 在Activity启动的时候调用 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.map);
		// 获取从公司信息传递过来的坐标点信息
		latitudeArray = getIntent().getStringArrayExtra(Contact.LatitudeKey);
		longitudeArray = getIntent().getStringArrayExtra(Contact.LongitudeKey);
		selectedKey=getIntent().getIntExtra(Contact.selectedKey, 0);
		// 初始化地图控制及相关设置
		mapView = (MapView) findViewById(R.id.map_view);
		mapView.setBuiltInZoomControls(true);
		mOverlays = mapView.getOverlays();
		mapController = mapView.getController();
		mapController.setZoom(12);
		// 创建覆盖物，并将其添加到地图
		mMapOverlay = new MapOverlay(this, latitudeArray.length);
		mOverlays.add(mMapOverlay);
		
		mFrameLayout = (FrameLayout) findViewById(R.id.mapmain);
		// Two toolbars share the frame: the large one starts invisible and the small one visible,
		// and each one's change button hides itself and shows the other.
		mapbarLarge = (LinearLayout) getLayoutInflater().inflate(
				R.layout.mapbarlarge, null);
		TextView change = (TextView) mapbarLarge
				.findViewById(R.id.mapbarchange);
		change.setOnClickListener(clickMapBarLarge);
		TextView mp = (TextView) mapbarLarge.findViewById(R.id.mapbarmyposition);
		mp.setOnClickListener(clickMyPosition);
		TextView mpname = (TextView) mapbarLarge.findViewById(R.id.tvmyposition);
		mpname.setOnClickListener(clickMyPosition);
		TextView sp = (TextView) mapbarLarge.findViewById(R.id.mapbarsj);
		sp.setOnClickListener(clickSJposition);
		TextView spname = (TextView) mapbarLarge.findViewById(R.id.tvsj);
		spname.setOnClickListener(clickSJposition);
		mapbarLarge.setVisibility(View.INVISIBLE);
		mFrameLayout.addView(mapbarLarge);
		mapbarSmall = (LinearLayout) getLayoutInflater().inflate(
				R.layout.mapbarsmall, null);
		change = (TextView) mapbarSmall.findViewById(R.id.mapbarchange);
		change.setOnClickListener(clickMapBarSmall);
		mFrameLayout.addView(mapbarSmall);
		// Centering runs last, after the overlay and controller it uses exist.
		companyPosition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location updates stop while the map is away and start again when it comes back.
		if (provider != null) {
			// Asks for a fix at most every 30000 ms and only after 50 m of movement, the same
			// values setLocationListener uses.
			locationManager.requestLocationUpdates(provider, 30000, 50, locationListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// locationManager stays null until a position lookup runs, so before that there is nothing
		// to remove.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	private OnClickListener clickMapBarLarge = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mapbarSmall.setVisibility(View.VISIBLE);
			mapbarLarge.setVisibility(View.INVISIBLE);
		}
	};

	private OnClickListener clickMapBarSmall = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mapbarSmall.setVisibility(View.INVISIBLE);
			mapbarLarge.setVisibility(View.VISIBLE);
		}
	};
	private OnClickListener clickSJposition = new OnClickListener() {

		@Override
		public void onClick(View v) {
			companyPosition();
		}
	};
	private OnClickListener clickMyPosition = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Toast.makeText(Map.this, R.string.nowloaction, Toast.LENGTH_SHORT)
					.show();
			// Prefers the network provider over GPS; if neither is enabled, nothing is registered
			// and the toast is the only result.
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				setLocationListener(LocationManager.NETWORK_PROVIDER);
			} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				setLocationListener(LocationManager.GPS_PROVIDER);
			}
		}
	};

	/**
	 * Last fix in degrees; both stay 0.0 until a fix arrives, so a route requested earlier starts
	 * from 0,0.
	 */
	private double myLat = 0.0, myLng = 0.0;

	/**
	 * A null location means there is no fix: when the current provider is GPS and network is
	 * enabled, the lookup restarts on network. A fix is kept in myLat and myLng for getMap and
	 * scaled by one million and truncated, e.g. 31.2304 becomes 31230400. That value centers the
	 * map and places the personal marker.
	 */
	private void updateWithNewLocation(Location location) {
		if (location == null) {
			if (provider.equals(LocationManager.GPS_PROVIDER)
					&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				setLocationListener(LocationManager.NETWORK_PROVIDER);
			}
		} else {
			myLat = location.getLatitude();
			myLng = location.getLongitude();
			GeoPoint myGeoPoint = new GeoPoint((int) (myLat * 1E6),
					(int) (myLng * 1E6));
			try {
				mapController.animateTo(myGeoPoint);// 用给定的动画设置定位到指定经纬度
				mMapOverlay.setPersonalPosition(myGeoPoint);
				mapView.invalidate();
			} catch (NullPointerException e) {

			}
		}

	}

	private void personalPosition() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			setLocationListener(LocationManager.NETWORK_PROVIDER);
		} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			setLocationListener(LocationManager.GPS_PROVIDER);
		}
	}

	// 重写事件
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			// A disabled provider is handled like a missing fix, which can switch the lookup from
			// GPS to network.
			updateWithNewLocation(null);
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	/**
	 * The provider is stored first because updateWithNewLocation reads it. The last known
	 * location, possibly null, is then shown at once before registering for further updates.
	 */
	private void setLocationListener(String providers) {
		this.provider = providers;
		location = locationManager.getLastKnownLocation(provider);
		updateWithNewLocation(location);
		locationManager.requestLocationUpdates(providers, 30000, 50,
				locationListener);
	}

	/**
	 * Rebuilds the company points from the string arrays on each call, and each non-null string
	 * must parse as a double. Pairs with a null coordinate stay null, and the overlay skips them.
	 * The overlay gets this array object itself, so points filled later in the loop still reach
	 * it. The map animates only to index selectedKey, and only when that entry has both
	 * coordinates.
	 */
	private void companyPosition() {
		companyGeoPointArray = new GeoPoint[latitudeArray.length];
		for (int i = 0; i < companyGeoPointArray.length; i++) {
			if (latitudeArray[i] != null && longitudeArray[i] != null) {
				companyGeoPointArray[i] = new GeoPoint((int) (Double.valueOf(latitudeArray[i]) * 1E6), 
						(int) (Double.valueOf(longitudeArray[i]) * 1E6));
				mMapOverlay.setCompanyPosition(companyGeoPointArray);
				if(selectedKey==i){
					mapController.animateTo(companyGeoPointArray[i]);// 用给定的动画设置定位到指定经纬度
				}
			}
		}
	}

	private List<Overlay> mOverlays = null;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Called by the overlay with a tapped marker's index; the dialog item picks the dirflg value
	 * (0 gives r, 1 gives w, 2 gives d), and the route opens only once an item is chosen.
	 */
	public void map(final int position) {
		CharSequence[] items = {
				getResources().getString(R.string.mapstyle1),
				getResources().getString(R.string.mapstyle2),
				getResources().getString(R.string.mapstyle3) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.maptitle));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				StringBuilder param = new StringBuilder();
				param.append("&dirflg=");
				switch (item) {
				case 0:
					param.append("r");
					break;
				case 1:
					param.append("w");
					break;
				case 2:
					param.append("d");
				default:
					break;
				}
				getMap(param.toString(), position);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Builds a directions URI from the stored fix to the company at position and opens it with
	 * ACTION_VIEW; position comes from a drawn marker, so both coordinates at it are non-null.
	 */
	protected void getMap(String param, int position) {

		Intent i = new Intent(
				android.content.Intent.ACTION_VIEW,
				Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d"
						+ "&saddr=" + myLat + "," + myLng + "&daddr="
						+ latitudeArray[position] + ","
						+ longitudeArray[position] + "&hl=zh&t=m&" + param));
		i.addFlags(0);
		startActivity(i);

	}
}
