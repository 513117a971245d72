/*
 * Drives the SDK's preview command through the com.greedygame.broadcast intent: a preview_float
 * command makes a float unit that can be fetched by its preview id, and clear_preview takes it
 * away again.
 */
package com.greedygame.android.agent;

import static com.greedygame.android.Host.floatUnitLayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.greedygame.android.GameTestBase;
import com.greedygame.android.adhead.FloatUnitLayout;
import com.greedygame.android.adhead.GifImageView;
import com.greedygame.android.platforms.unity.GreedyGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewBroadcastTest extends GameTestBase {

    @Test
    public void previewCommandShowsTheFloatAndClearRemovesIt() throws Exception {
        GreedyGame unity = initUnity();
        // The preview reuses float-1's local file path and sets 50 for its size and position; its
        // frames array holds one web frame and is built through a throwaway object.
        JSONObject preview = new JSONObject()
                .put("localpath", unity.getFloatUnitPathById("float-1"))
                .put("width", 50).put("height", 50).put("x", 50).put("y", 50)
                .put("frames", new JSONObject().put("frames", new org.json.JSONArray()
                        .put(new JSONObject().put("id", "p").put("type", "web").put("url", server.getBase() + "/files/page.html")))
                        .getJSONArray("frames"));
        game.sendBroadcast(new Intent("com.greedygame.broadcast").putExtra("command", "preview_float")
                .putExtra("unit_id", "float-preview").putExtra("json", preview.toString()));
        // The broadcast is handled on the main looper, so the looper is idled before the fetch
        // looks for the unit.
        shadowOf(Looper.getMainLooper()).idle();

        unity.fetchFloatUnit("float-preview");
        FloatUnitLayout layout = floatUnitLayout(game);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(layout.getChildAt(0) instanceof GifImageView);

        game.sendBroadcast(new Intent("com.greedygame.broadcast").putExtra("command", "clear_preview"));
        shadowOf(Looper.getMainLooper()).idle();
        unity.fetchFloatUnit("float-preview");
        // After clear_preview, fetching the preview id no longer adds anything to the layout.
        assertEquals(0, layout.getChildCount());
    }
}
