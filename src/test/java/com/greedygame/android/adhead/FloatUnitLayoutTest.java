package com.greedygame.android.adhead;

import static com.greedygame.android.Host.floatUnitLayout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.greedygame.android.GameTestBase;
import com.greedygame.android.platforms.unity.GreedyGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatUnitLayoutTest extends GameTestBase {

    @Test
    public void fetchedFloatIsLaidOutFromItsJsonAndRemovingItHidesIt() {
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
        assertEquals((int) (metrics.widthPixels * 80 * 0.01) - size / 2, params.leftMargin);
        assertEquals((int) (metrics.heightPixels * 20 * 0.01) - size / 2, params.topMargin);

        unity.removeCurrentFloatUnit();
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(0, layout.getChildCount());
    }
}
