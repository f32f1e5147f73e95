/*
 * Follows the phone's position by registering itself as a LocationListener and keeping the newest
 * fix it has seen. The constructor requests updates, delivered through the constructing thread's
 * looper, and seeds the fix from a cached last-known location. onLocationChanged then overwrites
 * it, and the getters read whatever fix is current.
 */
package com.dravizo.misplacedphone;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class GPSTracker implements LocationListener {

	// latest fix of the phone, null until one is known
	private Location location;

	// follows the phone's position from the GPS provider, and from the network
	// provider where that is enabled, starting from the last known location
	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			if (provider.equals(LocationManager.GPS_PROVIDER)
					|| locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, 0, 0, this,
						Looper.myLooper());
				// Only the first provider with a cached fix seeds the field, so a cached GPS fix
				// beats a network one.
				if (location == null)
					location = locationManager.getLastKnownLocation(provider);
			}
		}
	}

	public double getLatitude() {
		// Gives 0 while no fix is known, so callers get 0,0 rather than an exception and can't
		// tell it from a real position there.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	public void onLocationChanged(Location location) {
		this.location = location;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
