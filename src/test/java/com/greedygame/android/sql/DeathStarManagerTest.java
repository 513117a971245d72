/*
 * Queues two stored events before init, then serves a campaign whose deathstar settings give a
 * batch size of 2. Both events must go out in a single /deathstar post, in queue order, with the
 * batch size and each event's extras as JSON. Their eventlog rows must end up marked synced.
 * storedEvent builds the fixed events and is shared with DeathStarWithoutAssetsTest.
 */
package com.greedygame.android.sql;

import static com.greedygame.android.Host.queryLog;
import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertEquals;

import com.greedygame.android.GameTestBase;
import com.greedygame.android.agent.GreedyGameAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeathStarManagerTest extends GameTestBase {

    /**
     * Builds an event with the given name, time 1000, extras naming unit float-1 and offline 0. It
     * is package-visible so the other test in this package can reuse it.
     */
    static DungeonInterface storedEvent(final String name) {
        return new DungeonInterface() {
            @Override
            public String getEventName() {
                return name;
            }

            @Override
            public long getEventTime() {
                return 1000;
            }

            @Override
            public String getExtras() {
                // Extras are a JSON string here; the batch carries them back as a nested object.
                return "{\"unit_id\":\"float-1\"}";
            }

            @Override
            public int getOffline() {
                return 0;
            }
        };
    }

    @Test
    public void storedEventsAreSentInABatchAndMarkedSynced() throws Exception {
        GreedyGameAgent.install(game, null);
        DungeonMaster.getInstance().enqueue(storedEvent("first"));
        DungeonMaster.getInstance().enqueue(storedEvent("second"));
        // Two events against a batch size of 2 fill exactly one batch, so one post is expected.
        server.campaign().put("deathstar", new JSONObject().put("batchsize", 2).put("interval", 60));

        initUnity();
        waitFor("the events marked synced",
                () -> "0".equals(queryLog("SELECT COUNT(*) FROM eventlog WHERE event IN ('first', 'second') AND synced_at = 0")));

        assertEquals(1, server.hits("/deathstar").size());
        // The body's deathstar field holds the events as a JSON string, so the body is parsed
        // twice.
        JSONArray events = new JSONArray(new JSONObject(server.hits("/deathstar").get(0).body).getString("deathstar"));
        assertEquals(2, events.length());
        assertEquals("first", events.getJSONObject(0).getString("event"));
        assertEquals("second", events.getJSONObject(1).getString("event"));
        assertEquals(2, events.getJSONObject(0).getInt("batchsize"));
        assertEquals("float-1", events.getJSONObject(1).getJSONObject("extras").getString("unit_id"));
    }
}
