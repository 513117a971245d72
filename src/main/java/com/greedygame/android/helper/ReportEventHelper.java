package com.greedygame.android.helper;

import com.greedygame.android.constants.RequestConstants.EventType;
import com.greedygame.android.network.requests.EventRequest;

/**
 * Reports what happens to a float unit: open, close and click.
 */
public class ReportEventHelper {

    private static ReportEventHelper mInstance;

    private ReportEventHelper() {
    }

    /**
     * Synchronized so that two threads asking first do not make two instances.
     */
    public static synchronized ReportEventHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ReportEventHelper();
        }
        return mInstance;
    }

    /**
     * Submits an event of the given type for the unit.
     */
    public void reportFloatAdEvents(EventType eventType, String unitId) {
        // A new request on every call; nothing here drops repeats.
        EventRequest request = new EventRequest(eventType);
        request.setUnitID(unitId);
        request.submit();
    }
}
