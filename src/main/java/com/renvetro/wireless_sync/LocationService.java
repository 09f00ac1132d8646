/*
 * Background service that sends the device location through an HTTP client, at a period read from
 * preferences. Each start command carries a command code and a connection target. The service
 * retargets the client, computes the period, and then starts the LocSender, changes its period or
 * stops it. The sender's callbacks are posted to the service's handler, which updates the shared
 * locSender, stopping and pendingInterval state and reports validity, disabled and error events as
 * ACTION_LOCATION broadcasts. A start that arrives while the sender is stopping is replayed once
 * the stop completes.
 */
package com.renvetro.wireless_sync;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.renvetro.wireless_sync.middle.LocSender;
import com.renvetro.wireless_sync.platform.http.ConnectInfo;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.location.LocationModule;

/**
 * @see android.app.Service
 */
public class LocationService extends Service {

	private final static String TAG = "EVERIO LocationService";
	private static final boolean D = false;

	public static final String BASE = LocationService.class.getName();

	/**
	 * KEY_MESSAGE carries both incoming command codes and outgoing status codes.
	 */
	public static final String ACTION_LOCATION = BASE + ".ACTION_LOCATION";
	public static final String KEY_MESSAGE = BASE + ".KEY_MESSAGE";
	public static final String KEY_CONNECT_INFO = BASE + ".KEY_CONNECT_INFO";

	public static final int MESSAGE_START = 1;
	public static final int MESSAGE_STOP = 2;

	/**
	 * Status codes broadcast under KEY_MESSAGE. They share numbers with the command codes above,
	 * so the direction of the intent decides what a value means.
	 */
	public static final int MESSAGE_ON_VALID = 1;
	public static final int MESSAGE_ON_INVALID = 2;
	public static final int MESSAGE_ON_DISABLED = 3;
	public static final int MESSAGE_ERROR = -1;

	private LocSender locSender;
	/**
	 * stopping is true while a stop is in progress and is cleared by onStopped or onErrorStopped.
	 * pendingInterval holds a start requested during that time, with 0 meaning none.
	 */
	private boolean stopping;
	private int pendingInterval;
	private final HttpClientString httpClient = new HttpClientString();
	private final Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		httpClient.init();
		locSender = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locSender != null) {
			locSender.stop();
		}
		httpClient.deinit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A null intent, as on a sticky restart, leaves MESSAGE_ERROR, which matches no command;
		// only the stop branch below can still act in that case.
		int message = MESSAGE_ERROR;
		if (intent != null) {
			message = intent.getIntExtra(KEY_MESSAGE, MESSAGE_ERROR);
			ConnectInfo connectInfo = intent.getParcelableExtra(KEY_CONNECT_INFO);
			// The target is replaced on every command that has an intent, stop commands included.
			httpClient.setTarget(connectInfo);
		}
		int interval = 0;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (prefs != null) {
			// The stored slider position gives the seconds Settings shows (position x add + min),
			// e.g. 3 becomes 15000 ms. A missing key gives a negative period, and that, like 0 or
			// null prefs, stops sending.
			interval = ( prefs.getInt(getString(R.string.KEY_PREF_LOC_PERIOD), -1 ) * getResources().getInteger(R.integer.location_period_add)
					+ getResources().getInteger(R.integer.location_period_min_value) ) * 1000;
		}
		// A period that is not positive overrides the command, so even MESSAGE_START then stops.
		if (interval > 0) {
			switch (message) {
			case MESSAGE_START:
				start(interval);
				break;
			case MESSAGE_STOP:
				stop();
				break;
			default:
				break;
			}
		}
		else {
			stop();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The first start builds the sender. Later starts only change its period, keeping the running
	 * sender and its callback. A start while the sender is stopping is held until onStopped().
	 */
	private void start(int interval) {
		if (locSender == null) {
			LocationModule locMod = new LocationModule(getApplicationContext(), handler);
			locSender = new LocSender(httpClient, locMod, new LocSenderCallbackImpl());
			locSender.start(interval);
		}
		else if (stopping) {
			pendingInterval = interval;
		}
		else {
			locSender.setPeriodMillis(interval);
		}
	}

	private void stop() {
		// Clearing pendingInterval cancels any start queued during an earlier stop. stopping is
		// set only when the sender's stop() returns true; on false, the sender stays referenced
		// and a later start only changes its period.
		if (locSender != null) {
			pendingInterval = 0;
			if (locSender.stop()) {
				stopping = true;
			}
		}
		else {
			// With no sender there is nothing to wait for, so the service ends at once.
			stopSelf();
		}

	}

	/**
	 * @see com.renvetro.wireless_sync.middle.LocSender.Callback
	 */
	private class LocSenderCallbackImpl implements LocSender.Callback {

		@Override
		public void onValidChanged(final boolean valid) {
			// Each callback is posted to the service's handler, so all state changes and
			// broadcasts happen on that handler's thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent broadcastIntent = new Intent(ACTION_LOCATION);
					if (true == valid) {
						broadcastIntent.putExtra(KEY_MESSAGE, MESSAGE_ON_VALID);
					}
					else {
						broadcastIntent.putExtra(KEY_MESSAGE, MESSAGE_ON_INVALID);
					}
					sendBroadcast(broadcastIntent);
				}
			});
		}

		@Override
		public void onStopped() {
			handler.post(new Runnable(){
				@Override
				public void run() {
					// Example: stop() followed by start(15000) before this runs stores 15000 as
					// pending; here the old sender is dropped and start(15000) builds a new one.
					// With no pending start, the service ends.
					locSender = null;
					stopping = false;
					if (pendingInterval > 0) {
						int interval = pendingInterval;
						pendingInterval = 0;
						start(interval);
					}
					else {
						stopSelf();
					}
				}
			});
		}

		@Override
		public void onFunctionDisabled() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent broadcastIntent = new Intent(ACTION_LOCATION);
					broadcastIntent.putExtra(KEY_MESSAGE, MESSAGE_ON_DISABLED);
					sendBroadcast(broadcastIntent);
				}
			});

		}

		@Override
		public void onErrorStopped() {
			handler.post(new Runnable(){
				@Override
				public void run() {
					// An error drops any pending start, tells listeners, and ends the service.
					Intent broadcastIntent = new Intent(ACTION_LOCATION);
					broadcastIntent.putExtra(KEY_MESSAGE, MESSAGE_ERROR);
					sendBroadcast(broadcastIntent);
					locSender = null;
					stopping = false;
					pendingInterval = 0;
					stopSelf();
				}
			});
		}

	}
}
