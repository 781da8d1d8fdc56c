package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's LocationClient. While started it reads this device's last
 * known fix from android's LocationManager (GPS provider first, then network) and hands it to the
 * registered listeners on the main thread. start() and requestLocation() each ask for a fix; with a
 * scan span of 1000 ms or more the client asks again every span until stopped. Without a last
 * known fix (or without the location permission) nothing is delivered.
 */
public class LocationClient {
	private final Context context;
	/** Delivery walks a snapshot, so a listener may unregister and stop the client meanwhile. */
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation fix = lastKnownFix();
			if (fix != null) {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(fix);
				}
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		ask();
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks a started client for a fix now; the periodic scan restarts from here. */
	public void requestLocation() {
		if (started)
			ask();
	}

	private void ask() {
		handler.removeCallbacks(locate);
		handler.post(locate);
	}

	private BDLocation lastKnownFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location loc;
		int type = BDLocation.TypeGpsLocation;
		try {
			// The SDK's own client locates through Baidu's positioning service, but here only the
			// device's cached last fix is read, so a device that has never located delivers
			// nothing.
			loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
		} catch (SecurityException e) {
			return null;
		}
		if (loc == null)
			return null;
		double lat = loc.getLatitude();
		double lon = loc.getLongitude();
		// The city comes from the platform geocoder, and only when the option asks for addresses.
		String city = null;
		if ("all".equals(option.addrType) && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(lat, lon, 1);
				if (found != null && !found.isEmpty())
					city = found.get(0).getLocality();
			} catch (IOException e) {
				// no geocoder answer: the fix goes out without a city
			}
		}
		if ("bd09ll".equals(option.coorType)) {
			GeoPoint p = CoordinateConvert.fromGcjToBaidu(new GeoPoint((int) (lat * 1E6),
					(int) (lon * 1E6)));
			lat = p.getLatitudeE6() / 1E6;
			lon = p.getLongitudeE6() / 1E6;
		}
		return new BDLocation(lat, lon, loc.getAccuracy(), loc.getBearing(), type, city);
	}
}
