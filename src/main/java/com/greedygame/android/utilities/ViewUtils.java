package com.greedygame.android.utilities;

import android.view.View;

public class ViewUtils {

    /**
     * Gives the view a fresh id that no other view of the app has.
     */
    public static void generateViewId(View view) {
        // Replaces any id the view had. Needs API 17 or later, where View.generateViewId exists.
        view.setId(View.generateViewId());
    }
}
