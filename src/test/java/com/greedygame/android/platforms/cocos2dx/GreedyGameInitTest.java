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

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.greedygame.android.platforms.cocos2dx", shadows = NativeGame.class)
public class GreedyGameInitTest extends GameTestBase {

    @Test
    public void setupAndInitBringProgressAndAvailableToTheNativeGame() {
        GreedyGame.setup(game, null);
        GreedyGame.init();
        waitFor("onAvailable()", () -> NativeGame.calls.contains("onAvailable()"));

        assertTrue(NativeGame.calls.indexOf("onProgress(100)") < NativeGame.calls.indexOf("onAvailable()"));
        assertEquals("cocos2dx", server.hits("/init").get(0).headers.getFirst("game_engine"));
        String nativePath = GreedyGame.getNativeUnitPathByName("native-1");
        assertEquals(new File(GreedyGame.getCampaignPath(), "native-1").getPath(), nativePath);
        assertTrue(new File(nativePath).exists());
    }
}
