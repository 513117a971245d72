package com.greedygame.android;

import static com.greedygame.android.Host.unityGot;
import static com.greedygame.android.Host.waitFor;

import android.app.Activity;

import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.platforms.unity.GreedyGame;
import com.greedygame.stubs.AdServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Plays a Unity game against the stand-in ad server: the server runs and the SDK points at it,
 * and the game's activity is Unity's current one.
 */
public abstract class GameTestBase {

    protected AdServer server;
    protected Activity game;

    @Before
    public void startGame() throws Exception {
        server = new AdServer();
        // Set before any SDK call, so every request of the test goes to this test's server.
        RequestConstants.setApiBase(server.getBase());
        game = Robolectric.setupActivity(Activity.class);
        // Set before initUnity, which inits the SDK for the game object "Game".
        UnityPlayer.currentActivity = game;
    }

    /**
     * Inits the SDK as a Unity game does and waits until its campaign is available.
     */
    protected GreedyGame initUnity() {
        GreedyGame unity = new GreedyGame();
        unity.init("Game", false);
        // Reads the last GG_onAvailable message Unity got for "Game"; fails after 20 seconds.
        waitFor("GG_onAvailable", () -> unityGot("Game", "GG_onAvailable") != null);
        return unity;
    }

    @After
    public void stopServer() {
        // Runs after every test, even a failed one, so each test starts its own server.
        server.stop();
    }
}
