/*
 * With every request to the server failing, reports one ad click event and waits for its eventlog
 * row to leave the queue. The server must then have seen exactly ten posts to /events. The row
 * must record nine tries and a synced_at of 0, since it was never delivered.
 */
package com.greedygame.android.network.requests;

import static com.greedygame.android.Host.queryLog;
import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertEquals;

import com.greedygame.android.GameTestBase;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.helper.ReportEventHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest extends GameTestBase {

    @Test
    public void failedRequestIsTriedUpToItsMaximumThenLeftOutOfTheQueue() {
        server.setFailing(true);
        GreedyGameAgent.install(game, null);
        ReportEventHelper.getInstance().reportFloatAdEvents(RequestConstants.EventType.GG_ADCLICK, "float-1");

        waitFor("the event left out of the queue",
                () -> "0".equals(queryLog("SELECT queued FROM eventlog WHERE event = ?", "gg_adclick")));
        // Ten posts is the whole number of attempts made before the event is dropped.
        assertEquals(10, server.hits("/events").size());
        assertEquals("9", queryLog("SELECT tries FROM eventlog WHERE event = ?", "gg_adclick"));
        // synced_at stays 0, the value the row keeps while it is undelivered.
        assertEquals("0", queryLog("SELECT synced_at FROM eventlog WHERE event = ?", "gg_adclick"));
    }
}
