/*
 * Taps a fetched float unit and checks where the tap leads: a unit with a web entry frame opens
 * GGAdHeadActivity, while float-2 sends a view intent to its store link and posts a click event.
 */
package com.greedygame.android.adhead;

import static com.greedygame.android.Host.floatUnitLayout;
import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.greedygame.android.GameTestBase;
import com.greedygame.android.engagement_window.model.FrameConfiguration;
import com.greedygame.android.platforms.unity.GreedyGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatUnitTapTest extends GameTestBase {

    @Test
    public void tapOpensTheEngagementWindowOrRedirectsAnExternalFloat() {
        GreedyGame unity = initUnity();

        unity.fetchFloatUnit("float-1");
        floatUnitLayout(game).getChildAt(0).performClick();
        // The window is started from the game activity and carries the unit id and the unit's
        // entry frame as a serializable extra.
        Intent window = shadowOf(game).getNextStartedActivity();
        assertEquals(GGAdHeadActivity.class.getName(), window.getComponent().getClassName());
        assertEquals("float-1", window.getStringExtra("unitId"));
        assertEquals("page", ((FrameConfiguration) window.getSerializableExtra("frames")).getId());

        // float-2's entry frame is a store link: the tap redirects to it instead.
        unity.fetchFloatUnit("float-2");
        floatUnitLayout(game).getChildAt(0).performClick();
        // The redirect is started from the application, not from the game, so the application's
        // shadow is the one read here.
        Intent redirect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.game"), redirect.getData());
        // The click event arrives later, so the test polls until a hit on /events names both
        // gg_adclick and float-2.
        waitFor("the click event", () -> server.hits("/events").stream()
                .anyMatch(hit -> hit.body.contains("\"gg_adclick\"") && hit.body.contains("\"float-2\"")));
    }
}
