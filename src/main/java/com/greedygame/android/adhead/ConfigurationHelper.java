package com.greedygame.android.adhead;

import android.text.TextUtils;

import com.greedygame.android.constants.FrameConstants;
import com.greedygame.android.engagement_window.model.FrameConfiguration;
import com.greedygame.android.engagement_window.model.LaunchMode;
import com.greedygame.android.engagement_window.model.Next;
import com.greedygame.android.engagement_window.model.Properties;
import com.greedygame.android.engagement_window.model.Style;
import com.greedygame.android.engagement_window.model.Tracker;
import com.greedygame.android.engagement_window.model.Video;
import com.greedygame.android.engagement_window.model.VideoFrameConfiguration;
import com.greedygame.android.engagement_window.model.VideoProperties;
import com.greedygame.android.engagement_window.model.WebFrameConfiguration;
import com.greedygame.android.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationHelper {

    private static Logger mLogger = Logger.getLogger();

    /**
     * Get the list of all the Frame Configurations received for the Unit ID
     * @param array Json Array of frames
     * @return List of Frame Configurations
     */
    public static List<FrameConfiguration> getFrameConfigurationList(JSONArray array) {
        // Invalid or unknown frames are dropped, so the result may be shorter than the input or
        // empty.
        List<FrameConfiguration> frameConfigurationList = new ArrayList<>(array.length());
        mLogger.i("[0.6.0] getFrameConfigurationsList frame JsonArray size " + array.length());
        for(int i = 0; i < array.length(); i++) {
            FrameConfiguration frameConfiguration = getFrameConfiguration(array.optJSONObject(i));
            if(frameConfiguration != null) {
                frameConfigurationList.add(frameConfiguration);
            }
        }
        mLogger.i("[0.6.0] getFrameConfigurationsList valid frame size " + frameConfigurationList.size());
        return frameConfigurationList;
    }

    /**
     * Returns the parsed FrameConfiguration for individual JsonObject
     * of each single Frame Configuration
     * @param json Single Json Object of Frame Configuration
     * @return Single Frame Configuration object, or null if the frame is not valid
     */
    private static FrameConfiguration getFrameConfiguration(JSONObject json) {
        // Returns null when the frame has no type, id or url, or has a type other than video or
        // web.
        FrameConfiguration frameConfiguration = null;
        // mandatory properties from the server

        //Getting values which are mandatory
        String type = json.optString("type");
        String id = json.optString("id");
        String url = json.optString("url");

        //For mandatory values not present
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(id) || TextUtils.isEmpty(url)) { // there is no need to parse the frame if it does not contain these properties
            mLogger.e("[0.6.1] Mandatory values not received for the frame");
            return frameConfiguration;
        }

        //Setting corresponding frame configuration
        if(type.equals(FrameConstants.FrameType.VIDEO.toString())) { // video frame
            frameConfiguration = new VideoFrameConfiguration();
            // video trackers
            VideoFrameConfiguration videoFrameConfiguration = (VideoFrameConfiguration) frameConfiguration;
            JSONArray jsonArray = json.optJSONArray("trackers");
            List<Tracker> trackerList = getTrackerList(jsonArray);
            videoFrameConfiguration.setTrackers(trackerList);
            // Trackers and the onclick value are only read for video frames.
            videoFrameConfiguration.setOnClick(json.optString("onclick"));

        } else if(type.equals(FrameConstants.FrameType.WEB.toString())){ // web frame
            frameConfiguration = new WebFrameConfiguration();
        }
        // Unknown frame types are skipped
        if(frameConfiguration == null) {
            return null;
        }
        // The base fields are filled in only after the concrete subclass has been chosen, because
        // the properties parsing depends on the type.
        frameConfiguration = getFrameOnlyProperties(frameConfiguration, json);
        return frameConfiguration;
    }

    /**
     * Wrapper method to add all the properties of the frame on top of the base properties
     * @param frameConfiguration FrameConfiguration object to be updated
     * @param json Json Object of Frame Configurations
     * @return FrameConfiguration object Updated
     */
    private static FrameConfiguration getFrameOnlyProperties(FrameConfiguration frameConfiguration, JSONObject json) {
        //Base properties
        frameConfiguration.setId(json.optString("id"));
        // The type is parsed a second time here; a missing value falls back to WEB.
        String type = json.optString("type", FrameConstants.FrameType.WEB.toString());
        FrameConstants.FrameType frameType = FrameConstants.FrameType.valueFor(type);
        frameConfiguration.setType(frameType);
        frameConfiguration.setUrl(json.optString("url"));
        frameConfiguration.setAction(json.optString("action"));

        //Video Frames don't need clear history
        if(frameType != FrameConstants.FrameType.VIDEO) {
            //If the clear history is present then the value else true
            frameConfiguration.setClearHistory(json.optBoolean("clear_history", true));
        }

        //Getting properties
        JSONObject propertiesJson = json.optJSONObject("properties");
        Properties properties = getProperties(frameConfiguration, propertiesJson);
        frameConfiguration.setProperties(properties);

        //Getting Style
        JSONObject styleJson = json.optJSONObject("style");
        Style style = getStyle(styleJson);
        frameConfiguration.setStyle(style);

        //Getting Next
        Next next = new Next();
        JSONObject nextJson = json.optJSONObject("next");
        if(nextJson != null) {
            next.setId(nextJson.optString("id"));
            JSONObject launchModeJson = nextJson.optJSONObject("launch_mode");
            // Without a launch_mode object, the LaunchMode keeps its own defaults; with one, a
            // missing type falls back to COMPLETE.
            LaunchMode launchMode = new LaunchMode();
            {
                if(launchModeJson != null) {
                    //Getting launch mode corresponding to string received else COMPLETE
                    FrameConstants.LaunchType launchType = FrameConstants.LaunchType.valueFor(launchModeJson.optString("type",
                            FrameConstants.LaunchType.COMPLETE.toString()));
                    launchMode.setType(launchType);
                    launchMode.setAfter(launchModeJson.optInt("after"));
                }
            }
            next.setLaunchMode(launchMode);
        }
        frameConfiguration.setNext(next);
        return frameConfiguration;
    }

    /**
     * To parse the tracker JsonArray into list of Tracker objects
     * @param jsonArray Jsonarray from the server
     * @return List of tracker objects
     */
    private static List<Tracker> getTrackerList(JSONArray jsonArray) {
        // Never returns null; a missing array gives an empty list.
        List<Tracker> trackerList = new ArrayList<>();
        if(jsonArray == null) {
            mLogger.i("[0.6.2] Frame had no trackers");
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject trackerJson = jsonArray.optJSONObject(i);
                Tracker tracker = new Tracker();
                if (trackerJson != null) {
                    FrameConstants.TrackerType trackerType = FrameConstants.TrackerType.valueFor(trackerJson.optString("type"));
                    // Trackers with an unknown type, and entries that are not objects, are
                    // silently dropped.
                    if(trackerType!=null) {
                        tracker.setType(trackerType);
                        // A missing offset is stored as -1.
                        tracker.setOffset(trackerJson.optInt("offset", -1));
                        JSONArray urlArray = trackerJson.optJSONArray("urls");
                        List<String> urlList = new ArrayList<>();
                        if (urlArray != null) {
                            for (int j = 0; j < urlArray.length(); j++) {
                                urlList.add(urlArray.opt(j).toString());
                            }
                        }
                        tracker.setUrls(urlList);
                        trackerList.add(tracker);
                    }
                }
            }
            mLogger.i("[0.6.2] Number of trackers for the frame " + trackerList.size());
        }
        return trackerList;
    }

    /**
     * To parse the "style" part of the frames
     * @param json Json Object of the Style part of the frame
     * @return Style Object (always not null)
     */
    private static Style getStyle(JSONObject json) {
        // Never returns null; without a style object, the Style keeps its own field defaults
        // instead of the values below.
        Style style = new Style();
        if(json != null) {
            //Setting values
            // If the values are not present the defaults set are the recommended ones
            style.setHeight(json.optInt("height", FrameConstants.DEFAULT_HEIGHT));
            style.setWidth(json.optInt("width", FrameConstants.DEFAULT_WIDTH));
            style.setMarginBottom(json.optInt("margin_bottom", FrameConstants.DEFAULT_MARGIN));
            style.setMarginTop(json.optInt("margin_top", FrameConstants.DEFAULT_MARGIN));
            style.setMarginRight(json.optInt("margin_right", FrameConstants.DEFAULT_MARGIN));
            style.setMarginLeft(json.optInt("margin_left", FrameConstants.DEFAULT_MARGIN));
            style.setOpacity((float) json.optDouble("opacity", 0.51));
            style.setOutsideClose(json.optBoolean("outside_close", false));
            style.setCrossButton(json.optBoolean("cross_button", true));

            style.setOrientation(FrameConstants.Orientation.valueFor(
                    json.optString("orientation", FrameConstants.Orientation.AUTO.toString())));
        }
        return style;
    }

    /**
     * To ParseFrame Configurations
     * @param json JsonObject consisting of properties of a single frame
     * @return Properties object
     */
    private static Properties getProperties(FrameConfiguration frameConfiguration, JSONObject json) {
        //If the frame is video then return VideoProperties
        if(frameConfiguration.getType() == FrameConstants.FrameType.VIDEO) {
            VideoProperties videoProperties = new VideoProperties();
            if (json == null) {
                // A video frame without properties still gets VideoProperties, but with no Video
                // set.
                return videoProperties;
            }
            JSONObject videoJson = json.optJSONObject("video");
            Video video = new Video();
            if(videoJson != null) {
                video.setAutoFinish(videoJson.optBoolean("auto_finish", true));
                video.setReplay(videoJson.optBoolean("replay", false));
                video.setReset(videoJson.optBoolean("reset", false));
                video.setSkip(videoJson.optBoolean("skip", false));
                String progress = videoJson.optString("progress");
                if(!TextUtils.isEmpty(progress)) {
                    // A progress value such as "30%" is stored as 30 and marked as a percentage; a
                    // plain "30" is stored as an absolute value. A non-numeric value throws
                    // NumberFormatException.
                    if(progress.contains("%")) {
                        video.setProgress(Integer.parseInt(progress.substring(0, progress.indexOf("%"))));
                        video.setProgressPercentage(true);
                    } else {
                        video.setProgress(Integer.parseInt(progress));
                        video.setProgressPercentage(false);
                    }
                }
                video.setDuration(videoJson.optBoolean("duration", true));
                video.setProgressBar(videoJson.optBoolean("progress_bar", true));
                video.setTitle(videoJson.optString("title"));
            }

            videoProperties.setVideo(video);
            return videoProperties;
        } else {
            //Default properties which is parent of all
            Properties properties = new Properties();
            // Non-video frames get base Properties and their JSON properties are not read.
            return properties;
        }
    }

    /**
     * To get the next FrameConfiguration if available for a given currentId
     * @param unitId ID of the advertisement unit
     * @param nextId ID of NextFrameConfiguration;
     * @return NextFrameConfiguration if available
     */
    public static FrameConfiguration getNextConfiguration(String unitId, String nextId) {
        // Looks up the stored frames for the unit and returns the first one whose id equals
        // nextId, or null.
        List<FrameConfiguration> frameConfigurations = FrameConfigurationManager.getFrameConfigurationList(unitId);
        if(frameConfigurations != null) {
            for (int i = 0; i < frameConfigurations.size(); i++) {
                FrameConfiguration frameConfiguration = frameConfigurations.get(i);
                if (nextId.equals(frameConfiguration.getId())) {
                    mLogger.i("[0.6.3] " + unitId + " has nextConfiguration");
                    return frameConfiguration;
                }
            }
        }
        mLogger.i("[0.6.3] No nextConfiguration for " + unitId);
        return null;
    }


    /**
     * Get the FrameConfiguration that was the first in the sequence
     * @param frameConfigurations List of FrameConfigurations
     * @param entryId ID of the entry FrameConfiguration
     * @return FrameConfiguration The Entry Configuration
     */
    static FrameConfiguration getEntryConfiguration(List<FrameConfiguration> frameConfigurations, String entryId) {
        // Falls back to the first frame when no id matches, so the list must not be empty.
        for(int i = 0; i < frameConfigurations.size(); i++) {
            if(frameConfigurations.get(i).getId().equals(entryId)) {
                mLogger.i("[0.6.4] Returning Entry frame with frame id " + entryId);
                return frameConfigurations.get(i);
            }
        }
        mLogger.i("[0.6.4] Entry frame not available in the list, returning 0th element");
        return frameConfigurations.get(0);
    }

}
