/*
 * Fires a request at a fixed URL, GET unless setRequestMethod changes it, adding no parameters or
 * headers of its own beyond the base defaults; the outcome is only logged.
 */
package com.greedygame.android.network.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;

public class WebUrlRequest extends NetworkRequest {
    private String mUrl;
    private Logger mLogger;

    private int mRequestMethod = Request.Method.GET;

    public WebUrlRequest(String url) {
        mUrl = url;
        mLogger = Logger.getLogger();
    }

    /**
     * Takes effect only if called before submit, which reads the method once to choose between a
     * query string and a JSON body.
     */
    public void setRequestMethod(int requestMethod) {
        mRequestMethod = requestMethod;
    }

    @Override
    public String getURL() {
        return mUrl;
    }

    @Override
    public int getRequestMethod() {
        return mRequestMethod;
    }

    @Override
    public void onSuccess(String response) {
        mLogger.i("[9.9.0] WebUrlRequest success");

    }

    @Override
    public void onError(VolleyError error) {
        mLogger.e("[9.9.1] WebUrlRequest error", error);
    }

    @Override
    public String getEventName() {
        return RequestConstants.EventType.REDIRECT.toString();
    }

    @Override
    public int getOffline() {
        return CampaignManager.getInstance().getOfflineThemeActive() ? 1 : 0;
    }
}
