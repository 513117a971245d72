package com.greedygame.android.sql;

/**
 * An event that can be stored in the event log.
 */
public interface DungeonInterface {

    /**
     * Each stored event gives its name, time, extras and offline flag through these four getters.
     */
    String getEventName();

    long getEventTime();

    /**
     * @return the event's extras as JSON object text
     */
    String getExtras();

    /**
     * @return 1 when the event happened while an offline campaign was active, else 0
     */
    int getOffline();
}
