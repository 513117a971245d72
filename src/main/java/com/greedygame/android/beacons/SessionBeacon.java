/*
 * A beacon type whose callbacks report session timing. When its period completes, it builds one
 * JSON payload of its settings, the end time, the current activity and the active theme, then
 * submits a request with that payload to each of its URLs. When it expires, it records the time
 * and enqueues itself with DungeonMaster. The event-name, offline, extras and event-time methods
 * supply the fields of that queued event.
 */
package com.greedygame.android.beacons;

import android.text.TextUtils;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.network.requests.BeaconRequest;
import com.greedygame.android.sql.DungeonMaster;
import com.greedygame.android.utilities.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SessionBeacon extends BaseBeacon {
	
	private Logger mLogger;
	/**
	 * Set only in onExpiry and returned by getEventTime, so it stays 0 until the beacon has
	 * expired.
	 */
	private long mExpiryEventTime;
	
	public SessionBeacon(JSONObject obj) {
		super(obj);
		mLogger = Logger.getLogger();
	}

	@Override
	public void onComplete() {
		
		JSONObject object = new JSONObject();
		try {
			
			object.put("repeat_count", getRunCount());
			object.put("start_time", getStartTime());
			object.put("tick", getTickTime());
			object.put("check_tick", getCheckInterval());
			object.put("url", getAllUrl());
			object.put("bid", Integer.toString(getBeaconID()));
			// btype here is the simple class name, SessionBeacon, not the number read from the
			// config.
			object.put("btype", getClass().getSimpleName());
			object.put("session_end", System.currentTimeMillis());
			object.put("activity", GreedyGameAgent.getInstance().getActivityName());

			if (!TextUtils.isEmpty(getEcho())) {
				object.put("echo", getEcho());
			}
			
			object.put("verbosity", getVerbosity());
			object.put("use_header", getUseHeader());
			
			String themeID = CampaignManager.getInstance().getActiveTheme();
			object.put("theme_id", themeID);
			
			// One request per URL, each sharing the same payload object, header flag and parameter
			// array; when getUrlCount is 0 nothing is sent.
			for (int i = 0; i < getUrlCount(); i++) {
				BeaconRequest beaconRequest = new BeaconRequest();
				beaconRequest.updateExtras(object);
				beaconRequest.setUseHeader(getUseHeader());
				beaconRequest.updateSpecificParams(getParamsArray());
				beaconRequest.updateURL(getUrl(i));
				beaconRequest.submit();
				mLogger.i("[2.2.0] SessionBeacon time period complete: runCount "
						+ getRunCount() + " and ID : " + getBeaconID());
			}

		} catch (JSONException e) {
			mLogger.e("[2.2.0] Error in SessionBeacon JSON Creation ", e);
		}

	}

	@Override
	public void onPause(long timeLeft, int runCount) {
		mLogger.d("[2.2.1] Beacon " + getBeaconID() + " has run " + runCount + " times and shall last for " + timeLeft);
	}

	@Override
	public void onExpiry() {
		mExpiryEventTime = System.currentTimeMillis();
		mLogger.i("[2.2.2] Adding deathstar event DB BEACON Expired");
		DungeonMaster.getInstance().enqueue(this);
	}
	
	@Override
	public String getEventName() {
		return RequestConstants.EventType.BEACON_EXPIRED_EVENT.toString();
	}

	@Override
	public int getOffline() {
		return 0;
	}

	@Override
	public String getExtras() {
		
		JSONObject jsonObject = new JSONObject();
		
		String themeID = CampaignManager.getInstance().getActiveTheme();
		// When no theme is active the extras are the empty object {}.
		if (!StringUtils.isNullOrEmpty(themeID)) {
			try {
				jsonObject.put(RequestConstants.THEME_ID, themeID);
			}
			catch (JSONException jse) {
				mLogger.e("[2.2.3] JSONEx while adding theme_id to extras", jse);
			}
		}
		return jsonObject.toString();
	}
	
	@Override
	public long getEventTime() {
		return mExpiryEventTime;
	}

}
