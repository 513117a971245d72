/*
 * Fetches a float unit after a Unity init and checks that its layout holds an image sized and
 * placed from the campaign's JSON, then that removing the unit hides and empties the layout.
 */
package com.greedygame.android.adhead;

import static com.greedygame.android.Host.floatUnitLayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.greedygame.android.GameTestBase;
import com.greedygame.android.platforms.unity.GreedyGame;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatUnitLayoutTest extends GameTestBase {

    @Test
    public void fetchedFloatIsLaidOutFromItsJsonAndRemovingItHidesIt() throws Exception {
        // The campaign asset at index 3 loses its frames before initUnity, so the SDK gets that
        // unit with none; the last step of the test depends on this.
        server.campaign().getJSONArray("assets").getJSONObject(3).getJSONObject("data").put("frames", new JSONArray());
        GreedyGame unity = initUnity();
        unity.fetchFloatUnit("float-1");

        FloatUnitLayout layout = floatUnitLayout(game);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(layout.getChildAt(0) instanceof GifImageView);

        // float-1 is 80 dp square, its centre at 80 % and 20 % of the screen.
        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        int size = Math.round(80 * metrics.density);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(size, params.width);
        assertEquals(size, params.height);
        assertEquals(Gravity.START | Gravity.TOP, params.gravity);
        // With START|TOP gravity the margins place the top-left corner, so half the size is taken
        // off to centre the unit: a 480 px wide screen at density 1.5 gives size 120 and a left
        // margin of 384 - 60 = 324.
        assertEquals((int) (metrics.widthPixels * 80 * 0.01) - size / 2, params.leftMargin);
        assertEquals((int) (metrics.heightPixels * 20 * 0.01) - size / 2, params.topMargin);

        unity.removeCurrentFloatUnit();
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(0, layout.getChildCount());

        // A unit without frames has no engagement window to show.
        layout.showEngagementWindow("float-2");
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
