package com.greedygame.android.network;

import java.util.HashMap;

/**
 * The headers of one request.
 */
public class RequestHeaders {

    private final HashMap<String, String> mHeaders = new HashMap<String, String>();

    /**
     * A null value is left out, since a header has to have one.
     */
    public void set(String key, String value) {
        if (value != null) {
            mHeaders.put(key, value);
        }
    }

    public void removeAll() {
        mHeaders.clear();
    }

    /**
     * Returns the live map, not a copy: a change through it changes the headers that are sent.
     */
    public HashMap<String, String> getHeaderMap() {
        return mHeaders;
    }
}
