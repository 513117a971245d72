/*
 * Downloads a video and stores it under the campaign's local unit path, named by what
 * FileUtils.getFileName takes from the url. submit queues a plain DownloadRequest with NORMAL
 * priority and no default headers. Neither outcome is reported back to the caller; errors are only
 * logged.
 */
package com.greedygame.android.network.requests.download_requests;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.network.VolleyMan;
import com.greedygame.android.utilities.FileUtils;

import java.io.File;

public class VideoDownloadRequest {

    private DownloadRequest downloadRequest;
    private Response.Listener<byte[]> reportSuccess;
    private Response.ErrorListener reportError;

    private String mVideoPath;

    /**
     * videoPath is the remote url that is fetched and also the source of the stored file name.
     */
    public VideoDownloadRequest(String videoPath) {
        mVideoPath = videoPath;
        init();
    }

    private void init() {
        reportSuccess = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                String fileName = FileUtils.getFileName(mVideoPath);
                String out = CampaignManager.getInstance().getUnitLocalPath(fileName);

                Logger.getLogger().i("[9.8.1]Video Downloaded");
                try{
                    FileUtils.download(response, out);
                }catch (Exception e){
                    // Any failure while writing, not only IOException, removes the partly written
                    // file.
                    FileUtils.delete(new File(out));
                }

            }
        };

        reportError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.getLogger().e("[9.8.2]Error Video Download", error);

            }
        };
    }

    public void submit() {
        downloadRequest = new DownloadRequest(mVideoPath, reportError);
        downloadRequest.onDownload(reportSuccess);
        VolleyMan.getInstance().addToRequestQueue(downloadRequest);
    }

}
