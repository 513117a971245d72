/*
 * Lets an early referrer broadcast set the agent up before any game runs, then inits from Unity
 * and checks that the init request reports a nonzero density and screen size.
 */
package com.greedygame.android.agent;

import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.net.Uri;

import com.greedygame.android.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerThenInitTest extends GameTestBase {

    @Test
    public void initAfterAnEarlyReferrerTellsTheRealScreen() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dsnowmail%26utm_campaign%3Dwinter"));
        waitFor("the referrer event", () -> !server.hits("/events").isEmpty());
        initUnity();

        Uri init = Uri.parse("/init?" + server.hits("/init").get(0).query);
        // The d value and each comma-separated side of screen must all be nonzero, though the
        // referrer first set the agent up with no game activity.
        assertNotEquals(0f, Float.parseFloat(init.getQueryParameter("d")), 0f);
        for (String side : init.getQueryParameter("screen").split(",")) {
            assertNotEquals(0, Integer.parseInt(side));
        }
    }
}
