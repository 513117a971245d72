/*
 * With every request failing, init of the cocos2dx wrapper must end in onUnavailable for the
 * native game after three /init tries. onAvailable must never come, and no campaign path may be
 * set.
 */
package com.greedygame.android.platforms.cocos2dx;

import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.greedygame.android.GameTestBase;
import com.greedygame.stubs.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.greedygame.android.platforms.cocos2dx", shadows = NativeGame.class)
public class GreedyGameServerFailureTest extends GameTestBase {

    @Test
    public void initThatFailsBringsUnavailableToTheNativeGame() {
        server.setFailing(true);
        GreedyGame.setup(game, null);
        GreedyGame.init();
        waitFor("onUnavailable()", () -> NativeGame.calls.contains("onUnavailable()"));

        assertFalse(NativeGame.calls.contains("onAvailable()"));
        // Exactly three tries: init gives up once they are spent.
        assertEquals(3, server.hits("/init").size());
        assertNull(GreedyGame.getCampaignPath());
    }
}
