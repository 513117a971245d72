package com.melletec.android.volley;

/**
 * Error raised for a server-side failure, optionally carrying the raw network response.
 */
public class ServerError extends VolleyError {
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
    }
}
