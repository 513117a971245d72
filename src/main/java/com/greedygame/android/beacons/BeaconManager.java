/*
 * Keeps one lazily created manager that turns a JSON array of beacon descriptions into a set of
 * active beacons and starts or pauses all of them together. setValues builds beacons from the
 * entries, then clears the running flag and calls startSessionBeacons, so every beacon in the set
 * is started again, earlier ones included. The synchronized start and pause methods check
 * isRunning, so repeated calls in the same state do nothing.
 */
package com.greedygame.android.beacons;

import com.greedygame.android.logger.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconManager {
	private static BeaconManager mBeaconManager;

	private boolean isRunning = false;

	private Set<BaseBeacon> mActiveBeacons;
	private final Logger mLogger;

	private BeaconManager() { 
		mActiveBeacons = new HashSet<BaseBeacon>();
		mLogger = Logger.getLogger();
	}

	/**
	 * The instance is created on the first call and returned on every later one.
	 */
	public static BeaconManager getInstance() {
		if (mBeaconManager == null) {
			mBeaconManager = new BeaconManager();
		}
		return mBeaconManager;
	}

	public void setValues(JSONArray beaconValues) {
		if (beaconValues != null) {
			int size = beaconValues.length();
			for (int i = 0; i < size; i++) {
				BaseBeacon beacon = null;
				JSONObject beaconObj = beaconValues.optJSONObject(i);
				mLogger.d(beaconObj.toString());
				// optInt yields 0 when bid is missing or not a number, so such entries are
				// skipped; btype is read the same way, and only type 1 produces a beacon.
				int beaconID = beaconObj.optInt("bid");
				if (beaconID == 0)
					continue;
				int beaconType = beaconObj.optInt("btype");

				switch (beaconType) {
				case 1:
					beacon = new SessionBeacon(beaconObj);
					break;
				default:
					// only session beacons are handled
					break;
				}
				if (beacon != null) {
					mActiveBeacons.add(beacon);
				}
			}
			mLogger.d("[2.1.0] beaconSize " + mActiveBeacons.size());

			// Reset the running flag and restart all session beacons
			Runnable runner = new Runnable() {

				@Override
				public void run() {
					isRunning = false;
					startSessionBeacons();
				}
			};
			// run is called directly, so the reset and restart happen on the calling thread before
			// setValues returns.
			runner.run();

		}

	}

	public synchronized void startSessionBeacons() {
		if (!isRunning) {
			isRunning = true;
			Iterator<BaseBeacon> beaconIt = mActiveBeacons.iterator();
			while (beaconIt.hasNext()) {
				BaseBeacon currentBeacon = beaconIt.next();
				currentBeacon.start();
				mLogger.d("[2.1.1] Session Beacon with id  "
						+ currentBeacon.getBeaconID() + " started");
			}
		}
	}

	public synchronized void pauseSessionBeacons() {
		if (isRunning) {
			isRunning = false;
			Iterator<BaseBeacon> beaconIt = mActiveBeacons.iterator();
			while (beaconIt.hasNext()) {
				BaseBeacon currentBeacon = beaconIt.next();
				currentBeacon.pause();
				mLogger.d("[2.1.2] Session Beacon with id  "
						+ currentBeacon.getBeaconID() + " started");
			}
		}
	}

}
