// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (no registry serves it; positioning is a device):
// the fix comes from the system property projectk.location = "latitude,longitude,address", reported as a network fix (161)
// with the current time; with no such setting each fix is a failed one (62). Listeners are told on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	static final String SETTING = "projectk.location";
	private static final int TYPE_NO_FIX = 62;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	/**
	 * The context is ignored here, while the SDK's client needs it to locate.
	 */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			schedule(0);
		}
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			schedule(0);
		}
	}

	private void schedule(long delay) {
		if (pending) {
			return;
		}
		pending = true;
		mainHandler.postDelayed(() -> {
			pending = false;
			if (!started) {
				return;
			}
			BDLocation location = currentFix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				schedule(option.scanSpan);
			}
		}, delay);
	}

	private BDLocation currentFix() {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		String setting = System.getProperty(SETTING);
		if (setting != null) {
			String[] parts = setting.split(",", 3);
			try {
				double latitude = Double.parseDouble(parts[0].trim());
				double longitude = Double.parseDouble(parts[1].trim());
				// Coordinates pass through as given: unlike the SDK, nothing converts them to the
				// option's coorType, and locationMode is never read.
				String address = option.isNeedAddress && parts.length > 2 ? parts[2].trim() : null;
				return new BDLocation(BDLocation.TypeNetWorkLocation, latitude, longitude, address, time);
			} catch (RuntimeException e) {
				// a malformed setting is no fix
			}
		}
		return new BDLocation(TYPE_NO_FIX, 0, 0, null, time);
	}
}
