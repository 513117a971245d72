/*
 * Wraps a Volley GET request that hands back the response body as raw bytes. Callers build it with
 * an error listener, attach a success listener through onDownload, fill headers() and set a
 * priority before queueing it. Volley then calls parseNetworkResponse on its worker thread, which
 * records the status code, and deliverResponse passes the bytes to the listener.
 */
package com.greedygame.android.network.requests.download_requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.network.RequestHeaders;
import com.greedygame.android.network.RequestParams;

import java.util.Map;

public class DownloadRequest extends Request<byte[]> {

    private Response.Listener<byte[]> mListener;
    private Priority requestPriority = Priority.NORMAL;
    private final RequestHeaders headers;
    private final RequestParams params;

    private int mStatusCode;

    public DownloadRequest(String url, Response.ErrorListener errorListener){
        super(Method.GET, url, errorListener);
        // A 30 second timeout with zero retries, so one slow or failed attempt goes straight to
        // the error listener; the backoff multiplier never applies.
        setRetryPolicy(new DefaultRetryPolicy(RequestConstants.VOLLEY_REQ_EXPIRY_MS,
                RequestConstants.VOLLEY_RETRY_ATTEMPTS, RequestConstants.VOLLEY_INCREMENT_FACTOR));
        // Responses are not kept in Volley's cache, so each queued request goes to the network.
        setShouldCache(false);
        headers = new RequestHeaders();
        params = new RequestParams();
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // With no listener attached through onDownload, a successful body is dropped silently.
        if (mListener != null)
            mListener.onResponse(response);
    }


    @Override
    public Map<String, String> getHeaders() {
        return headers.getHeaderMap();
    }

    public RequestHeaders headers() {
        return headers;
    }

    public RequestParams params() {
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The status code stays 0 until a response reaches this method.
        mStatusCode = response.statusCode;
        return Response.success(response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    public int getStatusCode(){
        return mStatusCode;
    }

    @Override
    public Priority getPriority() {
        // Volley's queue serves higher priorities first, so IMMEDIATE requests overtake NORMAL
        // ones queued earlier.
        return requestPriority;
    }

    public void setPriority(Priority priority) {
        this.requestPriority = priority;
    }

    public void onDownload(Response.Listener<byte[]> listener) {
        mListener = listener;
    }
}
