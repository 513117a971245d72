/*
 * Puts the engagement web view that WebWindowManager returns for a frame and unit into a
 * FrameLayout built on the application context. The view is first taken out of any earlier parent.
 */
package com.greedygame.android.engagement_window.web;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.engagement_window.model.FrameConfiguration;

/**
 * Shows the cached web view of a web frame.
 */
@SuppressLint("ViewConstructor")
public class WebFrame extends FrameLayout {

    private final EngageWebView mEngageWebView;

    public WebFrame(FrameConfiguration frameConfiguration, String unitId) {
        super(GreedyGameAgent.getAppContext());
        mEngageWebView = WebWindowManager.getInstance().getEngagementWebview(frameConfiguration, unitId);
        // The cached view may still sit in the frame that showed it before.
        if (mEngageWebView.getParent() != null) {
            ((ViewGroup) mEngageWebView.getParent()).removeView(mEngageWebView);
        }
        addView(mEngageWebView);
    }

    public void setWebInterfaceListener(WebInterfaceListener webInterfaceListener) {
        // Hands the listener to the web view's JavaScript interface, so calls made by the page
        // reach the caller.
        mEngageWebView.setWebInterfaceListener(webInterfaceListener);
    }

    public EngageWebView getEngageWebView() {
        return mEngageWebView;
    }

    public void removeWebView() {
        // Detaches the web view from this layout; mEngageWebView still refers to it.
        removeView(mEngageWebView);
    }
}
