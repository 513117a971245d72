/*
 * Opens the engagement window for float-1 through the Unity wrapper and takes the
 * JavaScriptInterface registered on its web view. Each page-facing method is then called in turn
 * and its effect checked: the unit id, a custom event posted to /events, an action message to
 * Unity, moving to the next frame, a link opened as a view intent, and closing. All calls share
 * one window, so the order matters: nextFrame swaps the web frame out before redirect and close
 * are tried.
 */
package com.greedygame.android.engagement_window.web;

import static com.greedygame.android.Host.unityGot;
import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.greedygame.android.GameTestBase;
import com.greedygame.android.R;
import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.engagement_window.video.VideoFragment;
import com.greedygame.android.platforms.unity.GreedyGame;
import com.greedygame.stubs.AdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngagementPageTest extends GameTestBase {

    @Test
    public void pageTalksToTheSdkThroughItsInterface() throws Exception {
        GreedyGame unity = initUnity();
        unity.showEngagementWindow("float-1");
        // showEngagementWindow only starts the activity. Robolectric records the intent, and the
        // window is created by building an activity from it.
        GGAdHeadActivity window = Robolectric.buildActivity(GGAdHeadActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        WebFrame webFrame = (WebFrame) window.getFragmentManager().findFragmentById(R.id.container).getView();
        // This is the object the page's script reaches under JS_INTERFACE_NAME.
        JavaScriptInterface page = (JavaScriptInterface) shadowOf(webFrame.getEngageWebView())
                .getJavascriptInterface(EngageWebView.JS_INTERFACE_NAME);
        assertEquals("float-1", page.getUnitId());

        page.reportEvent("liked");
        // Other events also reach /events, so the hit is picked out by custom in its body.
        waitFor("the custom event", () -> server.hits("/events").stream().anyMatch(hit -> hit.body.contains("custom")));
        AdServer.Hit event = server.hits("/events").stream().filter(hit -> hit.body.contains("custom")).findFirst().get();
        JSONObject body = new JSONObject(event.body);
        assertEquals("liked", body.getString("payload"));
        assertEquals("float-1", body.getString("unit_id"));

        page.actionPerformed("reward");
        // Unity gets the unit id and the action joined by a comma, sent to the
        // GG_onActionPerformed method of object Game.
        assertEquals("float-1,reward", unityGot("Game", "GG_onActionPerformed"));

        page.nextFrame();
        // Runs the fragment swap queued by nextFrame.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = window.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof VideoFragment);

        // A link with no hierarchy goes to the redirect helper, which opens it.
        page.redirect("tel:123");
        Intent redirect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        assertEquals(Uri.parse("tel:123"), redirect.getData());

        page.close();
        // Closing finishes the whole window, not just its current frame.
        assertTrue(window.isFinishing());
    }
}
