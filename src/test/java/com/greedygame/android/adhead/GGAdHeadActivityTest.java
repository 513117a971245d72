/*
 * Starts GGAdHeadActivity directly with a hand-built web frame, then checks that the container
 * takes its size from the frame's style and that a WebViewFragment holding an EngageWebView fills
 * it. Unlike the game tests, it sets up the server, the API base and the agent itself.
 */
package com.greedygame.android.adhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.greedygame.android.R;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.FrameConstants;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.engagement_window.EngagementFrame;
import com.greedygame.android.engagement_window.model.Properties;
import com.greedygame.android.engagement_window.model.Style;
import com.greedygame.android.engagement_window.model.WebFrameConfiguration;
import com.greedygame.android.engagement_window.web.EngageWebView;
import com.greedygame.android.engagement_window.web.WebFrame;
import com.greedygame.android.engagement_window.web.WebViewFragment;
import com.greedygame.stubs.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GGAdHeadActivityTest {

    @Test
    public void webFrameIsShownInTheStyledContainer() throws Exception {
        AdServer server = new AdServer();
        RequestConstants.setApiBase(server.getBase());
        Activity game = Robolectric.setupActivity(Activity.class);
        // The agent is installed with the game activity before GGAdHeadActivity is built, so the
        // SDK's screen values come from that activity.
        GreedyGameAgent.install(game, null);

        WebFrameConfiguration frame = new WebFrameConfiguration();
        frame.setId("page");
        frame.setType(FrameConstants.FrameType.WEB);
        frame.setUrl(server.getBase() + "/files/page.html");
        frame.setProperties(new Properties());
        Style style = new Style();
        style.setWidth(50);
        style.setHeight(40);
        frame.setStyle(style);

        // The frame goes in as a serializable extra under "frames", with the unit id beside it,
        // which are the same extras a float tap sends.
        Intent intent = new Intent(game, GGAdHeadActivity.class).putExtra("frames", frame).putExtra("unitId", "float-1");
        GGAdHeadActivity activity = Robolectric.buildActivity(GGAdHeadActivity.class, intent).setup().get();

        EngagementFrame engagementFrame = (EngagementFrame) activity.findViewById(R.id.engagement_frame);
        FrameLayout container = engagementFrame.getContainer();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int margins = Math.round(10 * metrics.density);
        // Width is the style's percentage of the screen less 10 dp of margins, multiplied before
        // it is divided: 481 px at 50 gives 24050 / 100 = 240, and at density 1.5 the margins take
        // 15, leaving 225.
        assertEquals(metrics.widthPixels * 50 / 100 - margins, container.getLayoutParams().width);
        assertEquals(metrics.heightPixels * 40 / 100 - margins, container.getLayoutParams().height);

        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment instanceof WebViewFragment);
        // The fragment's root view is a WebFrame, and its first child is the web view.
        WebFrame webFrame = (WebFrame) fragment.getView();
        assertTrue(webFrame.getChildAt(0) instanceof EngageWebView);
        server.stop();
    }
}
