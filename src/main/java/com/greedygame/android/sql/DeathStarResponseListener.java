package com.greedygame.android.sql;

/**
 * Hears the result of one DeathStar sync batch.
 */
public interface DeathStarResponseListener {

    /**
     * @param lastSynced creation time of the newest event of the batch
     */
    void onSuccess(long lastSynced);

    /**
     * Called instead of onSuccess when the batch was not synced.
     */
    void onError();
}
