package com.greedygame.android.utilities;

import android.content.Context;

/**
 * The game's screen, set when the agent is first made and from its activity when it is installed,
 * and dp conversions.
 */
public class DisplayUtils {

    /**
     * Static fields start at 0 and stay 0 until they are set.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;

    public static float pxFromDp(Context context, float dp) {
        // Not rounded: 80 dp at density 2 gives 160.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * @param opacity 0 to 1
     * @return "#" and the alpha as two hex digits, e.g. 0.5 gives "#80"
     */
    public static String getOpacityHexColor(float opacity) {
        // Rounds before formatting: 1 gives "#FF", 0 gives "#00" and 0.51 gives 130, so "#82".
        return String.format("#%02X", Math.round(opacity * 255));
    }
}
