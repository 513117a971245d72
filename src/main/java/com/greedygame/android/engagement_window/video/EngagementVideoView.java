/*
 * Wraps the platform VideoView as a VideoPlayer that keeps its own playback state and relays
 * events to registered PlayerCallbacks. Listeners installed in init update that state on
 * completion and error, and apply the mute flag once the MediaPlayer is prepared. A start from the
 * stopped or paused state launches a ticker on a background HandlerThread that fires every 100 ms
 * and posts to the main thread, where callbacks receive percent played and whole seconds elapsed
 * while the video plays. pause, completion and errors remove the pending tick, and stopPlayback
 * quits the thread.
 */
package com.greedygame.android.engagement_window.video;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.VideoView;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.FrameConstants;
import com.greedygame.android.logger.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
final class EngagementVideoView extends VideoView implements VideoPlayer {

    /**
     * Holds distinct callbacks; addPlayerCallback skips one already present, compared with equals.
     */
    private final List<PlayerCallback> mVideoPlayerCallbacks = new ArrayList<>(1);
    private Logger mLogger;
    private PlaybackState mPlaybackState;
    private Handler mHandler;
    private Handler mMainThreadHandler;
    private Runnable mRunnable;
    private boolean isMuted = false;
    private MediaPlayer mMediaPlayer;
    private String mVideoPath;
    private Runnable mMainThreadRunnable;
    private HandlerThread mBackgroundThread;
    private boolean isCached;

    /**
     * Built on the application context from GreedyGameAgent rather than a caller-supplied one.
     */
    EngagementVideoView() {
        super(GreedyGameAgent.getAppContext());
        init();
    }

    /**
     * Initializer of video view
     */
    private void init() {

        mPlaybackState = PlaybackState.STOPPED;
        mLogger = Logger.getLogger();

        // Set necessary listeners
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Keeps the completed player so a later mute or unmute can still change its
                // volume.
                mMediaPlayer = mediaPlayer;
                mediaPlayer.reset();
                mediaPlayer.setDisplay(getHolder());
                mPlaybackState = PlaybackState.STOPPED;
                // Stops the progress ticker; mHandler is null if it never started.
                if (mHandler != null) mHandler.removeCallbacks(mRunnable);
                for (PlayerCallback callback : mVideoPlayerCallbacks)  callback.onCompleted();
            }
        });

        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Known error codes are logged, then reach the shared stop path below; the
                // not-found code returns early and leaves state, callbacks and ticker untouched.
                // Any other code skips logging but still stops.
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    mLogger.e("[4.8.0] Video stopped, Server DIED!");
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    mLogger.e("[4.8.0] Video stopped, Unknown error");
                } else if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    mLogger.e("[4.8.0] Video stopped, Not supported");
                } else if (what == FrameConstants.MEDIAPLAYER_NOT_FOUND_EXCEPTION) {
                    // Player called in an invalid state
                    mLogger.e("[4.8.0] Media player not available");
                    return true;
                }
                mPlaybackState = PlaybackState.STOPPED;
                for (PlayerCallback playerCallback : mVideoPlayerCallbacks)
                    playerCallback.onError();
                if (mHandler != null) mHandler.removeCallbacks(mRunnable);
                // Returning true marks the error as handled, so the completion listener is not
                // also called.
                return true;
            }
        });

        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mLogger.i("[4.8.7] Video player prepared");
                mMediaPlayer = mp;
                // The seek listener is attached here because the MediaPlayer is first available in
                // onPrepared.
                mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
                if (isMuted) mMediaPlayer.setVolume(0,0);
                else mMediaPlayer.setVolume(1,1);
            }
        });
    }

    /**
     * To mute/unmute the video
     * @param value a bool value denoting whether to mute or not.
     */
    void mute(boolean value) {
        isMuted = value;
        if (value) {
            mLogger.i("[4.8.1] Video muted");
            // mMediaPlayer is set only in onPrepared or onCompletion; before either, onPrepared
            // applies the flag.
            if (mMediaPlayer != null) mMediaPlayer.setVolume(0,0);
            // Callbacks hear onMute even when no player exists yet, and again on every call, even
            // if already muted.
            for (PlayerCallback callback : mVideoPlayerCallbacks) callback.onMute();
        } else {
            mLogger.i("[4.8.1] Video unmuted");
            if (mMediaPlayer != null) mMediaPlayer.setVolume(1,1);
            for (PlayerCallback callback : mVideoPlayerCallbacks) callback.onUnMute();
        }
    }

    public boolean isCached() {
        return isCached;
    }

    public void setCached(boolean cached) {
        isCached = cached;
    }

    /**
     * Both listener setters throw, so outside code cannot replace the listeners init installs
     * through super.
     */
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * To Start the video
     */
    @Override
    public void play() {
        start();
    }

    /**
     * To seek to particular position
     *
     * @param msec is the time in milli seconds
     *
     */
    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
    }

    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Callbacks get onSeek 500 ms after the seek finishes, posted through this view's
            // handler on the main thread.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (PlayerCallback callback : mVideoPlayerCallbacks) callback.onSeek();
                }
            }, 500);
        }
    };

    @Override
    public synchronized void start() {
        super.start();
        // The old state is read before being set to PLAYING, so the switch can tell a fresh start
        // from a resume.
        PlaybackState oldPlaybackState = mPlaybackState;
        mPlaybackState = PlaybackState.PLAYING;
        switch (oldPlaybackState) {
            case STOPPED:
                for (PlayerCallback playerCallback : mVideoPlayerCallbacks) {
                    playerCallback.playPercent(getCurrentlyPlayed());
                    playerCallback.onPlay();
                    // videoPlayerTimer runs once per callback inside the loop; each call removes
                    // the pending tick and reposts it, so a single ticker results. With no
                    // callbacks registered, no ticker starts.
                    videoPlayerTimer();
                }
                break;
            case PAUSED:
                for (PlayerCallback playerCallback : mVideoPlayerCallbacks) {
                    playerCallback.onResume();
                    videoPlayerTimer();
                }
                break;
            case PLAYING:
                // PLAYING only logs, then falls through to the default break.
                mLogger.i("[4.8.8] Already playing");
            default:
                break;
        }
    }


    public void skip() {
        mLogger.i("[4.8.2] Video Skipped");
        for (PlayerCallback playerCallback : mVideoPlayerCallbacks)
            playerCallback.onSkip();
    }

    int getCurrentlyPlayed() {
        float absoluteValue = (float) super.getCurrentPosition();
        // Float division keeps the fraction before the cast truncates: 4500 ms of 18000 ms gives
        // 0.25 * 100 = 25. A zero duration gives NaN or infinity, which cast to 0 or
        // Integer.MAX_VALUE.
        return (int) ((absoluteValue / super.getDuration()) * 100);
    }

    private enum PlaybackState {
        STOPPED,
        PAUSED,
        PLAYING
    }

    /**
     * Ticks every 100 ms on a background looper thread and posts progress to the main thread; the
     * thread is made at the first start, and again at the first start after stopPlayback quits it.
     */
    private void videoPlayerTimer() {
        if (mMainThreadHandler == null) mMainThreadHandler = new Handler(Looper.getMainLooper());
        // A repeat call cancels the pending tick before posting again, so at most one tick waits
        // on the handler.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        } else {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    postEvents();
                    // Reschedules itself every 100 ms until its callbacks are removed or its
                    // thread quits.
                    mHandler.postDelayed(mRunnable, 100);
                }
            };
        }
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("EngagementVideoView");
            mBackgroundThread.start();
            // getLooper waits for the thread's looper, so mHandler is set before it is used.
            mHandler = new Handler(mBackgroundThread.getLooper());
        }
        // The first tick runs 50 ms after the timer starts.
        mHandler.postDelayed(mRunnable, 50);
    }

    private void postEvents() {
        // The main-thread runnable is made once and reused on every tick.
        if (mMainThreadRunnable == null) {
            mMainThreadRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reports only while isPlaying, so a tick that lands after a pause or the end
                    // sends nothing.
                    if (isPlaying()) {
                        for (PlayerCallback playerCallback : mVideoPlayerCallbacks) {
                            playerCallback.playPercent(getCurrentlyPlayed());
                            // Whole seconds by integer division: at 12500 ms this passes 12.
                            playerCallback.playDuration(getCurrentPosition()/1000);
                        }
                    }
                }
            };
        }
        mMainThreadHandler.post(mMainThreadRunnable);
    }

    @Override
    public synchronized void pause() {
        super.pause();
        mLogger.i("[4.8.3] Video paused");
        // mHandler is null if the ticker never started.
        if (mHandler != null) mHandler.removeCallbacks(mRunnable);
        mPlaybackState = PlaybackState.PAUSED;
        for (PlayerCallback playerCallback : mVideoPlayerCallbacks) playerCallback.onPause();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        mLogger.i("[4.8.4] Video stop playback");
        // Callbacks get no event here, unlike pause and completion.
        mPlaybackState = PlaybackState.STOPPED;
        // Quitting the ticker's thread drops its pending ticks; the next start makes a new one.
        if (mBackgroundThread != null) {
            mBackgroundThread.quit();
            mBackgroundThread = null;
        }
    }

    @Override
    public synchronized void addPlayerCallback(PlayerCallback callback) {
        // A duplicate, judged by equals, is ignored, so each callback hears each event once.
        if (!mVideoPlayerCallbacks.contains(callback)) mVideoPlayerCallbacks.add(callback);
    }

    @Override
    public synchronized void removePlayerCallback(PlayerCallback callback) {
        // removeAll drops every entry equal to callback; a callback not present leaves the list
        // unchanged.
        ArrayList<PlayerCallback> removeList = new ArrayList<>();
        removeList.add(callback);
        mVideoPlayerCallbacks.removeAll(removeList);
    }

    public void replay() {
        mLogger.i("[4.8.5] Video replay called");
        // Reloads the saved path before playing; if setVideoPath was never called, that path is
        // null.
        setVideoPath(mVideoPath);
        play();
        // Callbacks see the start events from play before onReplay.
        for (PlayerCallback playerCallback : mVideoPlayerCallbacks)
            playerCallback.onReplay();
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        mLogger.d("[4.8.6] Video play path " + path);
        // Saved so replay can reload the same source.
        mVideoPath = path;
    }
}
