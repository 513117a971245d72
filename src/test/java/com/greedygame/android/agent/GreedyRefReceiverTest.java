/*
 * Sends the install referrer broadcast before the SDK is set up, then checks that this alone
 * initialises the agent and posts a referrer event to the test server.
 */
package com.greedygame.android.agent;

import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.greedygame.android.constants.RequestConstants;
import com.greedygame.stubs.AdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GreedyRefReceiverTest {

    @Test
    public void referrerBeforeAnyInstallIsPostedAsAnEvent() throws Exception {
        AdServer server = new AdServer();
        RequestConstants.setApiBase(server.getBase());

        // %26 stands for '&'; as the assertions show, the event keeps utm_source=a as its referrer
        // and gives utm_medium its own key, b.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=a%26utm_medium=b"));
        waitFor("the referrer event", () -> !server.hits("/events").isEmpty());

        assertTrue(GreedyGameAgent.isInitialised);
        AdServer.Hit hit = server.hits("/events").get(0);
        // The event is posted under the game's own path, and its body carries the app's package
        // name.
        assertEquals("/demo-game-1/events", hit.path);
        JSONObject body = new JSONObject(hit.body);
        assertEquals("referrer", body.getString("event"));
        assertEquals("utm_source=a", body.getString("referrer"));
        assertEquals("b", body.getString("utm_medium"));
        assertEquals("com.greedygame.android", body.getString("package_name"));
        server.stop();
    }
}
