/*
 * Checks that campaign beacons from the init response are posted while the game runs. A campaign
 * with two beacons is served and the Unity wrapper is started. The test waits until each beacon
 * url has a hit, then checks the body and headers each hit carried. Last, it waits for the expired
 * beacon to leave exactly one beacon_expired row in the event log.
 */
package com.greedygame.android.beacons;

import static com.greedygame.android.Host.queryLog;
import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertEquals;

import com.greedygame.android.GameTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionBeaconTest extends GameTestBase {

    @Test
    public void beaconPostsItsParamsEachTickAndExpiresIntoAStoredEvent() throws Exception {
        // Beacon 7 asks for three params and sends headers. Beacon 8's expiry of -1 keeps it out
        // of the beacon_expired count, which the test expects to be exactly one.
        server.campaign().put("beacons", new JSONArray().put(new JSONObject()
                .put("bid", 7).put("btype", 1).put("tick", 200).put("expiry", 1500).put("repeat_count", 50)
                .put("verbosity", 1).put("use_header", true).put("url", new JSONArray().put(server.getBase() + "/beacon/session"))
                .put("params", new JSONArray().put("bid").put("tick").put("game_id")))
                // A beacon of low verbosity sends its hit alone, with neither params nor headers.
                .put(new JSONObject().put("bid", 8).put("btype", 1).put("tick", 200).put("expiry", -1).put("verbosity", 0).put("use_header", true)
                        .put("url", new JSONArray().put(server.getBase() + "/beacon/low"))
                        .put("params", new JSONArray().put("bid"))));

        initUnity();
        waitFor("the beacon posts", () -> !server.hits("/beacon/session").isEmpty() && !server.hits("/beacon/low").isEmpty());
        JSONObject params = new JSONObject(server.hits("/beacon/session").get(0).body);
        assertEquals("7", params.getString("bid"));
        assertEquals("200", params.getString("tick"));
        assertEquals("demo-game-1", params.getString("game_id"));
        // Exactly three keys: only the fields named in the params list are sent, and nothing else
        // comes with them.
        assertEquals(3, params.length());
        assertEquals("{}", server.hits("/beacon/low").get(0).body);
        // Both beacons set use_header, yet only the verbose one carries the sdkv header.
        assertEquals(null, server.hits("/beacon/low").get(0).headers.getFirst("sdkv"));
        assertEquals("1.0.0", server.hits("/beacon/session").get(0).headers.getFirst("sdkv"));

        // This is polled rather than checked at once, because expiry comes after the hits have
        // already been seen.
        waitFor("the stored beacon_expired event",
                () -> "1".equals(queryLog("SELECT COUNT(*) FROM eventlog WHERE event = ?", "beacon_expired")));
    }
}
