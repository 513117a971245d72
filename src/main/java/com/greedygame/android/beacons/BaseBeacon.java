/*
 * Runs a repeating countdown for a beacon configured from JSON and reports its lifecycle to
 * subclasses through onComplete, onExpiry and onPause. The constructor parses the JSON into
 * timing, URL and parameter fields. start() then launches an Android CountDownTimer whose onFinish
 * restarts it until the allowed number of runs is used up, while each tick checks the wall-clock
 * expiry. pause() cancels the timer and keeps the time left, so a later start() resumes from it.
 * The state moves from INITIALISED to RUNNING and then to PAUSED, COMPLETE, EXPIRED or CANCELLED.
 */
package com.greedygame.android.beacons;

import android.os.CountDownTimer;

import com.greedygame.android.constants.BeaconConstants;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.sql.DungeonInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.greedygame.android.constants.RequestConstants.BeaconState.CANCELLED;
import static com.greedygame.android.constants.RequestConstants.BeaconState.COMPLETE;
import static com.greedygame.android.constants.RequestConstants.BeaconState.EXPIRED;
import static com.greedygame.android.constants.RequestConstants.BeaconState.INITIALISED;
import static com.greedygame.android.constants.RequestConstants.BeaconState.PAUSED;
import static com.greedygame.android.constants.RequestConstants.BeaconState.RUNNING;

abstract class BaseBeacon implements DungeonInterface {
	private int mBeaconID;

	private int mRunCount;
	private int mAllowedRepeatCount;

	private long mStartTime;
	private long mTickTime;
	private long mTimeLeft;
	/**
	 * Expiry length in ms, counted from start(); -1 means the beacon never expires. Values below
	 * -1 from the JSON are ignored, leaving the default 0.
	 */
	private long mExpiryInterval;
	/**
	 * Absolute wall-clock deadline set in start() and compared with System.currentTimeMillis() on
	 * every tick.
	 */
	private long mExpiryTime;
	/**
	 * Tick period passed to the CountDownTimer; setCheckInterval keeps it at 100 ms or more.
	 */
	private long mCheckInterval;

	private String mTag;

	private boolean mUseHeader;
	private String mEcho;
	private JSONArray mParamsJson;

	private ArrayList<String> mUrlList;
	private CountDownTimer mTimer;

	private RequestConstants.BeaconState mBeaconState;
	private int mVerbosity = BeaconConstants.Verbosity.LOW.getValue();
	private final Logger mLogger;

	/**
	 * Set once onTick has reported expiry, so later ticks neither log nor call onExpiry again.
	 */
	private boolean expiredEvent = false;

	protected BaseBeacon(JSONObject beaconJson) {
		mUrlList = new ArrayList<>();

		setValues(beaconJson);

		this.mLogger = Logger.getLogger();
		mLogger.i("[2.0.0] Initializing basebeacon");

		this.mBeaconState = INITIALISED;
	}

	/**
	 * True while the deadline lies strictly in the future, or always when expiry is -1.
	 */
	private boolean isValidRun() {
		return mExpiryInterval == -1
				|| mExpiryTime > System.currentTimeMillis();
	}

	protected synchronized void start() {
		if (mBeaconState == INITIALISED) {

			mStartTime = System.currentTimeMillis();

			if (mExpiryInterval >= -1) {
				if (mExpiryInterval == -1) {
					mExpiryTime = Long.MAX_VALUE;
				} else {
					// Example: expiry 60000 started at time T gives a deadline of T+60000. An
					// expiry of 0 gives T itself, which isValidRun never finds later than now, so
					// the beacon goes straight to EXPIRED.
					mExpiryTime = mStartTime + mExpiryInterval;
				}
			}
			// The run count is reset only on a fresh start; a resume from PAUSED keeps the runs
			// already finished.
			mRunCount = 0;
			if (isValidRun()) {
				runTimer(mTickTime);
			} else {
				mBeaconState = EXPIRED;
				onExpiry();
			}
		} else if (mBeaconState == PAUSED) {
			if (isValidRun()) {
				// Resumes with the time left recorded by the last tick, so the resumed run covers
				// only the remainder of the interrupted run.
				runTimer(mTimeLeft);
			} else {
				mBeaconState = EXPIRED;
				onExpiry();
			}
		}
	}

	private void runTimer(long totalTime) {

		mTimer = new CountDownTimer(totalTime, mCheckInterval) {

			@Override
			public void onTick(long millisUntilFinished) {

				if (!expiredEvent) {
					mLogger.i("[2.0.1]  ontick with" + millisUntilFinished + " ms left" + mTimer.toString());
				}

				// Saved so that pause() can hand the remaining time to onPause and start() can
				// resume from it.
				mTimeLeft = millisUntilFinished;
				if (!isValidRun() && !expiredEvent) {
					mLogger.i("[2.0.1] beacon ontick with" + millisUntilFinished + " ms left");
					mBeaconState = EXPIRED;

					onExpiry();
					expiredEvent = true;
					mTimer.cancel();
				}
			}

			@Override
			public void onFinish() {
				mLogger.d("[2.0.2] beacon finished");
				// A run that ends after the deadline does not count as complete; the
				// Long.MAX_VALUE deadline for expiry -1 always passes this check.
				if (mExpiryTime >= System.currentTimeMillis()) {
					onComplete();
				}
				mTimeLeft = 0;
				mRunCount += 1;
				// Total runs are repeat count + 1. Example: repeat_count 2 restarts after runs 1
				// and 2, and the third onFinish sets COMPLETE.
				if (mRunCount < mAllowedRepeatCount + 1) {
					runTimer(mTickTime);
				} else if (mRunCount == mAllowedRepeatCount + 1) {
					mBeaconState = COMPLETE;
				}
			}
		}.start();

		// Set after each timer start, including every restart from onFinish.
		this.mBeaconState = RUNNING;
	}


	synchronized void pause() {
		mLogger.d("[2.0.3] beacon paused");
		// Acts only on a running beacon; pausing in any other state only logs.
		if (mBeaconState == RUNNING) {
			mTimer.cancel();
			mBeaconState = PAUSED;

			onPause(mTimeLeft, mRunCount);
		}
	}

	public synchronized void cancel() {
		mLogger.d("[2.0.4] beacon cancelled");
		mTimer.cancel();
		mBeaconState = CANCELLED;
		// Zeroed here, so timeRemaining() reports 0 after a cancel.
		mTickTime = 0;
		mTimeLeft = 0;
	}

	protected synchronized RequestConstants.BeaconState state() {
		return mBeaconState;
	}

	protected synchronized boolean isRunning() {
		return mBeaconState == RUNNING;
	}

	protected synchronized boolean isPaused() {
		return mBeaconState == PAUSED;
	}

	/**
	 * Returns the full tick length of one run, not the countdown's current remainder, which is
	 * held in mTimeLeft.
	 */
	protected long timeRemaining() {
		return mTickTime;
	}

	protected int repeatsRemaining() {
		// Reaches -1 after the final run. Example: an allowed count of 2 and a run count of 3
		// gives -1.
		return mAllowedRepeatCount - mRunCount;
	}

	protected void setTag(String tag) {
		this.mTag = tag;
	}

	protected String getTag() {
		return this.mTag;
	}

	String getRunCount() {
		return Integer.toString(mRunCount);
	}

	String getTickTime() {
		return Long.toString(mTickTime);
	}

	int getUrlCount() {
		return mUrlList.size();
	}

	/**
	 * Missing keys fall back to the org.json defaults: 0 for ints, false for booleans and "" for
	 * strings.
	 */
	private void setValues(JSONObject beacon) {

		// GET BEACON SPECIFIC JSON VALUES
		this.mBeaconID = beacon.optInt("bid");
		this.mUseHeader = beacon.optBoolean("use_header");
		this.mEcho = beacon.optString("echo");
		this.mVerbosity = beacon.optInt("verbosity");

		// Verbosity is kept in 0..2; anything outside that range becomes 0.
		if (this.mVerbosity > 2 || this.mVerbosity < 0) {
			this.mVerbosity = 0;
		}

		// setTimer must run before setCheckInterval, because setCheckInterval compares against
		// mTickTime.
		setTimer(beacon.optInt("tick"));
		setExpiry(beacon.optInt("expiry"));
		setCheckInterval(beacon.optInt("check_tick"));
		setRepeatCount(beacon.optInt("repeat_count"));

		JSONArray urlJArray = beacon.optJSONArray("url");
		if (urlJArray != null) {
			for (int k = 0; k < urlJArray.length(); k++) {
				this.mUrlList.add(urlJArray.optString(k));
			}
		}

		// Guarantees at least one URL, so getUrl(0) is always valid after construction.
		if (mUrlList.size() == 0) {
			// No urls given: fall back to the default beacon endpoint for the active theme
			mUrlList.add(RequestConstants.API.BEACON.getURL() + "/" + CampaignManager.getInstance().getActiveTheme());
		}
		// This may store null; getParamsArray replaces null with an empty array when it is read.
		setParamsArray(beacon.optJSONArray("params"));
	}

	protected void setUseHeaders(boolean useHeader) {
		this.mUseHeader = useHeader;
	}

	protected void setEcho(String echo) {
		this.mEcho = echo;
	}

	String getEcho() {
		return mEcho;
	}

	protected void setVerbosity(int verbosity) {
		this.mVerbosity = verbosity;
	}

	protected void setBeaconID(int ID) {
		this.mBeaconID = ID;
	}

	int getBeaconID() {
		return this.mBeaconID;
	}

	protected String getUrl(int num) {

		return mUrlList.get(num);
	}

	String getAllUrl() {
		return mUrlList.toString();
	}

	int getVerbosity() {
		return this.mVerbosity;
	}

	boolean getUseHeader() {
		return this.mUseHeader;
	}

	long getStartTime() {
		return this.mStartTime;
	}

	JSONArray getParamsArray() {
		if (this.mParamsJson == null) {
			this.mParamsJson = new JSONArray();
		}
		return this.mParamsJson;
	}


	private void setParamsArray(JSONArray params) {
		this.mParamsJson = params;
	}

	private void setTimer(long countDownTime) {
		this.mTickTime = countDownTime;
		this.mTimeLeft = countDownTime;
	}

	private void setExpiry(long timeInterval) {
		if (timeInterval >= -1) {
			this.mExpiryInterval = timeInterval;
		}
	}

	private void setCheckInterval(long checkInterval) {
		// Example with a 5000 ms tick: check_tick 1000 stays 1000, while 100, 50 or 6000 all
		// become 100.
		if (checkInterval > 100 && checkInterval < mTickTime) {
			this.mCheckInterval = checkInterval;
		} else {
			this.mCheckInterval = 100;
		}

	}

	long getCheckInterval() {
		return this.mCheckInterval;
	}

	private void setRepeatCount(int repeatCount) {
		// Zero or negative means no repeats, giving exactly one run.
		if (repeatCount > 0) {
			this.mAllowedRepeatCount = repeatCount;
		} else {
			this.mAllowedRepeatCount = 0;
		}
	}

	/**
	 * Called at the end of each run that finishes before the deadline.
	 */
	protected abstract void onComplete();

	/**
	 * Called from start() when the deadline has already passed, or once from onTick when it passes
	 * mid-run.
	 */
	public abstract void onExpiry();

	/**
	 * Receives the ms left in the current run and the number of runs already finished.
	 */
	protected abstract void onPause(long timeLeft, int runCount);
}
