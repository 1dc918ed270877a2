// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (outside library, a device
// service not rebuilt here). start() reports, on the main thread, the newest fix that Android's
// LocationManager already knows (gps if the option opens it, network, passive), with the city and
// address that android.location.Geocoder gives for it. Without a known fix nothing is reported.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = lastFix();
			if (location == null) {
				return;
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				if (started) {
					listener.onReceiveLocation(location);
				}
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		mainHandler.removeCallbacks(report);
		mainHandler.post(report);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(report);
	}

	private BDLocation lastFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.add(LocationManager.PASSIVE_PROVIDER);
		Location fix = null;
		for (String provider : providers) {
			Location l = manager.getLastKnownLocation(provider);
			if (l != null && (fix == null || l.getTime() > fix.getTime())) {
				fix = l;
			}
		}
		if (fix == null) {
			return null;
		}
		String city = null;
		String addrStr = null;
		if (option.needAddress) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					city = a.getLocality();
					addrStr = join(a.getCountryName(), a.getAdminArea(), a.getLocality(), a.getSubLocality(),
							a.getThoroughfare(), a.getSubThoroughfare());
					if (addrStr.length() == 0) {
						addrStr = a.getAddressLine(0);
					}
				}
			} catch (IOException e) {
				// no address for this fix
			}
		}
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), city, addrStr);
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		String last = null;
		for (String p : parts) {
			// a city that is also its province (北京市) is written once
			if (p != null && !p.equals(last)) {
				sb.append(p);
				last = p;
			}
		}
		return sb.toString();
	}
}
