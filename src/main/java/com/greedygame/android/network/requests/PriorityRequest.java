package com.greedygame.android.network.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.network.RequestHeaders;
import com.greedygame.android.network.RequestParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * The Volley request that a {@link NetworkRequest} sends, with its own headers, params and
 * priority.
 */
public class PriorityRequest extends JsonObjectRequest {

    private final RequestHeaders mHeaders = new RequestHeaders();
    private RequestParams mParams = new RequestParams();
    private Priority mPriority = Priority.NORMAL;

    public PriorityRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        // Every request gets the same timeout, retry count and backoff from RequestConstants.
        setRetryPolicy(new DefaultRetryPolicy(RequestConstants.VOLLEY_REQ_EXPIRY_MS,
                RequestConstants.VOLLEY_RETRY_ATTEMPTS, RequestConstants.VOLLEY_INCREMENT_FACTOR));
    }

    public RequestHeaders headers() {
        return mHeaders;
    }

    public RequestParams params() {
        return mParams;
    }

    /**
     * Replaces the params object, so edits through a params() reference taken earlier no longer
     * reach this request.
     */
    public void setParams(RequestParams params) {
        mParams = params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Volley reads this when it sends, so headers set through headers() before that are the
        // ones that go out.
        return mHeaders.getHeaderMap();
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        // Volley's queue hands out higher priorities first; NORMAL unless set.
        return mPriority;
    }

    /**
     * Keeps the listeners when a try finishes: a failed request is queued again as it is, and its
     * next try must still be heard.
     */
    @Override
    protected void onFinish() {
    }
}
