/*
 * Keeps one process-wide map from unit ID to that unit's list of frame configurations, created on
 * the first set call. Setting a list for an ID replaces any earlier list. Getting returns a new
 * empty list while nothing has ever been set, and afterwards whatever the map holds.
 */
package com.greedygame.android.adhead;

import com.greedygame.android.engagement_window.model.FrameConfiguration;
import com.greedygame.android.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrameConfigurationManager{


    private static HashMap<String, List<FrameConfiguration>> mFrameConfigurationMap;


    /**
     * Method to set the list of FrameConfigurations against a unit ID.
     */

    public static void setFrameConfigurationList(String unitID, List<FrameConfiguration> frameConfigurationList) {
        if(mFrameConfigurationMap == null) {
            mFrameConfigurationMap = new HashMap<String, List<FrameConfiguration>>();
        }
        Logger.getLogger().i("[0.7.0]setFrameConfigurationsList for unitID " + unitID);
        mFrameConfigurationMap.put(unitID, frameConfigurationList);
    }


    /**
     * @return List of Frame Configurations set for the unit ID.
     */

    static List<FrameConfiguration> getFrameConfigurationList(String unitID){

        List<FrameConfiguration> frameConfigurationList;

        // Once the map exists, an ID that was never set gives null from the HashMap lookup, not an
        // empty list.
        if(mFrameConfigurationMap == null) {
            frameConfigurationList = new ArrayList<FrameConfiguration>();
        } else {
            Logger.getLogger().i("[0.7.1]getFrameConfigurationsList for unitID " + unitID);
            frameConfigurationList = mFrameConfigurationMap.get(unitID);
        }

        return frameConfigurationList;
    }

}
