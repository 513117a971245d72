package com.greedygame.android.engagement_window.model;

import com.greedygame.android.constants.FrameConstants;

/**
 * The web frame shown in place of a frame that failed; it shows the SDK's error page.
 */
public class ErrorFrameConfiguration extends WebFrameConfiguration {

    /**
     * The default Style gives this frame the FrameConstants sizes and margins. Empty Properties
     * suits a web frame.
     */
    public ErrorFrameConfiguration() {
        setId("error");
        setType(FrameConstants.FrameType.WEB);
        setProperties(new Properties());
        setStyle(new Style());
    }
}
