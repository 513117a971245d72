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
        server.campaign().put("beacons", new JSONArray().put(new JSONObject()
                .put("bid", 7).put("btype", 1).put("tick", 200).put("expiry", 1500).put("repeat_count", 50)
                .put("verbosity", 1).put("url", new JSONArray().put(server.getBase() + "/beacon/session"))
                .put("params", new JSONArray().put("bid").put("tick").put("game_id"))));

        initUnity();
        waitFor("a beacon post", () -> !server.hits("/beacon/session").isEmpty());
        JSONObject params = new JSONObject(server.hits("/beacon/session").get(0).body);
        assertEquals("7", params.getString("bid"));
        assertEquals("200", params.getString("tick"));
        assertEquals("demo-game-1", params.getString("game_id"));
        assertEquals(3, params.length());

        waitFor("the stored beacon_expired event",
                () -> "1".equals(queryLog("SELECT COUNT(*) FROM eventlog WHERE event = ?", "beacon_expired")));
    }
}
