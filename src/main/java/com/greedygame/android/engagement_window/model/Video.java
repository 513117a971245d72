/*
 * Serializable set of video display options: a title, flags for auto finish, replay, reset,
 * duration, skip, progress bar and progress percentage, plus an integer progress. Each field has a
 * default, so an option that is never set still reads a defined value.
 */
package com.greedygame.android.engagement_window.model;

import java.io.Serializable;

public class Video implements Serializable {

    private String title;
    /**
     * Defaults: autoFinish, duration, progressBar and progressPercentage start true; replay, reset
     * and skip start false; title starts null.
     */
    private boolean autoFinish = true;
    private boolean replay = false;
    private boolean reset = false;
    private boolean duration = true;
    private boolean skip = false;
    private boolean progressBar = true;
    /**
     * Holds -1 until setProgress is called.
     */
    private int progress = -1;
    private boolean progressPercentage = true;

    public boolean isProgressPercentage() {
        return progressPercentage;
    }

    public void setProgressPercentage(boolean progressPercentage) {
        this.progressPercentage = progressPercentage;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isProgressBar() {
        return progressBar;
    }

    public void setProgressBar(boolean progressBar) {
        this.progressBar = progressBar;
    }

    public boolean isDuration() {
        return duration;
    }

    public void setDuration(boolean duration) {
        this.duration = duration;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAutoFinish() {
        return autoFinish;
    }

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public boolean isReplay() {
        return replay;
    }

    public void setReplay(boolean replay) {
        this.replay = replay;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

}
