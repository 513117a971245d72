package com.greedygame.android.engagement_window.video;

/**
 * A player of the engagement window's video frames.
 */
public interface VideoPlayer {

    void play();

    /**
     * VideoFragment adds its callback before play and removes it in onDestroyView.
     */
    void addPlayerCallback(PlayerCallback callback);

    void removePlayerCallback(PlayerCallback callback);
}
