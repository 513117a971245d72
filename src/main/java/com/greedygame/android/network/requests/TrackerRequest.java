/*
 * Sends one tracking event as a GET to a URL the caller sets, with the event type given at
 * construction and an optional time and unit id added to the query; success and failure are only
 * logged. setUrl must be called before submit, since a null URL makes submit skip the request
 * entirely.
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

public class TrackerRequest extends NetworkRequest {
    private String mUrl;
    // Track Event
    private String mEventType;
    private String mUnitID;
    /**
     * -1 means unset: modifyParams then leaves "time" out, so a real time of -1 cannot be sent.
     */
    private int mTime = -1;

    public TrackerRequest(String eventType) {
        mEventType = eventType;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setTime(int time) {
        this.mTime = time;
    }

    public void setUnitID(String unitID) {
        this.mUnitID = unitID;
    }

    @Override
    public String getURL() {
        return mUrl;
    }

    @Override
    public void onSuccess(String response) {
        Logger.getLogger().i("[9.4.1] DeathStarModel sync successful");
    }

    @Override
    public void onError(VolleyError error) {
        Logger.getLogger().e(
                "[9.4.2] Error response for EventRequest " + error.toString());
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    public String getEventName() {
        return RequestConstants.EventType.TRACKER.toString();
    }

    @Override
    public int getOffline() {
        return CampaignManager.getInstance().getOfflineThemeActive() ? 1 : 0;
    }

    @Override
    public void modifyParams(RequestParams paramsToSend) {
        // This is the creation timestamp from the base class, not the time of submit.
        paramsToSend.set("ts", String.valueOf(getEventTime()));
        paramsToSend.set("theme_id", CampaignManager.getInstance()
                .getActiveTheme());
        // Adding event type as in constants.
        paramsToSend.set("event", RequestConstants.EventType.TRACKER.toString());
        paramsToSend.set("track_event", mEventType);
        if (mTime != -1)
            paramsToSend.set("time", String.valueOf(mTime));
        // A null or empty unit id is left out of the query rather than sent blank.
        if (!TextUtils.isEmpty(mUnitID)) {
            paramsToSend.set("unit_id", mUnitID);
        }

        paramsToSend.set("activity", GreedyGameAgent.getInstance().getActivityName());
    }
}
