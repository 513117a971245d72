/*
 * Hands out EngageWebView instances and returns the same view whenever a later frame asks for an
 * address that was already loaded. The single shared instance keeps a map from address to view.
 * getEngagementWebview looks the address up and, on a miss, creates, loads, sizes and stores a new
 * view. All error frames share one view, keyed by the bundled error page, while other addresses
 * are keyed without their fragment part.
 */
package com.greedygame.android.engagement_window.web;

import android.widget.FrameLayout;

import com.greedygame.android.engagement_window.model.ErrorFrameConfiguration;
import com.greedygame.android.engagement_window.model.FrameConfiguration;
import com.greedygame.android.logger.Logger;

import java.util.HashMap;

public class WebWindowManager {

    /**
     * Keys are page addresses with any # fragment removed, or the bundled error page address for
     * error frames. Entries are never removed in this class.
     */
    private HashMap<String, EngageWebView> mWindowUnitMap = new HashMap<>();
    private static WebWindowManager mInstance;
    private Logger mLogger = Logger.getLogger();

    private WebWindowManager() {
    }

    /**
     * The instance is created on the first call and then reused for every later call.
     */
    public static WebWindowManager getInstance() {
        if (mInstance == null)
            mInstance = new WebWindowManager();
        return mInstance;
    }

    /**
     * Method to get webview instance for the given configuration
     *
     * @param configuration configuration of frame
     * @param unitId unit id
     * @return EngageWebview
     */
    public synchronized EngageWebView getEngagementWebview(FrameConfiguration configuration, String unitId) {
        // The method is synchronized, so two callers asking for the same address at once do not
        // each build and store a view.
        String url = configuration.getUrl();
        EngageWebView engageWebView;
        if (configuration instanceof ErrorFrameConfiguration) {
            // Every error frame gets the same view showing the bundled error page, whatever its
            // own url. The view is built with the configuration's url but loads the error asset.
            if (mWindowUnitMap.containsKey("file:///android_asset/error.html")) {
                mLogger.i("[4.0.0] Returning already created ErrorWebFrame");
                engageWebView = mWindowUnitMap.get("file:///android_asset/error.html");
            } else {
                mLogger.e("[4.0.0] New WebFrame created for error window");
                engageWebView = new EngageWebView(unitId, url);
                engageWebView.loadUrl("file:///android_asset/error.html");
                engageWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mWindowUnitMap.put("file:///android_asset/error.html", engageWebView);
            }
        } else {
            String loadUrl;
            // Only the part before the first # forms the key, so "page.html#a" and "page.html#b"
            // share one view. The first caller's full url, fragment included, is what gets loaded,
            // and a later caller with a different fragment receives that view unchanged.
            if (url.contains("#"))
                loadUrl = url.substring(0, url.indexOf("#"));
            else
                loadUrl = url;

            if (mWindowUnitMap.containsKey(loadUrl)) {
                mLogger.i("[4.0.0] Returning Already created WebFrame for url " + loadUrl);
                engageWebView = mWindowUnitMap.get(loadUrl);
            } else {
                mLogger.i("[4.0.0] New WebFrame created for url " + loadUrl);
                engageWebView = new EngageWebView(unitId, url);
                engageWebView.loadUrl(url);
                engageWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mWindowUnitMap.put(loadUrl, engageWebView);
            }
        }
        return engageWebView;
    }
}
