/*
 * Fills request headers with device, SDK and campaign values, and checks connectivity.
 * setDefaultHeaders pulls most values through getParams, which searches DeviceConstants, then
 * SDKConstants, then two special keys. It also reads optional values from the GreedyGameAgent and
 * CampaignManager singletons at call time.
 */
package com.greedygame.android.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.constants.DeviceConstants;
import com.greedygame.android.constants.SDKConstants;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.network.RequestHeaders;

/**
 * This class renders the needed data for requests.
 */
public class NetworkUtilities {

    /**
     * Sets the default headers on the request
     */
    public static void setDefaultHeaders(RequestHeaders requestHeaders) {


        // A null RequestHeaders is ignored and nothing is set.
        if(requestHeaders != null ) {

            // AdvId
            requestHeaders.set("advid", NetworkUtilities.getParams("advid"));

            // AI 5
            requestHeaders.set("ai5", NetworkUtilities.getParams("ai5"));

            // AI
            requestHeaders.set("ai",  NetworkUtilities.getParams("ai"));

            // Device ID
            requestHeaders.set("deviceid", NetworkUtilities.getParams("deviceid"));

            // UUID
            requestHeaders.set("uuid", NetworkUtilities.getParams("uuid"));

            // APPV
            requestHeaders.set("appv", NetworkUtilities.getParams("appv"));

            requestHeaders.set("sdkv", SDKConstants.getInstance().getSDKNumber());

            requestHeaders.set("sdkn", SDKConstants.getInstance().getValue("sdkn"));

            requestHeaders.set("http.useragent", System.getProperty("http.agent"));

            requestHeaders.set("Accept", "application/json; charset=utf-8");


            // Sends debug headers when debugging is ON
            if(GreedyGameAgent.getInstance().isDebugCampaign) {
                requestHeaders.set("debug", "1");
            }

            // Verifies if gameEngine String is present
            if(!StringUtils.isNullOrEmpty(GreedyGameAgent.getInstance().gameEngine)) {
                requestHeaders.set("game_engine", GreedyGameAgent.getInstance().gameEngine);
            }

            if(!StringUtils.isNullOrEmpty(CampaignManager.getInstance().getRandomId())) {
                requestHeaders.set("random", CampaignManager.getInstance().getRandomId());
            }

        }
    }

    /**
     * Returns the data for the Key from Device/SDK Data models.
     */
    public static String getParams(String key) {
        String value;

        // A null or empty key returns null without any lookup.
        if(!StringUtils.isNullOrEmpty(key)) {
            // Checking whether value is in DeviceConstants
            value = DeviceConstants.getInstance().getValue(key);
            if(!StringUtils.isNullOrEmpty(value)) {
                return value;
            }

            // Checking whether value is in SDKConstants
            value = SDKConstants.getInstance().getValue(key);
            if(!StringUtils.isNullOrEmpty(value)) {
                return value;
            }

            // theme_id and game_id are reached only when neither constants store has a non-empty
            // value, and their result is returned even if it is null or empty.
            if(key.equals("theme_id")) {
                return CampaignManager.getInstance().getActiveTheme();
            }

            if(key.equals("game_id")) {
                return GreedyGameAgent.getInstance().getGameProfileId();
            }
        }

        return null;
    }


    /**
     * Checks for the network connectivity.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Reports false when there is no active network or when it is not connected.
        return activeNetInfo != null && activeNetInfo.isConnected();
    }
}
