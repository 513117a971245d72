/*
 * Downloads one native unit into the campaign's local storage and reports a single yes-or-no
 * outcome to its UnitDownloadJob. submit builds the url from the base url plus device query
 * parameters, then queues an IMMEDIATE DownloadRequest with default headers. Each path through the
 * two listeners set up in init calls onDone once.
 */
package com.greedygame.android.network.requests.download_requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.network.AdDownloader;
import com.greedygame.android.network.RequestParams;
import com.greedygame.android.network.VolleyMan;
import com.greedygame.android.utilities.FileUtils;
import com.greedygame.android.utilities.NetworkUtilities;
import com.greedygame.android.utilities.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UnitDownloadRequest {

    private DownloadRequest downloadRequest;
    private Response.Listener<byte[]> reportSuccess;
    private Response.ErrorListener reportError;

    private Logger logger;
    private String unitId = null;
    private AdDownloader.UnitDownloadJob unitDownloadJob = null;
    private String mUrl;

    public UnitDownloadRequest(String unit, String url, AdDownloader.UnitDownloadJob unitDownloadJob) {
        unitId = unit;
        mUrl = url;
        this.unitDownloadJob = unitDownloadJob;
        init();
    }

    private void init() {
        logger = Logger.getLogger();
        reportSuccess = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {

                // The unit id itself is the file name, with no extension added.
                String out = CampaignManager.getInstance().getUnitLocalPath(unitId);

                boolean success = false;
                try {
                    // The boolean returned by FileUtils.download is what onDone receives on this
                    // path.
                    success = FileUtils.download(response, out);
                } catch (IOException ioe) {

                    // A failed write removes whatever part of the file was written, so no partial
                    // file is left at the unit's path.
                    FileUtils.delete(new File(out));
                    logger.d("[9.7.1] IOException while downloading native unit :" + unitId);
                    unitDownloadJob.onDone(false);
                    return;
                }

                logger.d("[9.7.1] Unit DownloadRequest Success : unitid: " + unitId);
                unitDownloadJob.onDone(success);

            }
        };

        reportError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logger.d("[9.7.2] Unit DownloadRequest Error : unitid: " + unitId);
                unitDownloadJob.onDone(false);

            }
        };
    }

    public void submit() {
        String unitUrl = getURL();
        downloadRequest = new DownloadRequest(unitUrl, reportError);
        downloadRequest.onDownload(reportSuccess);
        downloadRequest.setPriority(Request.Priority.IMMEDIATE);
        NetworkUtilities.setDefaultHeaders(downloadRequest.headers());
        VolleyMan.getInstance().addToRequestQueue(downloadRequest);
    }

    public String getURL() {
        // The three query parameters d, screen and ct come from NetworkUtilities; their encoded
        // form is appended after a question mark, giving mUrl followed by ? and the encoded pairs.
        RequestParams requestParams = new RequestParams();
        requestParams.set("d", NetworkUtilities.getParams("d"));
        requestParams.set("screen", NetworkUtilities.getParams("screen"));
        requestParams.set("ct", NetworkUtilities.getParams("ct"));
        String params = null;
        try {
            params = requestParams.urlGETFormat();
        } catch (UnsupportedEncodingException ue) {
            logger.e("[9.7.3] UnsupportedEncException URL creation FloatAd ", ue);
        }
        String endpoint = "";
        // If encoding fails, params stays null and the base url is returned with no query string.
        if (!StringUtils.isNullOrEmpty(params)) {
            endpoint += "?" + params;
        }
        return mUrl + endpoint;
    }


    public interface UnitDownloadListenerInterface {

        public void onDone(boolean isSuccess);

    }

}
