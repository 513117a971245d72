package com.greedygame.android.adhead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.greedygame.android.R;
import com.greedygame.android.agent.ActionPerformedListenerManager;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.agent.IActionListener;
import com.greedygame.android.constants.FrameConstants.FrameType;
import com.greedygame.android.constants.RequestConstants.EventType;
import com.greedygame.android.engagement_window.model.FrameConfiguration;
import com.greedygame.android.engagement_window.model.VideoFrameConfiguration;
import com.greedygame.android.engagement_window.video.VideoWindowManager;
import com.greedygame.android.engagement_window.web.WebWindowManager;
import com.greedygame.android.exceptions.AgentInitNotCalledException;
import com.greedygame.android.helper.RedirectionUrlHelper;
import com.greedygame.android.helper.ReportEventHelper;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.utilities.StringUtils;

import java.lang.ref.WeakReference;

/**
 * <p/>
 * This class is derived from FrameLayout {@link FrameLayout}
 * This implements the IFloatUnit interface {@link IFloatUnit}.
 * This implements the View.onTouchListener interface to listen to touch and
 * grows and shrinks the view accordingly.
 * The layout params of the view are set in this class.
 */
@SuppressLint("ViewConstructor")
public class FloatUnitLayout extends FrameLayout implements IFloatUnit {

    /**
     * isPressed keeps the scale-down and scale-up animations paired, so a repeated ACTION_DOWN
     * does not restart the shrink and an ACTION_UP with no press before it does not grow the view.
     */
    private boolean isPressed, isOverride;
    private String mUnitId;
    private BannerContent mBannerContent;
    private FrameConfiguration mFrameConfiguration;
    private GifImageView mBannerView;
    private int diX, diY;
    private final FrameLayout.LayoutParams mParams;
    private final Logger mLogger;

    /**
     * Listens to the touch of the view and accordingly responds to the animation
     */
    private final OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isPressed) {
                        Animation scaleDown = AnimationUtils.loadAnimation(getContext(), R.anim.scale_down);
                        scaleDown.setFillAfter(true);
                        startAnimation(scaleDown);
                        isPressed = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isPressed) {
                        // Clears the filled-after scale-down before scale-up starts, so the grow
                        // animation begins from a clean transform.
                        clearAnimation();
                        Animation scaleUp = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up);
                        scaleUp.setFillAfter(true);
                        startAnimation(scaleUp);
                        isPressed = false;
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the view still gets its own click
            // handling and onBannerClick fires after the release.
            return false;
        }
    };

    /**
     * Creates the float unit layout
     */
    public FloatUnitLayout(Context context) {

        super(context);

        mParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLogger = Logger.getLogger();
    }

    /**
     * Sets the layout parameters, alignment and position of the gifImageView and prepares the engagement window
     */
    private void updateBanner() {

        // The unit stays hidden while it is laid out and is shown again only at the end if the
        // content still belongs to the current unit id.
        setVisibility(View.GONE);

        // The GifImageView is built on the application context, not the context passed to this
        // layout.
        final WeakReference<Context> contextWeakReference = new WeakReference<Context>(getContext().getApplicationContext());

        if (mBannerView == null) {
            mBannerView = new GifImageView(contextWeakReference.get());
            addView(mBannerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mBannerView.setOnTouchListener(mOnTouchListener);
        }

        mBannerView.setFromFile(mBannerContent.getLocalPath());
        mBannerView.setOnClickListener(onBannerClick);

        // Frames are cached before the entry configuration is read, so the engagement window can
        // be prepared right below.
        mBannerContent.cacheAllFrames();

        mFrameConfiguration = mBannerContent.getEntryFrameConfiguration();

        if (mFrameConfiguration == null) {
            mLogger.e("[0.2.1] Float ad with unit : " + mUnitId + " frameconfiguration is null ");
        } else {
            if (mFrameConfiguration.getType() == FrameType.VIDEO) {
                // Video and non-external web frames get their windows prepared ahead of time;
                // external web banners redirect on click and need no prepared window.
                VideoWindowManager.getInstance().getVideoFrameInstance((VideoFrameConfiguration) mFrameConfiguration, mUnitId);
            } else if (mFrameConfiguration.getType() == FrameType.WEB && !mBannerContent.isExternal()) {
                mLogger.d("[0.2.1] Float ad with unit : " + mUnitId + " does not have external banner. Customizing engagement window");
                WebWindowManager.getInstance().getEngagementWebview(mFrameConfiguration, mUnitId);
            }
        }

        // Set the position of the view, if not set by user
        if ((diX > 0) || (diY > 0)) {
            mBannerContent.setPosition(diX, diY);
        }
        // When override is set, the layout params the host gave this view are kept and the
        // content's size and margins are ignored.
        if (!isOverride) {
            mParams.width = mBannerContent.getWidth();
            mParams.height = mBannerContent.getHeight();
            mParams.gravity = Gravity.START | Gravity.TOP;
            mParams.leftMargin = mBannerContent.getX();
            mParams.topMargin = mBannerContent.getY();
            setLayoutParams(mParams);
        }
        mLogger.d("[0.2.2] Layout with the frame configuration for float unit " + mUnitId);

        // Sets the view visibility to see the latest set unit
        if (mBannerContent.getUnitId().equals(mUnitId)) {
            setVisibility(View.VISIBLE);
        }
    }


    /**
     * Calls fetchFloatUnit without overriding the parameters set by content
     *
     * @param unitId unit id of the bannercontent to be displayed
     * @throws AgentInitNotCalledException : When Initialization is not called
     */
    @Override
    public void fetchFloatUnit(String unitId) throws AgentInitNotCalledException {
        fetchFloatUnit(unitId, false);
    }

    /**
     * Calls fetchFloatUnit with position coordinates as -1,-1 and internally sets boolean for whether the position coordinates set are override or not
     *
     * @param unitId   unit id of the bannercontent to be displayed
     * @param override boolean to tell whether to override the parameters set by content or not
     * @throws AgentInitNotCalledException : When Initialization is not called
     */
    @Override
    public void fetchFloatUnit(String unitId, boolean override) throws AgentInitNotCalledException {
        // isOverride is stored on the instance and read later by updateBanner, so it stays in
        // effect until the next call to fetchFloatUnit.
        isOverride = override;
        fetchFloatUnit(unitId, -1, -1);
    }

    /**
     * Registers against the current mUnitId, so the listener is tied to whichever unit was last
     * fetched or shown; before any fetch that id is null.
     */
    public void setActionListener(IActionListener listener) {
        ActionPerformedListenerManager.addActionPerformedListener(mUnitId, listener);
    }

    /**
     * Looks up the banner content of the unit and updates the banner if its local file is available
     *
     * @param unitId unit id of the bannercontent to be displayed
     * @param dix    delta x of the coordinates of bannercontent
     * @param diy    delta y of the coordinates of bannercontent
     * @throws AgentInitNotCalledException : When Initialization is not called
     */
    private void fetchFloatUnit(String unitId, final int dix, final int diy) throws AgentInitNotCalledException {
        mLogger.i("[1.3.3] Float Ad called with unit : " + unitId);

        mUnitId = unitId;

        // The agent must be initialised first; a null app context is how the code detects that
        // init was not called.
        if (GreedyGameAgent.getAppContext() == null) {
            throw new AgentInitNotCalledException();
        }

        mBannerContent = BannerContentManager.getBannerContent(mUnitId);

        // With no content for this unit, the old banner view is removed and cleared so a previous
        // ad is not left showing.
        if (mBannerContent == null) {
            if (mBannerView != null) {
                removeView(mBannerView);
                mBannerView.clear();
                mBannerView = null;
            }
            mLogger.i("[1.3.3] Float Ad with unit : " + unitId + " no bannercontent found, not able to display ");
        } else {
            setVisibility(GONE);
            mUnitId = unitId;
            diX = dix;
            diY = diy;
            mLogger.d("[0.2.3] Float Ad called with unit : " + mUnitId + " to be placed at diX : " + dix + ", diY : " + diy);

            // As in the no-content branch above, the old view is detached and cleared, and
            // updateBanner then creates a new one.
            GifImageView bannerView = mBannerView;

            if (bannerView != null) {
                removeView(bannerView);
                bannerView.clear();
                mBannerView = null;
            }

            // A banner is drawn only once its file is on local storage; with no local path the
            // unit is just logged and stays hidden.
            if (mBannerContent != null && !StringUtils.isNullOrEmpty(mBannerContent.getLocalPath())) {
                mLogger.d("[0.2.5] Float Ad has new unit id : " + unitId + " with (" + dix + "," + diy + ")" + ", " +
                        " earlier unit was : " + mBannerContent.getUnitId());
                updateBanner();
            } else if (mBannerContent != null && StringUtils.isNullOrEmpty(mBannerContent.getLocalPath())) {
                mLogger.i("[0.2.6] Float Ad unit : " + unitId + " has not been found");
            }

        }
    }

    /**
     * Removes the banner view by setting the visibility to GONE and removing the view
     */
    @Override
    public void removeCurrentFloatUnit() {
        // Clears the view and the unit id; the content and frame configuration are kept, so
        // showEngagementWindow can still refill them later.
        mLogger.i("[0.2.7] Remove ad call for unit : " + mUnitId);
        setVisibility(View.GONE);
        if (mBannerView != null) {
            removeView(mBannerView);
            mBannerView.clear();
            mBannerView = null;
        }

        mUnitId = null;
    }

    /**
     * OnClickListener to start GGAdHeadActivity
     */
    private OnClickListener onBannerClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clicks before a frame configuration exists do nothing, for example when updateBanner
            // found none for this unit.
            if (mFrameConfiguration == null) {
                mLogger.i("[0.2.14] No frame configuration available returning");
            } else if (mBannerContent == null) {
                mLogger.i("[0.2.14] No Banner content available returning");
            } else if ((mFrameConfiguration.getType() == FrameType.WEB) && mBannerContent.isExternal()) {

                ReportEventHelper.getInstance().reportFloatAdEvents(EventType.GG_ADCLICK, mUnitId);
                String url = mFrameConfiguration.getUrl();
                mLogger.d("[0.2.8] Float Ad ggadclick external redirect " + url);
                RedirectionUrlHelper.redirect(url);

            } else {
                startAdHeadActivity();
            }
        }
    };

    /**
     * method to start GGAdHead Activity
     */
    private void startAdHeadActivity() {
        if (mBannerContent == null) {
            mLogger.i("[0.2.13] Banner content is null, not starting the activity");
            return;
        }

        // The frame configuration is passed as a Serializable extra under "frames", which
        // GGAdHeadActivity reads back by that key.
        Intent i = new Intent(getContext(), GGAdHeadActivity.class);
        i.putExtra("localpath", mBannerContent.getLocalPath());
        i.putExtra("frames", mFrameConfiguration);
        i.putExtra("unitId", mBannerContent.getUnitId());
        i.putExtra("mActivityName", GreedyGameAgent.getInstance().getActivityName());
        getContext().startActivity(i);
    }

    /**
     * Shows the webview provided if it is loaded and cached otherwise returns
     *
     * @param unitId the unit id required to load corresponding webview if available
     */
    public void showEngagementWindow(String unitId) {
        mLogger.d("[0.2.9] Show Engagement Window Called for " + unitId);
        mUnitId = unitId;
        mBannerContent = BannerContentManager.getBannerContent(unitId);
        if (mBannerContent == null) {
            mLogger.d("[0.2.10] float unit " + unitId + "not available");
        } else if (!StringUtils.isNullOrEmpty(mBannerContent.getLocalPath())) {
            mBannerContent.cacheAllFrames();
            mFrameConfiguration = mBannerContent.getEntryFrameConfiguration();
            // As in updateBanner, a unit with no entry configuration has no window to show.
            if (mFrameConfiguration == null) {
                mLogger.e("[0.2.1] Float ad with unit : " + mUnitId + " frameconfiguration is null ");
                return;
            }
            mLogger.i("Entry frame configuration " + mFrameConfiguration.getType().toString());

            if (mFrameConfiguration.getType() == FrameType.VIDEO) {
                startAdHeadActivity();
            } else if (mFrameConfiguration.getType() == FrameType.WEB) {
                if (mBannerContent.isExternal()) {
                    ReportEventHelper.getInstance().reportFloatAdEvents(EventType.GG_ADCLICK, mUnitId);
                    mLogger.d("[0.2.11] Float Ad ggadclick external redirect");
                    RedirectionUrlHelper.redirect(mFrameConfiguration.getUrl());
                } else {
                    mLogger.d("[0.2.12] Float ad with unit : " + mUnitId + " does not have external banner. Customizing engagement window");
                    WebWindowManager.getInstance().getEngagementWebview(mFrameConfiguration, mUnitId);
                    startAdHeadActivity();
                    mLogger.d("[0.2.13] float unit " + unitId + "directly opening engagement window");
                }

            }
        }

    }

}
