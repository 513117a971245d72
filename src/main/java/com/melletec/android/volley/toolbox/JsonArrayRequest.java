package com.melletec.android.volley.toolbox;

import com.melletec.android.volley.NetworkResponse;
import com.melletec.android.volley.ParseError;
import com.melletec.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Request whose response body is parsed into a JSONArray
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {

    /**
     * Always issues a GET (method 0) with no request body.
     */
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // [0.2.1] Method is set to GET (0) and the request body is null for the GET method
        super(0, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> responseResult;
        try {
            // The body is decoded with the charset named in the response headers before JSON
            // parsing.
            String jsonString =
            new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is derived from the response headers, so caching follows the
            // server's cache directives.
            responseResult = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both decoding and JSON failures are reported as ParseError rather than being thrown,
            // so the error listener receives them.
            responseResult = Response.error(new ParseError(e));
        } catch (JSONException je) {
            responseResult = Response.error(new ParseError(je));
        }

        // [0.2.2] The body is parsed into a JSONArray
        return responseResult;
    }
}
