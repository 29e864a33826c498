// Stand-in for AMap location (com.amap.api.location): LocationManagerProxy over Android's
// android.location.LocationManager. The "lbs" provider (network positioning) is Android's network provider.
package com.amap.api.location;

import java.util.HashMap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private final LocationManager locationManager;
	private final HashMap<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	/**
	 * Asks Android for updates from the provider ("lbs" meaning the network provider), handed to the
	 * listener as AMapLocation on the main thread. A provider this device lacks, or a missing location
	 * permission, gives no updates, as the map service reports no fix rather than failing.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		try {
			locationManager.requestLocationUpdates(androidProvider, minTime, minDistance, forward,
					Looper.getMainLooper());
			listeners.put(listener, forward);
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	/** Stops every update this proxy asked for; the next getInstance makes a new proxy. */
	public void destory() {
		for (LocationListener forward : listeners.values()) {
			locationManager.removeUpdates(forward);
		}
		listeners.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
