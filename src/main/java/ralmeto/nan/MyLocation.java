/*
 * Gets one location fix from the GPS and network providers at the same time. getLocation checks
 * which providers are on, registers one shared listener on the main looper for each, and schedules
 * a fallback after TIMEOUT. Whichever comes first, a fresh fix or the timeout, calls ustavi to
 * cancel the other path and unregister. The fallback reports the newer of the last known fixes.
 * The caller gets false right away when both providers are off.
 */
package ralmeto.nan;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Trenutna lokacija naprave iz GPS ali omrezja. getLocation vrne false, ko ni vklopljen noben
 * ponudnik lokacije. Sicer poslusa oba in prvo lokacijo preda LocationResult.gotLocation na glavni
 * niti; ce je v casu TIMEOUT ni, preda zadnjo znano (novejso od obeh, lahko null).
 */
public class MyLocation {
	/**
	 * Fallback delay in milliseconds, that is 20 seconds.
	 */
	private static final long TIMEOUT = 20000;
	private LocationManager lm;
	private LocationResult locationResult;
	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	/**
	 * Bound to the main looper, so the fallback runs on the same thread as the listener callbacks.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	public boolean getLocation(Context context, LocationResult result) {
		// Replaces any earlier callback; a second call before the first one finishes reports only
		// to the new callback.
		locationResult = result;
		if (lm == null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}

		// noben ponudnik ni vklopljen
		if (!gps_enabled && !network_enabled)
			return false;

		// Drops a fallback still pending from an earlier call, so only one timeout is scheduled.
		handler.removeCallbacks(getLastLocation);
		try {
			if (gps_enabled)
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
			if (network_enabled)
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		} catch (Exception e) {
		}
		handler.postDelayed(getLastLocation, TIMEOUT);
		return true;
	}

	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			ustavi();
			locationResult.gotLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	// cas je potekel: zadnja znana lokacija
	private Runnable getLastLocation = new Runnable() {
		public void run() {
			ustavi();
			Location gps_loc = null, net_loc = null;
			try {
				if (gps_enabled)
					gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (network_enabled)
					net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (Exception e) {
			}
			// The network fix wins only when both fixes exist and it is strictly newer. For
			// example, times 1000 for GPS and 1500 for network pick the network fix. With neither
			// fix, gotLocation receives null.
			if (gps_loc != null && net_loc != null && net_loc.getTime() > gps_loc.getTime())
				locationResult.gotLocation(net_loc);
			else if (gps_loc != null)
				locationResult.gotLocation(gps_loc);
			else
				locationResult.gotLocation(net_loc);
		}
	};

	/**
	 * Cancels the fallback and unregisters the listener; both completion paths call it before
	 * reporting.
	 */
	private void ustavi() {
		handler.removeCallbacks(getLastLocation);
		try {
			lm.removeUpdates(locationListener);
		} catch (Exception e) {
		}
	}
}
