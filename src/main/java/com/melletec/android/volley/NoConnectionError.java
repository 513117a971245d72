package com.melletec.android.volley;

/**
 * Thrown when no network connection could be made; a kind of NetworkError.
 */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
