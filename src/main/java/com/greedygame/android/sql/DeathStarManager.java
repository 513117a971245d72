/*
 * Uploads stored events in batches from DungeonMaster to a sync URL, running as a singleton loop.
 * setValues switches the loop on and applies the server settings, then startSyncing reads a batch
 * between mAfter and mBefore. A full batch is posted, and a successful response moves mAfter
 * forward and reads the next batch at once. A short batch or a failed request instead waits
 * mInterval on a one-shot Timer. After the wait it resets DungeonMaster's fetch state and tries
 * again, but only while isActive is true.
 */
package com.greedygame.android.sql;

import com.greedygame.android.constants.DeathStarConstants;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.engagement_window.model.DeathStarModel;
import com.greedygame.android.helper.SharedPrefHelper;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.network.requests.DeathStarRequest;
import com.greedygame.android.sql.model.EventObject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeathStarManager {

    private static DeathStarManager mDeathStarManager = null;

    private int mType;
    private long mInterval;
    private long mAfter;
    /**
     * Static and always equal to the latest mAfter set by setValues or a successful sync.
     */
    private static long mSyncedTill = 0;
    private long mBefore;
    private String mSyncUrl;
    private int mBatchSize;

    private Logger mLogger;

    private DungeonMaster mDungeonMaster;
    SharedPrefHelper sharedPrefHelper;
    private boolean isActive;

    private DeathStarManager() {
        mType = DeathStarConstants.Type.ALL.getValue();
        // 60 000 ms between retries until setValues supplies the server's interval.
        mInterval = 60 * 1000;
        mAfter = 0;
        mBefore = Long.MAX_VALUE;
        mSyncUrl = RequestConstants.API.DEATHSTAR.getURL();
        mBatchSize = 50;
        isActive = false;
        mLogger = Logger.getLogger();
        mDungeonMaster = DungeonMaster.getInstance();
        sharedPrefHelper = SharedPrefHelper.getSharedPrefHelper();
        // Creating the singleton through getInstance clears DungeonMaster's queue, but it does not
        // start syncing.
        mDungeonMaster.dequeueAll();
    }

    public static synchronized DeathStarManager getInstance() {
        if (mDeathStarManager == null) {
            mDeathStarManager = new DeathStarManager();
        }
        return mDeathStarManager;
    }

    public void setValues(DeathStarModel deathStarModel) {
        mLogger.i("[11.1.1] Initializing DeathStar ");
        isActive = true;
        mType = deathStarModel.getDsType();
        mInterval = deathStarModel.getInterval();
        // A zero sync-after keeps the current lower bound, so calling setValues again does not
        // rewind past events already synced.
        if (deathStarModel.getSyncAfter() != 0) {
            mAfter = deathStarModel.getSyncAfter();
            mSyncedTill = mAfter;
        }
        mBefore = deathStarModel.getSyncBefore();
        mSyncUrl = deathStarModel.getUrl();
        mBatchSize = deathStarModel.getBatchSize();
        mLogger.d("[11.1.3] Initializing DeathStar Details : Before :" + mBefore + " BatchSize :" + mBatchSize + " urls :" + mSyncUrl);
        startSyncing();
    }

    private DeathStarResponseListener mDeathStarResponseListener = new DeathStarResponseListener() {
        @Override
        public void onSuccess(long lastSynced) {
            mSyncedTill = lastSynced;
            mAfter = mSyncedTill;
            startSyncing();
        }

        @Override
        public void onError() {
            delayedSync();
        }
    };

    private void delayedSync() {
        // A new Timer thread on each call, ended once its task runs; the task does nothing unless
        // setValues has activated syncing.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (isActive) {
                    mDungeonMaster.resetLastFetched();
                    startSyncing();
                }
            }
        }, mInterval);
    }

    private void startSyncing() {
        ArrayList<EventObject> syncEvents = mDungeonMaster.getEventsList(mType, mAfter, mBefore, mBatchSize);
        // Only a full batch is sent: with mBatchSize 50, 50 events are posted, but 49 are handed
        // back to DungeonMaster and retried after mInterval.
        if (syncEvents != null && syncEvents.size() >= mBatchSize) {
            mLogger.i("[11.2.1] DeathStar : Syncing DungeonMaster with " + syncEvents.size() + " entries");
            DeathStarRequest deathStarRequest = new DeathStarRequest(syncEvents);
            deathStarRequest.setSyncUrl(mSyncUrl);
            deathStarRequest.setResponseListener(mDeathStarResponseListener);
            deathStarRequest.submit();
        } else {
            mDungeonMaster.dequeueEvents(syncEvents);
            delayedSync();
        }
    }
}
