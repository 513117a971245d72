package com.greedygame.android.engagement_window.video;

import com.greedygame.android.engagement_window.model.VideoFrameConfiguration;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.network.requests.download_requests.VideoDownloadRequest;
import com.greedygame.android.utilities.FileUtils;

import java.util.HashMap;

/**
 * Process-wide cache of the video views of video frames, keyed by URL.
 */
public class VideoWindowManager {

    private static VideoWindowManager mInstance;
    /**
     * One view per URL for the life of the process. Nothing here removes an entry, so every frame
     * and unit with that URL gets the same view.
     */
    private final HashMap<String, EngagementVideoView> mVideoViewMap = new HashMap<>();
    private final Logger mLogger = Logger.getLogger();

    private VideoWindowManager() {
    }

    public static synchronized VideoWindowManager getInstance() {
        if (mInstance == null) {
            mInstance = new VideoWindowManager();
        }
        return mInstance;
    }

    /**
     * @return the video view of the frame: on the local file once it is downloaded, else on the
     * URL while the file downloads
     */
    public synchronized EngagementVideoView getVideoFrameInstance(VideoFrameConfiguration configuration, String unitId) {
        // The key is the URL alone; unitId is only logged.
        String url = configuration.getUrl();
        EngagementVideoView videoView = mVideoViewMap.get(url);
        if (videoView == null) {
            videoView = new EngagementVideoView();
            // The check is made only when a URL has no view yet.
            if (FileUtils.isVideoDownloaded(url)) {
                videoView.setVideoPath(CampaignManager.getInstance().getUnitLocalPath(FileUtils.getFileName(url)));
                videoView.setCached(true);
            } else {
                // This view stays on the URL after the download ends, because the map keeps it.
                videoView.setVideoPath(url);
                new VideoDownloadRequest(url).submit();
            }
            mLogger.i("[4.12.0] New video view for unit " + unitId + " and url " + url);
            mVideoViewMap.put(url, videoView);
        }
        return videoView;
    }
}
