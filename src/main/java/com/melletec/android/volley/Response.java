package com.melletec.android.volley;

/**
 * Holds either a parsed result with its cache entry or an error.
 */
public class Response<T> {

    /**
     * Callback interface for delivering parsed responses.
     */
    public interface Listener<T> {
        /**
         * Called when a response is received.
         */
        public void onResponse(T response);
    }

    /**
     * Callback interface for delivering error responses.
     */
    public interface ErrorListener {
        /**
         * Callback method that an error has been occurred with the
         * provided error code and optional user-readable message.
         */
        public void onErrorResponse(VolleyError error);
    }

    /**
     * Factory for a successful result; the cache entry may be null when nothing should be cached.
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        // [0.1.1] Return a success response
        return new Response<T>(result, cacheEntry);
    }

    /**
     * Factory for a failed result; the response carries no result and no cache entry.
     */
    public static <T> Response<T> error(VolleyError error) {

        // [0.1.2] Return an error response
        return new Response<T>(error);
    }

    /**
     * Returns whether this response is considered successful.
     */
    public boolean isSuccess() {
        // Success is decided only by the error being absent, so a success with a null result still
        // counts as successful.
        return error == null;
    }

    /**
     * Private so that a response is built only through success or error, which keeps result and
     * error exclusive.
     */
    private Response(T result, Cache.Entry cacheEntry) {
        // [0.1.3] Success response has result and cache entry
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        // [0.1.4] Error response has the error and no result, no cache entry
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    /** Parsed response, or null in the case of error. */
    public final T result;

    /** Cache metadata for this response, or null in the case of error. */
    public final Cache.Entry cacheEntry;

    /** Detailed error information, or null in the case of success. */
    public final VolleyError error;

    /** True if this response was a soft-expired one and a second one MAY be coming. */
    public boolean intermediate = false;
}
