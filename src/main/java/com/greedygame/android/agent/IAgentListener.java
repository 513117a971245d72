package com.greedygame.android.agent;

import java.util.ArrayList;

/**
 * Hears the state of the campaign that the agent fetches for the game.
 */
public interface IAgentListener {

    /**
     * A campaign is downloaded and active.
     */
    void onAvailable();

    /**
     * No campaign is available for this session.
     */
    void onUnavailable();

    /**
     * @param progress download progress of the campaign's units, 0 to 100
     */
    void onProgress(int progress);

    /**
     * @param permissions the permissions the SDK checks that the app has not been granted
     */
    void onPermissionsUnavailable(ArrayList<String> permissions);
}
