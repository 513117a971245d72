/*
 * Loads a drawable by resource id, passing the context's theme on Lollipop and later, and using
 * the older single-argument call below that.
 */
package com.greedygame.android.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ResourceUtils {

    public static Drawable getDrawable(Context context, int drawable){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return context.getResources().getDrawable(drawable, context.getTheme());
        }
        else
        {
            return context.getResources().getDrawable(drawable);
        }
    }


}
