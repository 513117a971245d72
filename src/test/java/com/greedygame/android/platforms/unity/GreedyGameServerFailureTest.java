/*
 * With every request failing, the Unity wrapper's init tries /init three times and then tells Game
 * GG_onUnavailable, never GG_onAvailable. No float unit path is given.
 */
package com.greedygame.android.platforms.unity;

import static com.greedygame.android.Host.unityGot;
import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.greedygame.android.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GreedyGameServerFailureTest extends GameTestBase {

    @Test
    public void failingServerEndsInUnavailableAfterThreeTries() {
        server.setFailing(true);
        GreedyGame unity = new GreedyGame();
        unity.init("Game", false);
        waitFor("GG_onUnavailable", () -> unityGot("Game", "GG_onUnavailable") != null);

        // Exactly three tries, after which init stops asking.
        assertEquals(3, server.hits("/init").size());
        assertNull(unityGot("Game", "GG_onAvailable"));
        assertNull(unity.getFloatUnitPathById("float-1"));
    }
}
