package com.greedygame.android;

import static com.greedygame.android.Host.unityGot;
import static com.greedygame.android.Host.waitFor;

import android.app.Activity;
import android.view.ViewGroup;

import com.greedygame.android.adhead.FloatUnitLayout;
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
        RequestConstants.setApiBase(server.getBase());
        game = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = game;
    }

    /**
     * Inits the SDK as a Unity game does and waits until its campaign is available.
     */
    protected GreedyGame initUnity() {
        GreedyGame unity = new GreedyGame();
        unity.init("Game", false);
        waitFor("GG_onAvailable", () -> unityGot("Game", "GG_onAvailable") != null);
        return unity;
    }

    /**
     * @return the float unit layout that the wrapper added to the game's screen
     */
    protected FloatUnitLayout floatUnitLayout() {
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatUnitLayout) {
                return (FloatUnitLayout) content.getChildAt(i);
            }
        }
        throw new AssertionError("No float unit layout on the game's screen");
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
