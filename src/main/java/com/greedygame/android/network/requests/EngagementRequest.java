/*
 * Posts one engagement event, named by an enum or a raw string, to the events endpoint unless
 * setUrl points elsewhere. Callers set the optional unit id and payload before the request runs,
 * and each is sent only when non-empty; results are only logged.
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

public class EngagementRequest extends NetworkRequest {

    private Logger logger;
    private String mPayloadEvent;
    private String mUrl;
    private String mUnitID;
    private String eventName;

    public EngagementRequest(RequestConstants.EventType eventType) {
        // Passes the enum's toString, so both constructors store a plain event name.
        this(eventType.toString());
    }

    public EngagementRequest(String eventName) {
        this.logger = Logger.getLogger();
        this.eventName = eventName;

        //Default url
        mUrl = RequestConstants.API.EVENTS.getURL();
    }

    public void setUnitID(String unitID) {
        this.mUnitID = unitID;
    }

    public void setPayloadEvent(String event) {
        this.mPayloadEvent = event;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public String getURL() {
        return mUrl;
    }

    @Override
    public void onSuccess(String response) {
        logger.i("[9.3.1] Engagement Request successful");
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    public void onError(VolleyError error) {
        logger.e("[9.3.2] Engagement Request had an error " + error.toString());
    }

    @Override
    public String getEventName() {
        return this.eventName;
    }

    @Override
    public int getOffline() {
        return CampaignManager.getInstance().getOfflineThemeActive() ? 1 : 0;
    }

    @Override
    public void modifyPOSTParams(RequestParams requestParams) {
        // The timestamp comes from the inherited getEventTime, and theme_id is whichever theme is
        // active when the params are built.
        requestParams.set("ts", String.valueOf(getEventTime()));
        requestParams.set("theme_id", CampaignManager.getInstance().getActiveTheme());

        // Add payload only if its string is not empty
        if (!StringUtils.isNullOrEmpty(mPayloadEvent)) {
            requestParams.set("payload", mPayloadEvent);
        }

        // Add UNIT ID only if its string is not empty
        if (!TextUtils.isEmpty(mUnitID)) {
            requestParams.set("unit_id", mUnitID);
        }
        requestParams.set("event", eventName);
        // The activity name is read from the agent when the params are built.
        requestParams.set("activity", GreedyGameAgent.getInstance().getActivityName());
    }

}
