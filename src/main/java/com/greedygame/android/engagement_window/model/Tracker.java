/*
 * Serializable tracker record: a tracker type, a list of URLs, an integer offset and a flag saying
 * whether it has already been tracked.
 */
package com.greedygame.android.engagement_window.model;

import com.greedygame.android.constants.FrameConstants;

import java.io.Serializable;
import java.util.List;

public class Tracker implements Serializable {
    /**
     * Holds -1 until setOffset is called.
     */
    private int offset = -1;
    private FrameConstants.TrackerType mType;
    private List<String> urls;
    /**
     * Starts false; setTracked flips it, and a video frame clears it at each showing.
     */
    private boolean isTracked = false;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public FrameConstants.TrackerType getType() {
        return mType;
    }

    public void setType(FrameConstants.TrackerType type) {
        mType = type;
    }

    public List<String> getUrls() {
        return urls;
    }

    /**
     * The list is stored as given, so later changes made by the caller show through getUrls.
     */
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public boolean isTracked() {
        return isTracked;
    }

    public void setTracked(boolean tracked) {
        isTracked = tracked;
    }
}
