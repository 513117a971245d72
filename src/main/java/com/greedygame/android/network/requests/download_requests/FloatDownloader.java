/*
 * Fetches the creative file of a float unit once and reports where it lives. The constructor reads
 * the unit's JSON, builds a local file path from its id and the url's extension, and writes that
 * path back into the JSON as "localpath". submit then either finds the file already present and
 * reports at once, or queues an IMMEDIATE download whose bytes handleResponse writes to the path.
 * Both routes end in OnTaskDone.onDone with the unit id and the updated JSON, while Volley errors
 * and write errors end in onError.
 */
package com.greedygame.android.network.requests.download_requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.engagement_window.model.Asset;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.network.VolleyMan;
import com.greedygame.android.utilities.FileUtils;
import com.greedygame.android.utilities.NetworkUtilities;
import com.greedygame.android.utilities.StringUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatDownloader {

    private Asset floatUnit = null;
    private OnTaskDone onFloatTaskDone = null;
    private String mUnitId;
    JSONObject jsonObj = null;
    private String creativeUrl;
    private Logger mLogger = null;
    private String mLocalPath;

    private Response.ErrorListener mFloatErrorListener;
    private Response.Listener<byte[]> mFloatDownloadListener;

    public FloatDownloader(Asset floatUnit, OnTaskDone onTaskDone){
        mLogger = Logger.getLogger();
        this.onFloatTaskDone = onTaskDone;
        this.floatUnit = floatUnit;
        try{
            jsonObj = new JSONObject(floatUnit.getData());
            // getString throws when "url" is absent, and the catch below swallows it, leaving
            // creativeUrl, mUnitId and mLocalPath unset; an empty url likewise skips the path
            // setup.
            creativeUrl = jsonObj.getString("url");
            if(!StringUtils.isNullOrEmpty(creativeUrl)){
                String extension = "."+ FileUtils.getExtension(creativeUrl);
                mUnitId = jsonObj.optString("id");
                // The file name is the id plus the url's extension, so an id of 42 and an
                // extension of png pass 42.png to getUnitLocalPath.
                mLocalPath = CampaignManager.getInstance().getUnitLocalPath(mUnitId + extension);
                jsonObj.put("localpath", mLocalPath);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        mFloatErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFloatTaskDone.onError();
                Logger.getLogger().e("[9.5.1]  FloatAd Job ERROR response from volley.");
            }
        };

        mFloatDownloadListener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                handleResponse(response);
            }
        };
    }

    /**
     * An IOException while storing the file is reported through onError.
     */
    private void handleResponse(byte[] response) {
        try {
            FileUtils.download(response, mLocalPath);
            // The JSON passed on carries the localpath added in the constructor.
            onFloatTaskDone.onDone(mUnitId, jsonObj.toString());
        } catch (IOException ioe) {
            mLogger.e("[9.5.2] IOException in handleDownloadResponse : ", ioe);
            onFloatTaskDone.onError();
        }

    }

    public void submit() {
        boolean fileExists = FileUtils.checkFileExists(mLocalPath);
        mLogger.i("[9.5.5] fileExits : "+fileExists);
        if (!fileExists) {
            mLogger.i("[9.5.6] Creative for Float not found : Downloading");
            DownloadRequest myReq = new DownloadRequest(creativeUrl,mFloatErrorListener);
            myReq.onDownload(mFloatDownloadListener);
            myReq.setPriority(Request.Priority.IMMEDIATE);
            NetworkUtilities.setDefaultHeaders(myReq.headers());
            VolleyMan.getInstance().addToRequestQueue(myReq);
        } else {
            mLogger.i("[9.5.7] Creative for Float Already Downloaded");
            mLogger.d("[9.5.8] floatAdJob completed with: bannerContentID " + mUnitId);
            // With the file already present, onDone runs synchronously on the thread that called
            // submit, not on Volley's delivery thread.
            onFloatTaskDone.onDone(mUnitId, jsonObj.toString());
            mLogger.d("[9.5.9] FloatAdJob completed");
        }

    }

    public interface OnTaskDone {

        void onDone(String unitId, String json);

        void onError();
    }

}
