/*
 * Runs the cocos2dx wrapper's setup and init against the test server, with PathAskingGame
 * shadowing the native callbacks and NativeGame recording them. It checks that progress reaches
 * 100 before onAvailable and that the init request carries the cocos2dx engine header. The native
 * unit file must exist under the campaign path, and that path must already be set when onAvailable
 * is heard.
 */
package com.greedygame.android.platforms.cocos2dx;

import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.greedygame.android.GameTestBase;
import com.greedygame.stubs.NativeGame;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.greedygame.android.platforms.cocos2dx", shadows = GreedyGameInitTest.PathAskingGame.class)
public class GreedyGameInitTest extends GameTestBase {

    /**
     * The native game as it asks the wrapper for the campaign path on hearing onAvailable.
     */
    @Implements(GreedyGame.class)
    public static class PathAskingGame extends NativeGame {

        /**
         * The campaign path as read inside onAvailable. It is static because the shadowed method
         * is static, and the test reads it afterwards.
         */
        static String pathOnAvailable;

        @Implementation
        protected static void onAvailable() {
            // Read before the call is passed on, so it shows what the wrapper gives out at the
            // moment it announces availability.
            pathOnAvailable = GreedyGame.getCampaignPath();
            NativeGame.onAvailable();
        }
    }

    @Test
    public void setupAndInitBringProgressAndAvailableToTheNativeGame() {
        GreedyGame.setup(game, null);
        GreedyGame.init();
        waitFor("onAvailable()", () -> NativeGame.calls.contains("onAvailable()"));

        // The order in calls is the order of arrival.
        assertTrue(NativeGame.calls.indexOf("onProgress(100)") < NativeGame.calls.indexOf("onAvailable()"));
        assertEquals("cocos2dx", server.hits("/init").get(0).headers.getFirst("game_engine"));
        String nativePath = GreedyGame.getNativeUnitPathByName("native-1");
        // A native unit is found by name as a file of that name in the campaign directory.
        assertEquals(new File(GreedyGame.getCampaignPath(), "native-1").getPath(), nativePath);
        assertTrue(new File(nativePath).exists());
        assertEquals(GreedyGame.getCampaignPath(), PathAskingGame.pathOnAvailable);
    }
}
