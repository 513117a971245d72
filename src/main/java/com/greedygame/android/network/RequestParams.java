package com.greedygame.android.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The parameters of one request, sent as a query string or as a JSON body.
 */
public class RequestParams {

    private HashMap<String, String> mParams = new HashMap<String, String>();

    /**
     * A null value is left out.
     */
    public void set(String key, String value) {
        if (value != null) {
            mParams.put(key, value);
        }
    }

    /**
     * Returns the live map, so an edit through it changes what is sent.
     */
    public HashMap<String, String> getParamMap() {
        return mParams;
    }

    public void setParamsMap(HashMap<String, String> params) {
        // Copies the map, so later changes to the caller's map do not reach these params.
        mParams = new HashMap<String, String>(params);
    }

    public void removeAll() {
        mParams.clear();
    }

    public void remove(String key) {
        mParams.remove(key);
    }

    public JSONObject getJSON() {
        return new JSONObject(mParams);
    }

    /**
     * @return the parameters URL-encoded as k=v pairs joined by '&amp;'
     */
    public String urlGETFormat() throws UnsupportedEncodingException {
        // HashMap order, so the pairs come in no fixed order. For example, {a="1 b", c="&"} gives
        // a=1+b&c=%26 or the reverse, and no params give "".
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    /**
     * @return the parameters as JSON object text, the form the event log keeps as extras
     */
    @Override
    public String toString() {
        return getJSON().toString();
    }
}
