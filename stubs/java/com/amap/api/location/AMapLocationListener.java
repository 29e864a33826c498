// Stand-in for AMap location (com.amap.api.location): the listener LocationManagerProxy reports fixes to.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
