/*
 * Sends a beacon as a POST whose body and headers are shaped by the "verbosity" value in the
 * extras JSON. Before the request runs, callers set the extras, the list of parameter names to
 * send, the URL and whether headers are kept. modifyPOSTParams and modifyHeaders then read those
 * fields, and success or failure is only logged.
 */
package com.greedygame.android.network.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.greedygame.android.constants.BeaconConstants;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.network.RequestHeaders;
import com.greedygame.android.network.RequestParams;
import com.greedygame.android.utilities.NetworkUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconRequest extends NetworkRequest {
    /**
     * Points at the beacon endpoint until updateURL replaces it.
     */
    private String mUrl = RequestConstants.API.BEACON.getURL();
    /**
     * Read only by modifyHeaders, together with verbosity.
     */
    private boolean mUseHeader = true; //Use the headers
    /**
     * Source of the named param values; optInt gives 0 for a missing or non-numeric verbosity.
     */
    private JSONObject mBeaconExtras = new JSONObject();
    /**
     * Names of the POST params to add, in list order.
     */
    private JSONArray mSpecificParams = new JSONArray();

    public BeaconRequest() {

    }

    public void updateExtras(JSONObject object) {
        mBeaconExtras = object;
    }

    public void updateSpecificParams(JSONArray params) {
        mSpecificParams = params;
    }

    public void setUseHeader(boolean useHeader) {
        this.mUseHeader = useHeader;
    }

    public void updateURL(String url) {
        this.mUrl = url;
    }


    @Override
    public String getURL() {
        return mUrl;
    }

    @Override
    public void onSuccess(String response) {
        Logger.getLogger().i("[9.0.1] Beacon request Success " + response);
    }

    @Override
    public void onError(VolleyError error) {
        Logger.getLogger().e("[9.0.2] Beacon request Failure " + error);
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    public void modifyPOSTParams(RequestParams requestParams) {
        // HIGH sends the whole extras JSON as "beacons" and then the named params. LOW clears
        // every param and returns before any named param is added. Any other value skips "beacons"
        // and only adds the named params.
        int verbosity = this.mBeaconExtras.optInt("verbosity");
        if (verbosity == BeaconConstants.Verbosity.HIGH.getValue()) {
            requestParams.set("beacons", mBeaconExtras.toString());
        } else if (verbosity == BeaconConstants.Verbosity.LOW.getValue()) {
            requestParams.removeAll();
            return;
        }

        for (int i = 0; mSpecificParams.length() > i; i++) {
            String data;
            // A known name copies the same-named key from the extras; any other name is looked up
            // through NetworkUtilities.getParams.
            switch (mSpecificParams.optString(i)) {
                case "activity":
                    data = mBeaconExtras.optString("activity");
                    break;
                case "echo":
                    data = mBeaconExtras.optString("echo");
                    break;
                case "bid":
                    data = mBeaconExtras.optString("bid");
                    break;
                case "repeat_count":
                    data = mBeaconExtras.optString("repeat_count");
                    break;
                case "start_time":
                    data = mBeaconExtras.optString("start_time");
                    break;
                case "tick":
                    data = mBeaconExtras.optString("tick");
                    break;
                case "btype":
                    data = mBeaconExtras.optString("btype");
                    break;
                case "verbosity":
                    data = mBeaconExtras.optString("verbosity");
                    break;
                case "url":
                    data = mBeaconExtras.optString("url");
                    break;
                case "check_tick":
                    data = mBeaconExtras.optString("check_tick");
                    break;
                default:
                    data = NetworkUtilities.getParams(mSpecificParams.optString(i));
                    break;
            }
            // Each value is sent under the name that was asked for.
            requestParams.set(mSpecificParams.optString(i), data);
        }

    }

    @Override
    public void modifyHeaders(RequestHeaders requestHeaders) {
        int verbosity = this.mBeaconExtras.optInt("verbosity");
        // Without headers, all are removed unless verbosity is HIGH; with headers, they are
        // removed only when verbosity is LOW.
        if (!this.mUseHeader) {
            if (verbosity != BeaconConstants.Verbosity.HIGH.getValue()) {
                requestHeaders.removeAll();
            }
        } else if (verbosity == BeaconConstants.Verbosity.LOW.getValue()) {
            requestHeaders.removeAll();
        }
    }


    @Override
    public String getExtras() {
        // Removes theme_id from the stored extras object itself, so params built from it
        // afterwards lack that key too.
        mBeaconExtras.remove("theme_id");
        return mBeaconExtras.toString();
    }

    @Override
    public int getOffline() {
        // 1 while an offline theme is active, else 0.
        return CampaignManager.getInstance().getOfflineThemeActive() ? 1 : 0;
    }

    @Override
    public String getEventName() {
        return RequestConstants.EventType.BEACON_SESSION.toString();
    }
}
