package com.greedygame.android.engagement_window.video;

/**
 * Hears the playback events of a {@link VideoPlayer}.
 */
public interface PlayerCallback {

    /**
     * VideoFragment sends each tracker once per showing, so a repeated event of one kind sends
     * nothing more.
     */
    void onPlay();

    void onPause();

    void onResume();

    void onCompleted();

    void onError();

    void onMute();

    void onUnMute();

    void onSeek();

    void onSkip();

    void onReplay();

    /**
     * @param percent share of the video played, 0 to 100
     */
    void playPercent(int percent);

    /**
     * @param seconds whole seconds played
     */
    void playDuration(int seconds);
}
