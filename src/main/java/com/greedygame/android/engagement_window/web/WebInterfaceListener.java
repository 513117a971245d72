package com.greedygame.android.engagement_window.web;

/**
 * Carries the calls of an engagement page to the fragment that shows it.
 */
public interface WebInterfaceListener {

    void nextFrame();

    void previousFrame();

    void onCloseCalled();

    /**
     * Carries the text the page passes, unchanged.
     */
    void onActionPerformed(String action);
}
