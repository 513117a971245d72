/*
 * Takes a video frame through a fetch, a media error before playback, and display in
 * GGAdHeadActivity. It then feeds progress callbacks to the player and checks that the frame's
 * launch mode moves the window to the next frame, thanks, at the midpoint. The quartile trackers
 * must fire once each with the unit id in the query, and complete must not be sent.
 */
package com.greedygame.android.engagement_window.video;

import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.greedygame.android.GameTestBase;
import com.greedygame.android.R;
import com.greedygame.android.adhead.ConfigurationHelper;
import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.engagement_window.model.FrameConfiguration;
import com.greedygame.android.engagement_window.model.VideoFrameConfiguration;
import com.greedygame.android.engagement_window.web.WebViewFragment;
import com.greedygame.android.platforms.unity.GreedyGame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoFrameTest extends GameTestBase {

    @Test
    public void trackersAreSentOnceAndTheLaunchModeOpensTheNextFrame() throws Exception {
        GreedyGame unity = initUnity();
        VideoFrameConfiguration video = (VideoFrameConfiguration) ConfigurationHelper.getNextConfiguration("float-1", "video");
        // The fetched float caches its video frame, whose video is made ready ahead; a media error
        // before it ever played is heard without a crash.
        unity.fetchFloatUnit("float-1");
        // Fetching float-1 is what makes the player ready, so this lookup comes after
        // fetchFloatUnit.
        EngagementVideoView player = VideoWindowManager.getInstance().getVideoFrameInstance(video, "float-1");
        // The MediaPlayer argument is null, and MEDIA_ERROR_UNKNOWN comes with an extra code of 0.
        shadowOf(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        Intent intent = new Intent(game, GGAdHeadActivity.class).putExtra("frames", video).putExtra("unitId", "float-1");
        GGAdHeadActivity window = Robolectric.buildActivity(GGAdHeadActivity.class, intent).setup().get();
        assertTrue(window.getFragmentManager().findFragmentById(R.id.container) instanceof VideoFragment);
        waitFor("the start tracker", () -> server.hits("/track/start").size() == 1);

        // The video view reports its progress to the frame, as its timer does while it plays.
        Field callbacks = EngagementVideoView.class.getDeclaredField("mVideoPlayerCallbacks");
        callbacks.setAccessible(true);
        // The percentages rise in order: 30 passes the first quartile and 50 reaches the midpoint,
        // so each of those trackers is expected once. 40 crosses no new mark and must not send
        // anything again.
        for (int percent : new int[]{30, 40, 50}) {
            for (PlayerCallback callback : new ArrayList<>((List<PlayerCallback>) callbacks.get(player))) {
                callback.playPercent(percent);
            }
        }
        // Runs the frame change that the midpoint queues on the main looper, before the container
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The launch mode is the midpoint: the next frame, "thanks", is shown.
        Fragment shown = window.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof WebViewFragment);
        assertEquals("thanks", ((FrameConfiguration) shown.getArguments().getSerializable("frames")).getId());
        waitFor("the midpoint tracker", () -> server.hits("/track/midpoint").size() == 1);
        assertEquals(1, server.hits("/track/firstQuartile").size());
        // Progress stops at 50, so complete is never reached.
        assertTrue(server.hits("/track/complete").isEmpty());
        // The unit id goes in the tracker's query string, not only in a body.
        assertTrue(server.hits("/track/firstQuartile").get(0).query.contains("unit_id=float-1"));
    }
}
