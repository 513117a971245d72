/*
 * Uses the same two queued events and deathstar settings as DeathStarManagerTest, but the campaign
 * has no assets. Init must still apply the deathstar settings, so the events go out in one
 * /deathstar post and are marked synced. Game is told GG_onUnavailable with an empty message and
 * never GG_onAvailable.
 */
package com.greedygame.android.sql;

import static com.greedygame.android.Host.queryLog;
import static com.greedygame.android.Host.unityGot;
import static com.greedygame.android.Host.waitFor;
import static com.greedygame.android.sql.DeathStarManagerTest.storedEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.greedygame.android.GameTestBase;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.platforms.unity.GreedyGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeathStarWithoutAssetsTest extends GameTestBase {

    @Test
    public void deathstarSettingsOfAResponseWithoutAssetsAreApplied() throws Exception {
        GreedyGameAgent.install(game, null);
        DungeonMaster.getInstance().enqueue(storedEvent("first"));
        DungeonMaster.getInstance().enqueue(storedEvent("second"));
        // Removing assets leaves the campaign with no units to download.
        server.campaign().remove("assets");
        server.campaign().put("deathstar", new JSONObject().put("batchsize", 2).put("interval", 60));

        new GreedyGame().init("Game", false);
        waitFor("the events marked synced",
                () -> "0".equals(queryLog("SELECT COUNT(*) FROM eventlog WHERE event IN ('first', 'second') AND synced_at = 0")));

        // The campaign has no units, so it is not available, but its deathstar settings hold.
        assertEquals(1, server.hits("/deathstar").size());
        // An empty string shows the message was sent; a null would mean it never came.
        assertEquals("", unityGot("Game", "GG_onUnavailable"));
        assertNull(unityGot("Game", "GG_onAvailable"));
    }
}
