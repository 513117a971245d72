package com.greedygame.android.engagement_window.model;

import java.util.List;

/**
 * A video frame, with the trackers to send as it plays and the URL a tap opens.
 */
public class VideoFrameConfiguration extends FrameConfiguration {
    private List<Tracker> trackers;
    /**
     * Opened on a tap of the video; when it is null or empty, a tap only sends the click trackers.
     */
    private String onClick;

    public List<Tracker> getTrackers() {
        return trackers;
    }

    public void setTrackers(List<Tracker> trackers) {
        this.trackers = trackers;
    }

    public String getOnClick() {
        return onClick;
    }

    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }
}
