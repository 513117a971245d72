package com.greedygame.android.engagement_window.model;

import java.io.Serializable;

/**
 * Type-specific properties of a frame; web frames have none.
 */
public class Properties implements Serializable {
}
