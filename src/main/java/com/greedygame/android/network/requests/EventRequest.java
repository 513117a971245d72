/*
 * Posts one typed event to the fixed events endpoint with a timestamp, the active theme, the event
 * name and the activity, plus an optional unit id and payload. Extra params handed in through
 * addRequestParams are merged into the outgoing params after these standard fields; results are
 * only logged.
 */
package com.greedygame.android.network.requests;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.network.RequestParams;
import com.greedygame.android.utilities.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class EventRequest extends NetworkRequest {
    private RequestConstants.EventType mEventType;
    private String mPayloadEvent;
    /**
     * Holds only the last params passed in, since addRequestParams replaces rather than appends.
     */
    private RequestParams mRequestParams;
    private String mUnitID;

    public void setPayloadEvent(String payloadEvent) {
        this.mPayloadEvent = payloadEvent;
    }

    public EventRequest(RequestConstants.EventType eventType) {
        this.mEventType = eventType;
    }

    public void addRequestParams(RequestParams requestParams) {
        this.mRequestParams = requestParams;
    }

    public void setUnitID(String unitID) {
        this.mUnitID = unitID;
    }

    @Override
    public void onSuccess(String response) {
        Logger.getLogger().i("[9.4.1] DeathStarModel sync successful");
    }

    @Override
    public void onError(VolleyError error) {
        Logger.getLogger().e("[9.4.2] Error response for EventRequest " + error.toString());
    }

    @Override
    public String getURL() {
        // Unlike EngagementRequest, the URL here cannot be changed.
        return RequestConstants.API.EVENTS.getURL();
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getEventName() {
        return mEventType.toString();
    }

    @Override
    public int getOffline() {
        return CampaignManager.getInstance().getOfflineThemeActive() ? 1 : 0;
    }

    @Override
    public void modifyPOSTParams(RequestParams requestParams) {
        // The timestamp comes from the inherited getEventTime, and the theme is the one active at
        // build time.
        requestParams.set("ts", String.valueOf(getEventTime()));
        requestParams.set("theme_id", CampaignManager.getInstance().getActiveTheme());
        requestParams.set("event", mEventType.toString());

        // Add UNIT ID only if its string is not empty
        if (!TextUtils.isEmpty(mUnitID)) {
            requestParams.set("unit_id", mUnitID);
        }
        // Add payload only if its string is not empty
        if (!StringUtils.isNullOrEmpty(mPayloadEvent)) {
            requestParams.set("payload", mPayloadEvent);
        }
        requestParams.set("activity", GreedyGameAgent.getInstance().getActivityName());

        // If there are other request params, add them to this request
        if (mRequestParams != null) {
            HashMap<String, String> map = mRequestParams.getParamMap();
            Set<String> keys = map.keySet();
            Iterator<String> keyIterator = keys.iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                requestParams.set(key, map.get(key));
            }
        }
    }

}
