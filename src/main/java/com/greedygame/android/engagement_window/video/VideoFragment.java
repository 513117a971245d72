/*
 * getDerivedClassViews reads the arguments and clears every tracker's sent flag. It then takes the
 * shared video view for the frame from VideoWindowManager and builds the controls over it. Last,
 * it sends IMPRESSION, attaches mPlayerCallback and starts playback. From then on the callback
 * turns player events into tracker sends through sendTrackers, which marks each tracker as sent.
 * playPercent and playDuration also update the progress bar and duration text, and they check the
 * launch mode. launchNext lets the first trigger through and ignores the rest. onDestroyView
 * detaches the callback and stops playback.
 */
package com.greedygame.android.engagement_window.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.greedygame.android.R;
import com.greedygame.android.adhead.ConfigurationHelper;
import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.constants.FrameConstants;
import com.greedygame.android.engagement_window.BaseFragment;
import com.greedygame.android.engagement_window.model.ErrorFrameConfiguration;
import com.greedygame.android.engagement_window.model.LaunchMode;
import com.greedygame.android.engagement_window.model.Next;
import com.greedygame.android.engagement_window.model.Tracker;
import com.greedygame.android.engagement_window.model.Video;
import com.greedygame.android.engagement_window.model.VideoFrameConfiguration;
import com.greedygame.android.engagement_window.model.VideoProperties;
import com.greedygame.android.helper.RedirectionUrlHelper;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.network.requests.TrackerRequest;
import com.greedygame.android.utilities.DisplayUtils;
import com.greedygame.android.utilities.ResourceUtils;

import java.util.List;
import java.util.Locale;

/**
 * Fragment that plays one video frame of the engagement window; its arguments must carry "unitId"
 * and a VideoFrameConfiguration under "frames". It sends the frame's trackers once each showing,
 * shows the controls its Video asks for and opens the next frame when the launch mode is reached.
 */
public class VideoFragment extends BaseFragment {

    private final Logger mLogger = Logger.getLogger();
    private EngagementVideoView mVideoView;
    private VideoFrameConfiguration mFrameConfiguration;
    private Video mVideo;
    private String mUnitID;
    /**
     * Last value reported by playDuration; it is stamped as the time on every tracker request and
     * stays 0 until the first report.
     */
    private int mPlayedSeconds;
    /**
     * Set by launchNext on its first call; after that, further triggers from later progress ticks,
     * completion or skip are ignored.
     */
    private boolean isNextLaunched;

    /**
     * The progress bar, duration view and replay button stay null unless the Video asks for them,
     * so every use checks for null; the mute button is always built.
     */
    private ProgressBar mProgressBar;
    private TextView mDurationView;
    private ImageButton mMuteButton;
    private ImageButton mReplayButton;

    @Override
    public View getDerivedClassViews() {
        // The arguments must be present and hold both keys; a configuration of another type under
        // "frames" makes the cast throw ClassCastException.
        Bundle bundle = getArguments();
        mUnitID = bundle.getString("unitId");
        mFrameConfiguration = (VideoFrameConfiguration) bundle.getSerializable("frames");
        VideoProperties properties = (VideoProperties) mFrameConfiguration.getProperties();
        // When properties or their Video are missing, a default Video stands in, so the isX checks
        // below always have an object to read.
        mVideo = properties != null && properties.getVideo() != null ? properties.getVideo() : new Video();
        // Each showing is an impression of its own, so each tracker is sent once again.
        if (mFrameConfiguration.getTrackers() != null) {
            for (Tracker tracker : mFrameConfiguration.getTrackers()) {
                tracker.setTracked(false);
            }
        }

        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        // The view is shared per URL across the process, so it can still be a child of an earlier
        // frame's layout. Detaching it first avoids the IllegalStateException that addView throws
        // for a child that already has a parent.
        mVideoView = VideoWindowManager.getInstance().getVideoFrameInstance(mFrameConfiguration, mUnitID);
        if (mVideoView.getParent() != null) {
            ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
        }
        root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoClicked();
            }
        });

        // The title and the mute button share the top row, clear of the frame's close button.
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        if (mFrameConfiguration.getStyle().isCrossButton()) {
            // When the frame draws a close button, the top row is inset from the right by that
            // button's default size, converted from dp to pixels.
            topParams.rightMargin = Math.round(DisplayUtils.pxFromDp(context, FrameConstants.DEFAULT_CLOSE_SIZE));
        }
        root.addView(top, topParams);

        if (!TextUtils.isEmpty(mVideo.getTitle())) {
            TextView title = new TextView(context);
            title.setText(mVideo.getTitle());
            title.setTextColor(Color.WHITE);
            // Width 0 with weight 1 lets the title take all the width the mute button leaves,
            // which pushes the button to the end.
            top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        mMuteButton = new ImageButton(context);
        mMuteButton.setImageDrawable(ResourceUtils.getDrawable(context, R.drawable.mute_selector));
        mMuteButton.setBackgroundColor(Color.TRANSPARENT);
        mMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only asks the player to toggle. The button's selected state changes
                // later, in onMute and onUnMute, so it always shows what the player reports.
                mVideoView.mute(!mMuteButton.isSelected());
            }
        });
        top.addView(mMuteButton);

        // The duration and Skip sit in a row above the progress bar, so none is drawn over another.
        LinearLayout bottom = new LinearLayout(context);
        // The vertical bottom bar takes the row first; the progress bar, added further down,
        // therefore sits below the duration and Skip.
        bottom.setOrientation(LinearLayout.VERTICAL);
        FrameLayout row = new FrameLayout(context);
        bottom.addView(row);
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        if (mVideo.isSkip()) {
            TextView skip = new TextView(context);
            skip.setText("Skip");
            skip.setTextColor(Color.WHITE);
            skip.setBackgroundColor(Color.DKGRAY);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVideoView.skip();
                }
            });
            row.addView(skip, wrap(Gravity.END));
        }

        if (mVideo.isReplay()) {
            mReplayButton = new ImageButton(context);
            mReplayButton.setImageDrawable(ResourceUtils.getDrawable(context, R.drawable.replay));
            mReplayButton.setBackgroundColor(Color.TRANSPARENT);
            // Hidden until onCompleted shows it. A tap hides it again before replaying.
            mReplayButton.setVisibility(View.GONE);
            mReplayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mReplayButton.setVisibility(View.GONE);
                    mVideoView.replay();
                }
            });
            root.addView(mReplayButton, wrap(Gravity.CENTER));
        }

        if (mVideo.isProgressBar()) {
            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            // A maximum of 100 matches the 0 to 100 range of playPercent, so that value goes
            // straight into setProgress.
            mProgressBar.setMax(100);
            bottom.addView(mProgressBar);
        }

        if (mVideo.isDuration()) {
            mDurationView = new TextView(context);
            mDurationView.setTextColor(Color.WHITE);
            row.addView(mDurationView, wrap(Gravity.START));
        }

        // IMPRESSION goes out after the sent flags were cleared above, so each showing reports it
        // again.
        sendTrackers(FrameConstants.TrackerType.IMPRESSION);
        // The callback is attached before play() so events from this playback reach the fragment.
        mVideoView.addPlayerCallback(mPlayerCallback);
        // The view is rewound only when the Video asks for reset; otherwise play() runs on the
        // view as it stands.
        if (mVideo.isReset()) {
            mVideoView.seekTo(0);
        }
        mVideoView.play();
        return root;
    }

    private static FrameLayout.LayoutParams wrap(int gravity) {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The window closes while this frame is the one it shows.
        if (getActivity().isFinishing() && getFragmentManager().findFragmentById(R.id.container) == this) {
            sendTrackers(FrameConstants.TrackerType.CLOSE);
        }
        // The shared view outlives this fragment, so the callback is removed to stop it from
        // calling into views that are gone.
        mVideoView.removePlayerCallback(mPlayerCallback);
        mVideoView.stopPlayback();
    }

    private void onVideoClicked() {
        // Every tap reaches here, but sendTrackers skips trackers already sent, so only the first
        // tap reports CLICK. A null or empty onClick sends the tracker and opens nothing.
        sendTrackers(FrameConstants.TrackerType.CLICK);
        String onClick = mFrameConfiguration.getOnClick();
        if (!TextUtils.isEmpty(onClick)) {
            mLogger.i("[4.9.0] Video frame click opens " + onClick);
            RedirectionUrlHelper.redirect(onClick);
        }
    }

    /**
     * Sends each tracker of that type not sent yet, once.
     */
    private void sendTrackers(FrameConstants.TrackerType type) {
        // A frame without trackers sends nothing. Trackers of other types, and trackers already
        // sent, are skipped.
        List<Tracker> trackers = mFrameConfiguration.getTrackers();
        if (trackers == null) {
            return;
        }
        for (Tracker tracker : trackers) {
            if (tracker.getType() == type && !tracker.isTracked()) {
                sendTracker(tracker);
            }
        }
    }

    private void sendTracker(Tracker tracker) {
        // The tracker is marked sent before its requests go out, so a failing request is never
        // retried. A tracker with two URLs at 12 seconds played submits two requests, each
        // carrying its type value, the unit id and time 12.
        tracker.setTracked(true);
        for (String url : tracker.getUrls()) {
            TrackerRequest request = new TrackerRequest(tracker.getType().getValue());
            request.setUrl(url);
            request.setUnitID(mUnitID);
            request.setTime(mPlayedSeconds);
            request.submit();
        }
        mLogger.d("[4.9.1] Tracker sent " + tracker.getType());
    }

    /**
     * Opens the next frame once; with no next frame the window closes.
     */
    private void launchNext() {
        // Without this guard, a percent launch mode would reopen the next frame on every tick past
        // its threshold.
        if (isNextLaunched) {
            return;
        }
        isNextLaunched = true;
        Next next = mFrameConfiguration.getNext();
        // A missing Next and an empty id both lead to changeFrame(null).
        String nextId = next == null ? null : next.getId();
        mLogger.i("[4.9.2] Video frame launches next frame " + nextId);
        ((GGAdHeadActivity) getActivity()).changeFrame(TextUtils.isEmpty(nextId) ? null
                : ConfigurationHelper.getNextConfiguration(mUnitID, nextId));
    }

    /**
     * Returns null when there is no Next or no LaunchMode. In that case only autoFinish on
     * completion, or a skip, opens the next frame.
     */
    private FrameConstants.LaunchType getLaunchType() {
        Next next = mFrameConfiguration.getNext();
        LaunchMode launchMode = next == null ? null : next.getLaunchMode();
        return launchMode == null ? null : launchMode.getType();
    }

    /**
     * Hears the video view as it plays.
     */
    private final PlayerCallback mPlayerCallback = new PlayerCallback() {
        @Override
        public void onPlay() {
            sendTrackers(FrameConstants.TrackerType.START);
        }

        @Override
        public void onPause() {
            sendTrackers(FrameConstants.TrackerType.PAUSE);
        }

        @Override
        public void onResume() {
            sendTrackers(FrameConstants.TrackerType.RESUME);
        }

        @Override
        public void onCompleted() {
            sendTrackers(FrameConstants.TrackerType.COMPLETE);
            // Completion shows the replay button when the Video has one. It then launches the next
            // frame if the Video finishes on completion or the launch mode waits for it.
            if (mReplayButton != null) {
                mReplayButton.setVisibility(View.VISIBLE);
            }
            if (mVideo.isAutoFinish() || getLaunchType() == FrameConstants.LaunchType.COMPLETE) {
                launchNext();
            }
        }

        @Override
        public void onError() {
            mLogger.e("[4.9.3] Video frame failed, showing the error frame");
            // ERROR is sent before the error frame replaces this one.
            sendTrackers(FrameConstants.TrackerType.ERROR);
            ((GGAdHeadActivity) getActivity()).changeFrame(new ErrorFrameConfiguration());
        }

        @Override
        public void onMute() {
            // The mute button's selected state follows the player, which is what the click handler
            // reads to choose the next toggle.
            mMuteButton.setSelected(true);
            sendTrackers(FrameConstants.TrackerType.MUTE);
        }

        @Override
        public void onUnMute() {
            mMuteButton.setSelected(false);
            sendTrackers(FrameConstants.TrackerType.UNMUTE);
        }

        @Override
        public void onSeek() {
            mLogger.d("[4.9.4] Video frame seeked");
        }

        @Override
        public void onSkip() {
            sendTrackers(FrameConstants.TrackerType.SKIP);
            // Skipping always opens the next frame, whatever the launch mode.
            launchNext();
        }

        @Override
        public void onReplay() {
            mLogger.d("[4.9.5] Video frame replayed");
        }

        @Override
        public void playPercent(int percent) {
            if (mProgressBar != null) {
                mProgressBar.setProgress(percent);
            }
            FrameConstants.TrackerType[] quartiles = {FrameConstants.TrackerType.FIRST_QUARTILE,
                    FrameConstants.TrackerType.MID_POINT, FrameConstants.TrackerType.THIRD_QUARTILE};
            // Each quartile whose percentage threshold has been reached is sent, so a jump past
            // two thresholds sends both in one call. Those already sent are skipped.
            for (FrameConstants.TrackerType quartile : quartiles) {
                if (percent >= FrameConstants.getPercentageValue(quartile.getValue())) {
                    sendTrackers(quartile);
                }
            }
            FrameConstants.LaunchType launchType = getLaunchType();
            // CUSTOM and COMPLETE are left to playDuration and onCompleted. Any other launch type
            // maps its value to a percentage that triggers the launch.
            if (launchType != null && launchType != FrameConstants.LaunchType.CUSTOM
                    && launchType != FrameConstants.LaunchType.COMPLETE
                    && percent >= FrameConstants.getPercentageValue(launchType.getValue())) {
                launchNext();
            }
        }

        @Override
        public void playDuration(int seconds) {
            // Stored first, so the requests sent during this same tick carry the new time.
            mPlayedSeconds = seconds;
            if (mDurationView != null) {
                // Shown as minutes and zero-padded seconds: 75 gives "1:15" and 605 gives "10:05".
                mDurationView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            }
            List<Tracker> trackers = mFrameConfiguration.getTrackers();
            if (trackers != null) {
                for (Tracker tracker : trackers) {
                    // A progress tracker is sent at the first tick whose seconds reach its offset.
                    // With offset 5, ticks 3 and 4 skip it and tick 5 sends it. A negative offset
                    // is never sent here.
                    if (tracker.getType() == FrameConstants.TrackerType.PROGRESS && !tracker.isTracked()
                            && tracker.getOffset() >= 0 && seconds >= tracker.getOffset()) {
                        sendTracker(tracker);
                    }
                }
            }
            // getLaunchType returns CUSTOM only when both Next and its LaunchMode exist, so these
            // calls cannot hit null. The launch fires once the seconds played reach getAfter.
            if (getLaunchType() == FrameConstants.LaunchType.CUSTOM
                    && seconds >= mFrameConfiguration.getNext().getLaunchMode().getAfter()) {
                launchNext();
            }
        }
    };
}
