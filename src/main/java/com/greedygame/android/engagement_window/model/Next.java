/*
 * Serializable link holding an id string and the LaunchMode that goes with it; both stay null
 * until set.
 */
package com.greedygame.android.engagement_window.model;

import java.io.Serializable;

public class Next implements Serializable {
    private String id;
    private LaunchMode launchMode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LaunchMode getLaunchMode() {
        return launchMode;
    }

    public void setLaunchMode(LaunchMode launchMode) {
        this.launchMode = launchMode;
    }

}
