/*
 * Checks how ConfigurationHelper turns a JSON frame array into frame configurations: which frames
 * it keeps, what fills in a partial style, how video trackers, progress and next-frame launch
 * modes are read, and how the entry and next frames are picked. The parse helper gives it
 * single-quoted JSON text, which the org.json tokener accepts.
 */
package com.greedygame.android.adhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.greedygame.android.constants.FrameConstants;
import com.greedygame.android.engagement_window.model.FrameConfiguration;
import com.greedygame.android.engagement_window.model.Style;
import com.greedygame.android.engagement_window.model.Tracker;
import com.greedygame.android.engagement_window.model.Video;
import com.greedygame.android.engagement_window.model.VideoFrameConfiguration;
import com.greedygame.android.engagement_window.model.VideoProperties;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationHelperTest {

    private static List<FrameConfiguration> parse(String frames) throws JSONException {
        return ConfigurationHelper.getFrameConfigurationList(new JSONArray(frames));
    }

    @Test
    public void framesLackingTypeIdOrUrlOrOfAnUnknownTypeAreDropped() throws Exception {
        // Of the four frames, b has no url, the third has no id and d's type 'banner' is not one
        // the parser knows, so only a is left.
        List<FrameConfiguration> frames = parse("[{'id':'a','type':'web','url':'http://x/a'},"
                + "{'id':'b','type':'web'}, {'type':'web','url':'http://x/c'}, {'id':'d','type':'banner','url':'http://x/d'}]");

        assertEquals(1, frames.size());
        assertEquals("a", frames.get(0).getId());
        assertEquals(FrameConstants.FrameType.WEB, frames.get(0).getType());
    }

    @Test
    public void styleTakesTheRecommendedValuesForWhatItLeavesOut() throws Exception {
        List<FrameConfiguration> frames = parse("[{'id':'a','type':'web','url':'http://x/a','style':{'width':50,'orientation':'land'}},"
                + "{'id':'b','type':'web','url':'http://x/b','clear_history':false}]");

        Style style = frames.get(0).getStyle();
        // Only width and orientation come from frame a's style; height 100, left margin 5, opacity
        // 0.51, the cross button and no outside close are what the parser fills in.
        assertEquals(50, style.getWidth());
        assertEquals(100, style.getHeight());
        assertEquals(5, style.getMarginLeft());
        assertEquals(0.51f, style.getOpacity(), 0.001f);
        assertTrue(style.isCrossButton());
        assertFalse(style.isOutsideClose());
        assertEquals(FrameConstants.Orientation.LAND, style.getOrientation());
        assertTrue(frames.get(0).isClearHistory());
        // clear_history is true unless the frame sets it false, and frame b, which has no style
        // object at all, still gets one whose orientation is AUTO.
        assertFalse(frames.get(1).isClearHistory());
        assertEquals(FrameConstants.Orientation.AUTO, frames.get(1).getStyle().getOrientation());
    }

    @Test
    public void videoFrameKeepsTheTrackersOfKnownTypesAndReadsItsProgress() throws Exception {
        List<FrameConfiguration> frames = parse("[{'id':'v','type':'video','url':'http://x/v.mp4','onclick':'http://x/land',"
                + "'trackers':[{'type':'firstQuartile','urls':['http://x/q1']},{'type':'bogus','urls':['http://x/b']},"
                + "{'type':'progress','offset':5,'urls':['http://x/p']}],"
                + "'properties':{'video':{'progress':'30%','skip':true}},'next':{'id':'w','launch_mode':{'after':4}}},"
                + "{'id':'w','type':'video','url':'http://x/w.mp4','properties':{'video':{'progress':'12'}}}]");

        VideoFrameConfiguration video = (VideoFrameConfiguration) frames.get(0);
        assertEquals("http://x/land", video.getOnClick());
        List<Tracker> trackers = video.getTrackers();
        // Three trackers go in, but 'bogus' is dropped and the other two stay in input order; the
        // quartile tracker has no offset and reads -1, and the progress one keeps 5.
        assertEquals(2, trackers.size());
        assertEquals(FrameConstants.TrackerType.FIRST_QUARTILE, trackers.get(0).getType());
        assertEquals(-1, trackers.get(0).getOffset());
        assertEquals(5, trackers.get(1).getOffset());

        Video settings = ((VideoProperties) video.getProperties()).getVideo();
        // '30%' parses to 30 with the percentage flag set, while frame w's '12' gives 12 without
        // it; auto finish is on though the JSON never names it.
        assertEquals(30, settings.getProgress());
        assertTrue(settings.isProgressPercentage());
        assertTrue(settings.isSkip());
        assertTrue(settings.isAutoFinish());
        Video other = ((VideoProperties) frames.get(1).getProperties()).getVideo();
        assertEquals(12, other.getProgress());
        assertFalse(other.isProgressPercentage());

        // A launch mode without a type launches at completion.
        assertEquals(FrameConstants.LaunchType.COMPLETE, video.getNext().getLaunchMode().getType());
        assertEquals(4, video.getNext().getLaunchMode().getAfter());
    }

    @Test
    public void entryFrameFallsBackToTheFirstAndNextFrameIsFoundById() throws Exception {
        List<FrameConfiguration> frames = parse("[{'id':'a','type':'web','url':'http://x/a'},{'id':'b','type':'web','url':'http://x/b'}]");
        // An id in the list picks that frame, and an unknown id falls back to the first frame, a.
        assertEquals("b", ConfigurationHelper.getEntryConfiguration(frames, "b").getId());
        assertEquals("a", ConfigurationHelper.getEntryConfiguration(frames, "missing").getId());

        // Next frames are looked up by unit id and then by frame id, so a frame missing from the
        // registered list and a unit never registered both give null.
        FrameConfigurationManager.setFrameConfigurationList("unit", frames);
        assertEquals("b", ConfigurationHelper.getNextConfiguration("unit", "b").getId());
        assertNull(ConfigurationHelper.getNextConfiguration("unit", "c"));
        assertNull(ConfigurationHelper.getNextConfiguration("other-unit", "b"));
    }
}
