/*
 * Serializable pair of a launch type and an integer after value, read and written through plain
 * accessors with no checks.
 */
package com.greedygame.android.engagement_window.model;

import com.greedygame.android.constants.FrameConstants;

import java.io.Serializable;

public class LaunchMode implements Serializable {
    private FrameConstants.LaunchType type;
    /**
     * Stays 0 until setAfter is called.
     */
    private int after;

    public FrameConstants.LaunchType getType() {
        return type;
    }

    public void setType(FrameConstants.LaunchType type) {
        this.type = type;
    }

    public int getAfter() {
        return after;
    }

    public void setAfter(int after) {
        this.after = after;
    }
}
