/*
 * Stand-in for the ad server behind RequestConstants.API_BASE, which is not rebuilt here.
 * It listens on loopback at a free port; the SDK reaches it through RequestConstants.setApiBase
 * with getBase(). GET {base}/{game_id}/init answers with the campaign read from
 * adserver/campaign.json beside this class's resources ("{base}" in it becomes this server's base),
 * GET {base}/files/{name} serves the campaign's files from that folder, and every other request
 * (events, beacons, deathstar, trackers, page requests) is answered with a JSON object. Every
 * request is recorded, so a run can be read afterwards.
 */
package com.greedygame.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {

    /**
     * One request the server got.
     */
    public static class Hit {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Headers headers;

        Hit(String method, String path, String query, String body, Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer mServer;
    private final List<Hit> mHits = new ArrayList<>();
    private final JSONObject mCampaign;
    private volatile boolean isFailing;

    public AdServer() throws IOException, JSONException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newFixedThreadPool(4));
        mServer.start();
        String campaign = new String(read("campaign.json"), StandardCharsets.UTF_8);
        mCampaign = new JSONObject(campaign.replace("{base}", getBase()));
    }

    public String getBase() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * @return the campaign the server answers init with; a run may change it before it asks
     */
    public JSONObject campaign() {
        return mCampaign;
    }

    /**
     * @param failing true to answer every request with status 500
     */
    public void setFailing(boolean failing) {
        isFailing = failing;
    }

    /**
     * @return the requests got so far whose path holds the given text
     */
    public List<Hit> hits(String pathPart) {
        List<Hit> found = new ArrayList<>();
        synchronized (mHits) {
            for (Hit hit : mHits) {
                if (hit.path.contains(pathPart)) {
                    found.add(hit);
                }
            }
        }
        return found;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Hit hit = new Hit(method, path, exchange.getRequestURI().getRawQuery(), body, exchange.getRequestHeaders());
        synchronized (mHits) {
            mHits.add(hit);
        }
        System.out.println("AdServer got " + hit);

        if (isFailing) {
            answer(exchange, 500, "application/json", "{\"error\":\"failing\"}".getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(method) && path.matches("/[^/]+/init")) {
            String campaign;
            synchronized (mCampaign) {
                campaign = mCampaign.toString();
            }
            answer(exchange, 200, "application/json", campaign.getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(method) && path.startsWith("/files/")) {
            byte[] file = read(path.substring("/files/".length()));
            if (file == null) {
                answer(exchange, 404, "application/json", "{\"error\":\"no such file\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, 200, contentType(path), file);
            }
        } else {
            String answer = "{\"status\":\"ok\",\"path\":" + JSONObject.quote(path) + "}";
            answer(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".mp4")) {
            return "video/mp4";
        } else if (path.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * @return the named file of the server's folder, or null when it has none
     */
    private static byte[] read(String name) throws IOException {
        if (name.contains("/") || name.contains("..")) {
            return null;
        }
        try (InputStream in = AdServer.class.getResourceAsStream("/adserver/" + name)) {
            return in == null ? null : readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
