/*
 * Posts a batch of queued events to the sync endpoint and, on success, marks them synced and
 * dequeues them from local storage. The constructor keeps the non-null events and their ids in
 * matching order. A listener, if set, is told of success along with the creation time of the last
 * kept event, or of failure.
 */
package com.greedygame.android.network.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.network.RequestParams;
import com.greedygame.android.sql.DeathStarResponseListener;
import com.greedygame.android.sql.DungeonMaster;
import com.greedygame.android.sql.model.EventObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeathStarRequest extends NetworkRequest {
    private String mUrl;
    /**
     * Kept in the same order as mEventIDs; null entries from the input are skipped in both.
     */
    private List<EventObject> mEventObjects = new ArrayList<>();
    private List<Integer> mEventIDs = new ArrayList<>();
    private DeathStarResponseListener mDeathStarResponseListener;
    /**
     * Creation time of the last kept event in input order; stays 0 when every event was null or
     * the list was empty.
     */
    private long lastSynced;

    public DeathStarRequest(List<EventObject> eventObjects) {
        for (EventObject eventObj : eventObjects) {
            if(eventObj != null) {
                mEventObjects.add(eventObj);
                mEventIDs.add(eventObj.getId());
            }
        }

        mUrl = RequestConstants.API.DEATHSTAR.getURL();

        if (mEventObjects.size() > 0) {
            EventObject event = mEventObjects.get(mEventObjects.size() - 1);
            this.lastSynced = event.getCreated();
        }
    }

    public void setSyncUrl(String url) {
        this.mUrl = url;
    }

    public void setResponseListener(DeathStarResponseListener deathStarResponseListener) {
        mDeathStarResponseListener = deathStarResponseListener;
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getURL() {
        return mUrl;
    }

    @Override
    public void modifyPOSTParams(RequestParams requestParams) {
        try {
            JSONArray events = new JSONArray();

            for (EventObject eventObject : mEventObjects) {
                JSONObject obj = eventObject.getJSONObject();
                // Each event carries the batch size, so 3 kept events each get batchsize 3.
                obj.put("batchsize", mEventIDs.size());
                events.put(obj);
            }
            requestParams.set("deathstar", events.toString());
        } catch (JSONException e) {
            // On a JSON failure the "deathstar" param is never set.
            e.printStackTrace();
        }


    }

    @Override
    public void onSuccess(String response) {
        // The database records the response time as the sync time, while the listener receives
        // lastSynced, the last event's creation time.
        long syncTime = System.currentTimeMillis();

        //Update the last synced time and dequeue them
        DungeonMaster.getInstance().updateSyncedAndDequeue(mEventIDs, syncTime);

        //Call the deathStarResponseListener to execute the after sync methods
        if(mDeathStarResponseListener != null) {
            mDeathStarResponseListener.onSuccess(lastSynced);
        }

    }

    @Override
    public void onError(VolleyError error) {
        //Report the error to deathStarResponseListener

        if(mDeathStarResponseListener != null) {
            mDeathStarResponseListener.onError();
        }
    }

    @Override
    public boolean shouldAddToDB() {
        return false;
    }

    @Override
    public Request.Priority getRequestPriority() {
        return Request.Priority.LOW;
    }

    @Override
    public String getEventName() {
        return RequestConstants.EventType.DEATHSTAR.toString();
    }

    @Override
    public int getOffline() {
        return CampaignManager.getInstance().getOfflineThemeActive() ? 1 : 0;
    }

}
