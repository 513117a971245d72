package com.greedygame.android.engagement_window.model;

/**
 * A frame that shows a web page.
 */
public class WebFrameConfiguration extends FrameConfiguration {
}
