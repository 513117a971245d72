/*
 * Base for the SDK's HTTP calls: a subclass supplies URL, method, parameters and callbacks, and
 * submit builds one PriorityRequest from them, optionally records it with DungeonMaster under a
 * token, and queues it on VolleyMan. On success the token is marked synced and dequeued before
 * onSuccess runs; on failure the same request is re-queued until getMaxRetry is reached, then
 * dequeued and onError is called. submit must run first, since both listeners use the retryCount,
 * dbToken and mPriorityRequest it sets up.
 */
package com.greedygame.android.network.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.network.RequestHeaders;
import com.greedygame.android.network.RequestParams;
import com.greedygame.android.network.VolleyMan;
import com.greedygame.android.sql.DungeonInterface;
import com.greedygame.android.sql.DungeonMaster;
import com.greedygame.android.utilities.NetworkUtilities;
import com.greedygame.android.utilities.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public abstract class NetworkRequest implements Serializable, DungeonInterface {
    private static final long serialVersionUID = 1416417011548091839L;
    private Logger logger = Logger.getLogger();
    /**
     * Token returned by DungeonMaster.enqueue; the listeners use it for the later update and
     * dequeue calls.
     */
    private long dbToken = 0;
    private int retryCount = 0;
    /**
     * Set when the object is built, not when submit runs, so getEventTime and any "ts" parameter
     * built from it report creation time.
     */
    private long timestamp = System.currentTimeMillis();
    private PriorityRequest mPriorityRequest;
    private boolean shouldAddToDB = true;

    public abstract String getURL();

    public abstract void onSuccess(String response);

    public abstract void onError(VolleyError error);

    private Response.Listener<JSONObject> mRequestSuccess = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            logger.d("[8.2] Network Request completed successfully");
            DungeonMaster.getInstance().updateSyncedAndDequeue(dbToken,
                    System.currentTimeMillis());
            onSuccess(response.toString());
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                String body = new String(response.data);
                logger.d("[8.2] URL Network Request had error. Current Retry count : "
                        + retryCount + body);
            }

            // Counting starts at 0 and includes this failure, so with getMaxRetry of 3 the first
            // two errors (count 1 and 2) re-queue and the third (count 3) gives up: three attempts
            // in all.
            retryCount += 1;
            if (retryCount < getMaxRetry()) {
                // The same PriorityRequest object is queued again, with the URL, parameters and
                // headers built in submit.
                VolleyMan.getInstance().addToRequestQueue(
                        mPriorityRequest);
                DungeonMaster.getInstance().updateTries(dbToken);
            } else {
                DungeonMaster.getInstance().dequeue(dbToken);
                NetworkRequest.this.onError(error);
            }
        }
    };

    public void submit() {
        String url = getURL();
        // With a null or empty URL nothing is built, recorded or queued, and neither callback ever
        // fires.
        if (!StringUtils.isNullOrEmpty(url)) {
            int method = getRequestMethod();
            JSONObject params = new JSONObject();
            RequestParams paramsToSend = new RequestParams();

            // GET puts the parameters in the query string and leaves the JSON body empty; any
            // other method sends them as a JSON body. If encoding fails, the URL goes out without
            // a query string.
            if (method == Request.Method.GET) {
                modifyParams(paramsToSend);
                try {
                    url += "?" + paramsToSend.urlGETFormat();
                } catch (UnsupportedEncodingException uee) {
                    logger.e("[9.6.1] Could not encode the URL", uee);
                }
            } else {
                modifyPOSTParams(paramsToSend);
                params = paramsToSend.getJSON();
            }

            mPriorityRequest = new PriorityRequest(method, url, params, mRequestSuccess, mErrorListener);

            // Stored for either method so that getExtras can read the parameters later, which
            // means getExtras depends on submit having run.
            mPriorityRequest.setParams(paramsToSend);

            // Add default headers, then let subclasses modify them.
            NetworkUtilities.setDefaultHeaders(mPriorityRequest.headers());
            // Defaults are set first so that a subclass's changes land on top of them.
            modifyHeaders(mPriorityRequest.headers());
            mPriorityRequest.setPriority(getRequestPriority());
            logger.d("[9.6.2] URL : " + url);

            // Requests that opt out are never recorded, and dbToken stays at 0 for them.
            if (shouldAddToDB()) {
                dbToken = DungeonMaster.getInstance().enqueue(this);
            }

            VolleyMan.getInstance().addToRequestQueue(
                    mPriorityRequest);
        } else {
            logger.d("[9.6.3] Network Request URL came out null or empty. Not running task. Do not expect callbacks");
        }
    }

    public boolean shouldAddToDB() {
        return shouldAddToDB;
    }

    public int getMaxRetry() {
        return RequestConstants.REQUEST_RETRY_DEFAULT;
    }

    public int getRequestMethod() {
        return Request.Method.GET;
    }

    public Request.Priority getRequestPriority() {
        return Request.Priority.NORMAL;
    }

    public void modifyHeaders(RequestHeaders headers) {

    }

    public void modifyParams(RequestParams paramsToSend) {

    }

    public void modifyPOSTParams(RequestParams paramsToSend) {
    }

    @Override
    public long getEventTime() {
        return timestamp;
    }

    @Override
    public String getExtras() {
        // Remove the event field for deathstar requests.
        if (getEventName().equals(RequestConstants.EventType.DEATHSTAR.toString())) {
            mPriorityRequest.params().remove("event");
        }
        // Remove the theme_id for beacon session requests.
        if(getEventName().equals(RequestConstants.EventType.BEACON_SESSION.toString())){
            mPriorityRequest.params().remove("theme_id");
        }
        // The result is the string form of the parameters stored by submit, for GET and POST
        // alike.
        return mPriorityRequest.params().toString();
    }
}
