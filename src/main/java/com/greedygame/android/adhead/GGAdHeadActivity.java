/*
 * Shows the full-screen engagement window for a float ad. onCreate reads the serialized frame
 * configuration and unit ID from the intent extras, applies background opacity, window flags and
 * orientation to match it, and adds a video or web fragment to the container. changeFrame later
 * swaps in another frame, either stacking it with a back-stack entry or replacing the current one.
 * gotoPrevious walks that stack back, and finishActivity closes with a fade-out. Open and close
 * events are reported against the unit ID.
 */
package com.greedygame.android.adhead;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.greedygame.android.R;
import com.greedygame.android.constants.FrameConstants.FrameType;
import com.greedygame.android.constants.FrameConstants.Orientation;
import com.greedygame.android.constants.RequestConstants.EventType;
import com.greedygame.android.engagement_window.EngagementFrame;
import com.greedygame.android.engagement_window.model.ErrorFrameConfiguration;
import com.greedygame.android.engagement_window.model.FrameConfiguration;
import com.greedygame.android.engagement_window.model.Style;
import com.greedygame.android.engagement_window.video.VideoFragment;
import com.greedygame.android.engagement_window.web.WebViewFragment;
import com.greedygame.android.helper.RedirectionUrlHelper;
import com.greedygame.android.helper.ReportEventHelper;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.utilities.DisplayUtils;

/**
 * <p/>
 * extends is Activity {@link Activity}
 * It uses {@link EngagementFrame} to render the content in it
 */

@SuppressLint("NewApi")
public class GGAdHeadActivity extends Activity {
    private Logger mLogger;

    private Bundle mBundle;

    /**
     * Shared by every instance and read through the static getters. Both stay at -1 until the
     * first focus change measures the container, and they keep the last measured values after the
     * activity is gone.
     */
    private static int height = -1;
    private static int width = -1;

    private EngagementFrame mEngagementFrame;

    private Fragment mFragment;

    private FrameConfiguration mFrameConfiguration;

    private String mUnitID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android throws
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.float_main);

        // A touch outside the window bounds finishes the activity directly, so it skips the
        // fade-out that finishActivity adds.
        setFinishOnTouchOutside(true);

        overridePendingTransition(R.anim.fade_in, 0);

        mEngagementFrame = findViewById(R.id.engagement_frame);

        mLogger = Logger.getLogger();

        mBundle = getIntent().getExtras();

        // The extras are the keys the float unit puts in its intent: frames, unitId, localpath and
        // mActivityName. The same bundle is later handed to each fragment as its arguments.
        if (mBundle != null) {
            mFrameConfiguration = (FrameConfiguration) mBundle
                    .getSerializable("frames");

            mUnitID = mBundle.getString("unitId");

            // These helpers read mFrameConfiguration, so they have to run after it is taken from
            // the bundle.
            changeOpacity();

            setFullScreen();

            // change the orientation of the activity as per the frame config.
            changeOrientation();

            mEngagementFrame.setFrameConfiguration(mFrameConfiguration);

        }

        // GG_ADOPEN is reported on each onCreate, and onDestroy reports the matching GG_ADCLOSE.
        ReportEventHelper.getInstance().reportFloatAdEvents(EventType.GG_ADOPEN, mUnitID);

        // Any frame type other than VIDEO or WEB still gets a web fragment.
        if (mFrameConfiguration.getType() == FrameType.VIDEO) {
            mLogger.i("[0.0.1] Creating VideoFragment for unit ID " + mUnitID);
            mFragment = new VideoFragment();
        } else if (mFrameConfiguration.getType() == FrameType.WEB) {
            mLogger.i("[0.0.1] Creating WebViewFragment for unit ID " + mUnitID);
            mFragment = new WebViewFragment();
        } else {
            mLogger.i("[0.0.1] Other types for unit ID " + mUnitID);

            mFragment = new WebViewFragment();
        }

        mFragment.setArguments(mBundle);

        // boolean to check if click outside the frame will lead to close.
        setCloseEnabledOrNot();

        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();

        // The fragment fades in, and 0 leaves it with no exit animation.
        fragmentTransaction.setCustomAnimations(R.animator.fade_in, 0);

        fragmentTransaction.add(R.id.container, mFragment);

        fragmentTransaction.commit();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * method invoked to make the frame closable or not.
     */

    private void setCloseEnabledOrNot() {

        Style frameStyle = mFrameConfiguration.getStyle();

        // With outside close on, a click on the engagement frame around the content finishes the
        // activity. Otherwise the listener is cleared, so a setting from an earlier frame does not
        // carry over after changeFrame.
        if (frameStyle.isOutsideClose()) {
            mEngagementFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLogger.i("[0.0.2] Finishing activity by close button");
                    finishActivity();
                }
            });
        } else {
            mEngagementFrame.setOnClickListener(null);
        }

    }

    public static int getHeight() {
        return height;
    }

    public static int getWidth() {
        return width;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The window gains focus after its first layout, so the container has its measured size
        // here. The values are also refreshed when focus is lost.
        height = mEngagementFrame.getContainer().getHeight();
        width = mEngagementFrame.getContainer().getWidth();
    }


    /**
     * sets a black background with the opacity of the frame style.
     */
    private void changeOpacity() {

        Style frameStyle = mFrameConfiguration.getStyle();

        try {
            // The opacity becomes a hex alpha prefix followed by black RGB. If converting or
            // parsing fails, the error is logged and the background stays as it was.
            String color = DisplayUtils.getOpacityHexColor(frameStyle.getOpacity()) + "000000";
            mEngagementFrame.setBackgroundColor(Color
                    .parseColor(color));
        } catch (Exception e) {
            mLogger.e("[0.0.3]Not able to convert opacity", e);
        }

    }

    /**
     * makes the activity fullscreen
     */
    private void setFullScreen() {

        Window window = getWindow();

        if (window != null) {
            window.setFlags(
                    LayoutParams.FLAG_FULLSCREEN,
                    LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            // FLAG_DIM_BEHIND with a dim amount of zero leaves the screen behind undarkened, so
            // the shading comes only from the frame's own background colour.
            window.setDimAmount(0.0f);
            window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
        } else {
            mLogger.d("[0.0.4] getWindow method returned null");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs however the activity ends, including a touch outside, the back key or the system
        // destroying it.
        ReportEventHelper.getInstance().reportFloatAdEvents(EventType.GG_ADCLOSE, mUnitID);
    }


    /**
     * method to handle frame change in the activity
     */

    public void changeFrame(FrameConfiguration frameConfiguration) {
        if (frameConfiguration == null) {
            // A null next frame ends the engagement window.
            finishActivity();
        } else {
            // The previous frame is kept because its clear-history flag, not the new frame's,
            // decides whether the new fragment is stacked or replaces it.
            final FrameConfiguration previousConfiguration = mFrameConfiguration;
            mFrameConfiguration = frameConfiguration;

            mLogger.i("[0.0.5] Frame change configuration for unit id " + mUnitID + " with " + mFrameConfiguration.getId());
            // Fragment transactions and view changes must run on the UI thread. runOnUiThread runs
            // the block at once when already on it and posts it otherwise.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The bundle is updated first so the new fragment's arguments carry the new
                    // configuration.
                    mBundle.putSerializable("frames", mFrameConfiguration);

                    // boolean to check if click outside the frame will lead to
                    // close.
                    setCloseEnabledOrNot();

                    if (mFrameConfiguration.getType() == FrameType.VIDEO) {
                        mFragment = new VideoFragment();
                        mFragment.setArguments(mBundle);
                    } else if (mFrameConfiguration.getType() == FrameType.WEB) {

                        String fragmentUrl = mFrameConfiguration.getUrl();
                        if (TextUtils.isEmpty(fragmentUrl)) {
                            mFragment = new WebViewFragment();
                            mFragment.setArguments(mBundle);
                        } else {
                            // An external link is handed to the redirect helper and this activity
                            // closes instead of loading a web fragment.
                            if (RedirectionUrlHelper.isExternal(fragmentUrl)) {
                                RedirectionUrlHelper.redirect(fragmentUrl);
                                finishActivity();
                                return;
                            } else {
                                mFragment = new WebViewFragment();
                                mFragment.setArguments(mBundle);
                            }
                        }

                    }

                    FragmentTransaction transaction = getFragmentManager()
                            .beginTransaction();

                    transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);

                    // Without clear history, the new fragment is added on top and gets a
                    // back-stack entry named after its type, so gotoPrevious can return to the
                    // frame before it. Error frames get no entry. With clear history, replace
                    // removes what the container held and adds no entry.
                    if (!(previousConfiguration.isClearHistory())) {
                        transaction.add(R.id.container, mFragment);
                        if (!(mFrameConfiguration instanceof ErrorFrameConfiguration)) {
                            transaction.addToBackStack(mFrameConfiguration.getType().toString());
                        }
                    } else {
                        transaction.replace(R.id.container, mFragment);
                    }

                    transaction.commit();

                    // Opacity, orientation and the frame's own configuration are applied again so
                    // they follow the new frame.
                    changeOpacity();

                    // change the orientation of the activity as per the frame
                    // config.
                    changeOrientation();


                    mEngagementFrame.setFrameConfiguration(mFrameConfiguration);

                    mLogger.i("[0.0.5] changing the fragment");
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies immersive full screen each time the activity resumes, because the system can
        // reset the flags while it is in the background.
        mEngagementFrame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * method to change the orientation for the activity
     */
    private void changeOrientation() {
        // Orientation changes only when the configuration has properties and its style asks for
        // portrait or landscape. Any other case keeps the current request.
        if (mFrameConfiguration.getProperties() != null) {
            Style frameStyle = mFrameConfiguration.getStyle();
            if (frameStyle.getOrientation() == Orientation.PORT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (frameStyle.getOrientation() == Orientation.LAND) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }


    /**
     * method to go to previous frame if there is one else finish the activity
     */
    public void gotoPrevious() {
        // For example, after two stacked frame changes the count is 2: each call pops one entry,
        // and at 0 the activity closes.
        int backstackCount = getFragmentManager().getBackStackEntryCount();
        if (backstackCount > 0) {
            getFragmentManager().popBackStack();
        } else {
            finishActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole window at once and does not pop the fragment stack; only
        // gotoPrevious steps back.
        finishActivity();
    }

    public void finishActivity() {
        finish();
        // Called straight after finish, so the closing transition becomes a fade-out with no enter
        // animation for the screen underneath.
        overridePendingTransition(0, R.anim.fade_out);
    }
}
