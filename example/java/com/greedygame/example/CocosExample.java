/*
 * Drives the Cocos2d-x wrapper's static GreedyGame API end to end inside Robolectric. The SDK is
 * pointed at a local AdServer, set up on a plain activity and initialised. The test then polls
 * until NativeGame has recorded onAvailable() or onUnavailable(), and calls each path and float
 * unit method in turn, printing what comes back. Order matters: the API base must be set before
 * init, and the window's intent is read right after showEngagementWindow.
 */
package com.greedygame.example;

import static com.greedygame.android.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.platforms.cocos2dx.GreedyGame;
import com.greedygame.stubs.AdServer;
import com.greedygame.stubs.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Does what a Cocos2d-x game does with the SDK, against the stand-in ad server; the game's native
 * code is the NativeGame stand-in, which prints each callback. Run with: mvn test -Dtest=CocosExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.greedygame.android.platforms.cocos2dx", shadows = NativeGame.class)
public class CocosExample {

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer();
        // Set before setup and init, so the SDK's requests go to this server.
        RequestConstants.setApiBase(server.getBase());
        Activity activity = Robolectric.setupActivity(Activity.class);

        // No GL surface here: the wrapper then calls the native game on the calling thread.
        GreedyGame.setDebugLog(false);
        GreedyGame.setDebugCampaign(false);
        GreedyGame.setup(activity, null);
        GreedyGame.init();
        // Either callback ends the wait, since the test prints whatever campaign state results.
        waitFor("the campaign", () -> NativeGame.calls.contains("onAvailable()") || NativeGame.calls.contains("onUnavailable()"));

        System.out.println("getCampaignPath() = " + GreedyGame.getCampaignPath());
        System.out.println("getNativeUnitPathById(\"native-1\") = " + GreedyGame.getNativeUnitPathById("native-1"));
        System.out.println("getNativeUnitPathByName(\"native-1\") = " + GreedyGame.getNativeUnitPathByName("native-1"));
        System.out.println("getFloatUnitPathById(\"float-1\") = " + GreedyGame.getFloatUnitPathById("float-1"));

        GreedyGame.fetchFloatUnit("float-1");
        System.out.println("fetchFloatUnit(\"float-1\") done");
        GreedyGame.showEngagementWindow("float-1");
        // The intent that showEngagementWindow started is read from the activity's shadow; its
        // component is the window activity printed next.
        Intent window = shadowOf(activity).getNextStartedActivity();
        System.out.println("showEngagementWindow(\"float-1\") started " + window.getComponent().getShortClassName());
        GreedyGame.removeFloatUnit("float-1");
        System.out.println("removeFloatUnit(\"float-1\") done");
        GreedyGame.removeAllFloatUnits();
        System.out.println("removeAllFloatUnits() done");
        GreedyGame.forcedExit();
        System.out.println("forcedExit() done");
        System.out.println("the native game got " + NativeGame.calls);
        server.stop();
    }
}
