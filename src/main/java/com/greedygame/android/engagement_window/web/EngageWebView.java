package com.greedygame.android.engagement_window.web;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.logger.Logger;

/**
 * The web view of an engagement page; the page reaches the SDK through the JavaScript object
 * {@link #JS_INTERFACE_NAME}.
 */
@SuppressLint({"ViewConstructor", "SetJavaScriptEnabled", "AddJavascriptInterface"})
public class EngageWebView extends WebView {

    public static final String JS_INTERFACE_NAME = "GreedyGame";

    private final JavaScriptInterface mJavaScriptInterface;

    public EngageWebView(String unitId, String url) {
        // Built on the application context, so the view can outlive the activity that shows it, as
        // a cached web view does.
        super(GreedyGameAgent.getAppContext());
        getSettings().setJavaScriptEnabled(true);
        // Links the page follows stay in this view.
        setWebViewClient(new WebViewClient());

        mJavaScriptInterface = new JavaScriptInterface();
        mJavaScriptInterface.setUnitId(unitId);
        // Pages reach this object as window.GreedyGame, so the name must match what the pages
        // call.
        addJavascriptInterface(mJavaScriptInterface, JS_INTERFACE_NAME);
        Logger.getLogger().d("[4.2.0] Engagement web view for unit " + unitId + " and url " + url);
    }

    void setWebInterfaceListener(WebInterfaceListener webInterfaceListener) {
        mJavaScriptInterface.setWebInterfaceListener(webInterfaceListener);
    }
}
