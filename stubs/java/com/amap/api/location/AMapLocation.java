// Stand-in for AMap location (com.amap.api.location): a fix from Android's LocationManager. The
// address parts come from the map service, which is not here, so they are empty.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getAdCode() {
		return "";
	}
}
