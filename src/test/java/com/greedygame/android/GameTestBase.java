package com.greedygame.android;

import android.app.Activity;

import com.greedygame.android.constants.RequestConstants;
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

    @After
    public void stopServer() {
        server.stop();
    }
}
