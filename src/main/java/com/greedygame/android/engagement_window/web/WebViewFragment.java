/*
 * Builds the full-screen web view for one frame of an engagement window and passes the page's
 * navigation requests back to the hosting activity. getDerivedClassViews reads the unit id and
 * frame configuration from the fragment arguments, creates a WebFrame that fills its parent, and
 * attaches the listener. The listener later reads those same two fields to show the next or
 * previous frame, to close, or to report an action.
 */
package com.greedygame.android.engagement_window.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.greedygame.android.adhead.ConfigurationHelper;
import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.agent.ActionPerformedListenerManager;
import com.greedygame.android.engagement_window.BaseFragment;
import com.greedygame.android.engagement_window.model.FrameConfiguration;
import com.greedygame.android.engagement_window.model.Next;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.utilities.ViewUtils;

public class WebViewFragment extends BaseFragment {

    private WebFrame mWebFrame;
    private String mUnitID;
    private FrameConfiguration mFrameConfiguration;
    private Logger mLogger = Logger.getLogger();

    @Override
    public View getDerivedClassViews() {
        // The arguments must carry "unitId" and a serializable "frames" configuration, because the
        // listener below depends on both fields.
        Bundle bundle = getArguments();
        mUnitID = bundle.getString("unitId");
        mFrameConfiguration = (FrameConfiguration) bundle.getSerializable("frames");

        mWebFrame = new WebFrame(mFrameConfiguration, mUnitID);
        mWebFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWebFrame.setWebInterfaceListener(mWebInterfaceListener);
        ViewUtils.generateViewId(mWebFrame);
        mLogger.i("[4.13.0] Generated view id " + mWebFrame.getId());

        return mWebFrame;
    }

    /**
     * Listener for communication between webframe and this fragment
     */
    private WebInterfaceListener mWebInterfaceListener = new WebInterfaceListener() {
        @Override
        public void nextFrame() {
            Next next = mFrameConfiguration.getNext();
            // A next frame is shown only when the current configuration names one with a non-empty
            // id. A null Next or an empty id finishes the activity instead.
            if (next != null && !TextUtils.isEmpty(next.getId())) {
                // The next configuration is looked up by unit id and frame id and then handed to
                // the host, which this cast requires to be a GGAdHeadActivity.
                FrameConfiguration newFrame = ConfigurationHelper.getNextConfiguration(mUnitID, next.getId());
                ((GGAdHeadActivity) getActivity()).changeFrame(newFrame);
            } else {
                mLogger.i("[4.13.1] No next frame, So closing");
                ((GGAdHeadActivity) getActivity()).finishActivity();
            }
        }

        @Override
        public void previousFrame() {
            ((GGAdHeadActivity) getActivity()).gotoPrevious();
        }

        @Override
        public void onCloseCalled() {
            getActivity().finish();
        }

        @Override
        public void onActionPerformed(String action) {
            // Actions raised by the page are forwarded together with this fragment's unit id.
            ActionPerformedListenerManager.process(mUnitID, action);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page's close script is run before the web view is removed from the frame, while the
        // page is still loaded.
        mWebFrame.getEngageWebView().loadUrl("javascript:gg_close()");
        mWebFrame.removeWebView();
    }
}
