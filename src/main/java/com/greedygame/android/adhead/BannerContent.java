package com.greedygame.android.adhead;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.FrameConstants;
import com.greedygame.android.engagement_window.model.FloatResponse;
import com.greedygame.android.engagement_window.model.FrameConfiguration;
import com.greedygame.android.engagement_window.model.VideoFrameConfiguration;
import com.greedygame.android.engagement_window.video.VideoWindowManager;
import com.greedygame.android.engagement_window.web.WebWindowManager;
import com.greedygame.android.helper.RedirectionUrlHelper;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.utilities.DisplayUtils;
import com.greedygame.android.utilities.FileUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds the on-screen size, position and frame configurations of one engagement unit, built from
 * its JSON content.
 */
public final class BannerContent {

    /**
     * Integer value referring to the height of the banner
     */
    private int height;

    /**
     * Integer value referring to the width of the banner
     */
    private int width;

    /**
     * Integer value referring to the x position of the banner
     * on the screen
     */
    private int unitX;

    /**
     * Integer value referring to the y position of the banner
     * on the screen
     */
    private int unitY;

    /**
     * String specifying the path where the files associated
     * with the ad unit have been saved
     */
    private String localPath;

    /**
     * Boolean indicating whether the entry web frame is opened externally
     */
    private boolean isExternal;

    /**
     * String representing the unit id
     */
    private String mUnitId;

    /**
     * Logger object to handle logs
     */
    private Logger mLogger;

    private FrameConfiguration mEntryFrameConfiguration;

    private List<FrameConfiguration> mFrameConfigurations;

    /**
     * Constructor for BannerContent class to create instance on JSONObject
     * @param unitId id of the engagement unit
     * @param json unit content of engagement unit
     */
    public BannerContent(String unitId, JSONObject json) {

        // [0.1.0] Initialization and logger logged for banner content
        mUnitId = unitId;
        mLogger = Logger.getLogger();
        mLogger.d("[0.1.0] Banner Content overloaded constructor call ");

        // [0.1.1] Parsing the rest of the content and storing in local class parameters
        localPath = json.optString("localpath", "");

        // The display conversions below need the application context, which must already be set on
        // the agent.
        Context context = GreedyGameAgent.getAppContext();

        // [0.1.2] Using FloatResponse to get the size and position of the unit and computing the final unit coordinates
        FloatResponse floatResponse = parseFloatResponse(json);
        // If either dimension is missing or zero, a 100 dp square is used instead of the server
        // size.
        if(floatResponse.getWidth() == 0 || floatResponse.getHeight() == 0) {
            width = Math.round(DisplayUtils.pxFromDp(context, 100));
            height = Math.round(DisplayUtils.pxFromDp(context, 100));
        } else {
            width = Math.round(DisplayUtils.pxFromDp(context, floatResponse.getWidth()));
            height = Math.round(DisplayUtils.pxFromDp(context, floatResponse.getHeight()));
        }
        mLogger.d("[0.1.2] BannerContent initialized with height: " + height + ", width: " + width + " after computation");
        double x = floatResponse.getX();
        double y = floatResponse.getY();

        mLogger.d("[0.1.3] Banner Context has retrieved a value of x: " + x + ", y : " + y + " from the json supplied");

        // x and y are percentages of the screen; for example x = 50 on a 1080 px wide screen gives
        // 540 px.
        unitX = (int)(DisplayUtils.screenWidth * x * 0.01);
        unitY = (int)(DisplayUtils.screenHeight * y * 0.01);

        // The limits keep the whole banner on screen, treating the computed point as its centre.
        int maxX = DisplayUtils.screenWidth - (width / 2);
        int minX = width / 2;
        int maxY = DisplayUtils.screenHeight - (height / 2);
        int minY = height / 2;

        unitX = unitX <= maxX ? unitX : maxX;
        unitX = unitX >= minX ? unitX : minX;
        unitY = unitY <= maxY ? unitY : maxY;
        unitY = unitY >= minY ? unitY : minY;

        // Converts the clamped centre into the top-left corner; for example a centre of 540 with
        // width 200 gives 440.
        unitX = unitX - (width / 2);
        unitY = unitY - (height / 2);

        mLogger.d("[0.1.4] Banner content unitX: " + unitX + ", unitY: " + unitY);

        // [0.1.6] Get the frame configurations from the map and log them
        mFrameConfigurations = FrameConfigurationManager.getFrameConfigurationList(mUnitId);
        // Size is read without a null check, so the manager is expected to return a list, possibly
        // empty.
        mLogger.i("[0.1.9] List of configurations for unit id " + mFrameConfigurations.size());

        // With no frames, the entry frame stays null and isExternal stays false.
        if(mFrameConfigurations.size() > 0) {
            // If there are valid frame configurations received from the server, get the entry frame and save it locally
            mEntryFrameConfiguration = ConfigurationHelper.getEntryConfiguration(mFrameConfigurations, json.optString("entry_frame"));
            if(mEntryFrameConfiguration.getType() == FrameConstants.FrameType.WEB) {
                isExternal = RedirectionUrlHelper.isExternal(mEntryFrameConfiguration.getUrl());
                // set content as external if the URL of the first frame asks for it or is not a web link
            }
        }else{
            // No valid frames were received
            mLogger.i("[0.1.8] No valid Frame Configurations from the server");
        }

        mLogger.d("[0.1.8] Banner content external status : " + isExternal);

    }

    /**
     * Set the position of the banner in the screen
     * @param x Integer representing x coordinate
     * @param y Integer representing y coordinate
     */
    void setPosition(int x, int y){
        // The given point is treated as the banner centre, matching the constructor's conversion
        // to the top-left corner.
        unitX = x - (width / 2);
        unitY = y - (height / 2);
    }

    /**
     * Return whether the entry web frame is opened externally
     * @return boolean true if external, false otherwise
     */
    boolean isExternal(){
        return isExternal;
    }

    /**
     * Return the X coordinate of unit floating in the screen
     * @return Integer value of the x coordinate
     */
    public int getX(){
        return unitX;
    }
    int getY(){
        return unitY;
    }

    /**
     * Get width of the banner
     * @return Integer value of the width of the current unit
     */
    public int getWidth(){
        return width;
    }

    /**
     * Get height of the banner
     * @return Integer value of the height of the current unit
     */
    public int getHeight(){
        return height;
    }

    /**
     * Get identification id of the ad unit
     * @return String representation of Unit id
     */
    public String getUnitId(){
        return mUnitId;
    }

    /**
     * Get the local path of the ad unit
     * @return String representation of the local path
     */
    String getLocalPath(){
        return localPath;
    }

    /**
     * Get the entry frame configuration, the first view for the viewer
     * @return FrameConfiguration first view of the viewer
     */
    FrameConfiguration getEntryFrameConfiguration() {
        return mEntryFrameConfiguration;
    }

    /**
     * Loading all the frames into the map for internal frame navigation without any latency
     */
    void cacheAllFrames() {
        // Creates every video and internal web frame ahead of time so moving between frames needs
        // no load.
        if(mFrameConfigurations != null) {
            mLogger.i("[0.1.7] Caching all the frames for " + mUnitId);
            for (FrameConfiguration frameConfiguration : mFrameConfigurations) {
                if (frameConfiguration.getType() == FrameConstants.FrameType.VIDEO) {
                    VideoWindowManager.getInstance().getVideoFrameInstance((VideoFrameConfiguration) frameConfiguration, mUnitId);
                } else if (frameConfiguration.getType() == FrameConstants.FrameType.WEB) {
                    // External frames use the same rule as the entry frame and are not preloaded
                    // as a webview.
                    if (RedirectionUrlHelper.isExternal(frameConfiguration.getUrl()))
                        continue;
                    WebWindowManager.getInstance().getEngagementWebview(frameConfiguration, mUnitId);
                }
            }
        }
    }

    /**
     * To return the Mime type of the unit
     * @param url URL path of the media file
     * @return String with media type
     */
    static String getMimeType(final String url) {
        String extension = FileUtils.getExtension(url);
        Logger.getLogger().i("[0.1.6] Mime type extension : " + extension);
        // The extension is lowercased because the MIME lookup matches lowercase extensions; the
        // result is null for unknown extensions.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * Method to parse the Float Response
     * @param json JSON object to be parsed
     * @return FloatResponse Object
     */
    private FloatResponse parseFloatResponse(JSONObject json){
        // Missing fields become 0 for width and height and NaN for x and y, because optInt and
        // optDouble fall back to those defaults.
        FloatResponse floatResponse = new FloatResponse();
        floatResponse.setWidth(json.optInt("width"));
        floatResponse.setHeight(json.optInt("height"));
        floatResponse.setX(json.optDouble("x"));
        floatResponse.setY(json.optDouble("y"));
        return floatResponse;
    }
}
