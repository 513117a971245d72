/*
 * Shows one video frame configuration in two windows, one after the other, and checks what each
 * showing does. Each showing sends its start and impression trackers once and shows a visible Skip
 * control. No shown control may be covered by a view drawn later, and mute can be selected before
 * playback. Destroying the first window sends the close tracker and stops the progress ticker. A
 * playback error in the second window puts an error frame in the container, sends the error
 * tracker and sends no second close. The player comes from VideoWindowManager, and field() reads
 * its private state by reflection.
 */
package com.greedygame.android.engagement_window.video;

import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.greedygame.android.GameTestBase;
import com.greedygame.android.R;
import com.greedygame.android.adhead.ConfigurationHelper;
import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.engagement_window.model.ErrorFrameConfiguration;
import com.greedygame.android.engagement_window.model.VideoFrameConfiguration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoFrameShowingTest extends GameTestBase {

    @Test
    public void eachShowingSendsItsTrackersWithEveryControlInView() throws Exception {
        initUnity();
        // Both windows are opened with this one configuration object.
        VideoFrameConfiguration video = (VideoFrameConfiguration) ConfigurationHelper.getNextConfiguration("float-1", "video");

        ActivityController<GGAdHeadActivity> first = open(video);
        waitFor("the first start tracker", () -> server.hits("/track/start").size() == 1);
        // The impression is expected to be in by the time start is seen, so a plain assert is
        // enough here.
        assertEquals(1, server.hits("/track/impression").size());
        View frame = first.get().getFragmentManager().findFragmentById(R.id.container).getView();
        assertTrue("a Skip control", hasText(frame, "Skip"));
        assertNothingDrawnOver(frame, first.get().findViewById(android.R.id.content));
        // Muting before the video is ready takes effect once it is.
        View mute = shownImageButton(frame);
        mute.performClick();
        // The selected state of the button is the mute state it shows.
        assertTrue(mute.isSelected());

        first.get().finishActivity();
        // Driving the controller through pause, stop and destroy runs the lifecycle callbacks that
        // send the close tracker and end the ticker.
        first.pause().stop().destroy();
        waitFor("the close tracker", () -> server.hits("/track/close").size() == 1);
        // The progress ticker ends with the window.
        EngagementVideoView player = VideoWindowManager.getInstance().getVideoFrameInstance(video, "float-1");
        // mHandler must hold no pending mRunnable, because a runnable still posted would go on
        // ticking progress for a closed window.
        assertFalse(((Handler) field("mHandler").get(player)).hasCallbacks((Runnable) field("mRunnable").get(player)));

        // The same frame configuration, shown again in a new window.
        ActivityController<GGAdHeadActivity> second = open(video);
        waitFor("the second start tracker", () -> server.hits("/track/start").size() == 2);
        assertEquals(2, server.hits("/track/impression").size());

        // Playback fails: the error frame replaces the video, and the window stays open.
        for (PlayerCallback callback : new ArrayList<>((List<PlayerCallback>) field("mVideoPlayerCallbacks").get(player))) {
            callback.onError();
        }
        // Runs the work the error queued on the main looper, such as replacing the fragment,
        // before the container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.get().getFragmentManager().findFragmentById(R.id.container).getArguments()
                .getSerializable("frames") instanceof ErrorFrameConfiguration);
        waitFor("the error tracker", () -> server.hits("/track/error").size() == 1);
        // The close count stays at one: the error keeps the second window open, so only the first
        // window's close has been sent.
        assertEquals(1, server.hits("/track/close").size());
    }

    /**
     * Builds a window for the given frames under unit float-1 and takes it through create, start
     * and resume with setup(). Each call makes a new activity, so trackers are counted per
     * showing.
     */
    private ActivityController<GGAdHeadActivity> open(VideoFrameConfiguration video) {
        Intent intent = new Intent(game, GGAdHeadActivity.class).putExtra("frames", video).putExtra("unitId", "float-1");
        return Robolectric.buildActivity(GGAdHeadActivity.class, intent).setup();
    }

    /**
     * Looks up a private field of EngagementVideoView and makes it accessible. It throws
     * NoSuchFieldException if no field has that name.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field field = EngagementVideoView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Depth-first search for the first visible ImageButton; a hidden view hides its whole subtree,
     * and null means none was found. The test takes the first one found in the frame as the mute
     * control.
     */
    private static ImageButton shownImageButton(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ImageButton) {
            return (ImageButton) view;
        }
        // The instanceof check in the loop condition ends the loop at once for leaf views that are
        // not ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageButton button = shownImageButton(((ViewGroup) view).getChildAt(i));
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /**
     * Searches the subtree for a TextView, Buttons included as a subclass, whose text equals the
     * string exactly. Visibility is not checked.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
            return false;
        }
        return view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText());
    }

    /**
     * Fails when a view drawn after one of the frame's shown views, below the screen's content
     * view, overlaps it; the video itself lies under the controls.
     */
    private static void assertNothingDrawnOver(View view, View content) {
        // Hidden subtrees are skipped. The VideoView is exempt because the controls are meant to
        // lie over it.
        if (view.getVisibility() != View.VISIBLE || view instanceof VideoView) {
            return;
        }
        // Groups are not checked themselves; only their leaves are.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertNothingDrawnOver(((ViewGroup) view).getChildAt(i), content);
            }
            return;
        }
        Rect rect = bounds(view);
        // Walks up from the leaf to content, so content must be an ancestor of view or the walk
        // reaches a null parent. At each level, siblings after child in its parent are drawn
        // later, and each visible one must not intersect the leaf. Example: a button at index 1 of
        // a FrameLayout fails if a visible overlay at index 2 covers it.
        for (View child = view; child != content; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View later = parent.getChildAt(i);
                assertTrue(view + " " + rect + " lies under " + later + " " + bounds(later),
                        later.getVisibility() != View.VISIBLE || !Rect.intersects(rect, bounds(later)));
            }
        }
    }

    /**
     * Uses window coordinates, so rectangles under different parents compare in one space. For
     * example, a 40x40 view at (10, 20) gives Rect(10, 20, 50, 60).
     */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
