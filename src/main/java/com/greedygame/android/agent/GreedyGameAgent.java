package com.greedygame.android.agent;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.greedygame.android.beacons.BeaconManager;
import com.greedygame.android.constants.SDKConstants;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;
import com.greedygame.android.managers.PermissionManager;
import com.greedygame.android.network.requests.InitRequest;
import com.greedygame.android.sql.DungeonMaster;
import com.greedygame.android.utilities.DisplayUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The one agent of the SDK in the game: it asks the server for a campaign, tells the game's
 * listener what became of it, and answers the game's questions about the campaign's units.
 * It hears the activities of the application, to run the session beacons while the game shows.
 */
public class GreedyGameAgent implements Application.ActivityLifecycleCallbacks {

    /**
     * The permissions the SDK checks; the game hears of those it lacks at init.
     */
    private static final String[] CHECKED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Both are assigned only in refInstall, under the class lock.
     */
    private static GreedyGameAgent mInstance;
    private static Context mAppContext;
    /**
     * Any install sets this, including one from a broadcast. Calling init does not.
     */
    public static boolean isInitialised = false;

    /**
     * Name of the engine of the game, sent as a header.
     */
    public String gameEngine;
    /**
     * Asks the server for its debug campaign, through a header.
     */
    public boolean isDebugCampaign = false;

    private IAgentListener mAgentListener;
    private String mActivityName;
    private final Logger mLogger;

    private GreedyGameAgent() {
        mLogger = Logger.getLogger();
        if (mAppContext instanceof Application) {
            ((Application) mAppContext).registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Installs the agent for the game's activity.
     *
     * @param activity the game's activity, whose screen the units are laid out on
     * @param listener hears the state of the campaign
     * @return the one agent
     */
    public static synchronized GreedyGameAgent install(Activity activity, IAgentListener listener) {
        // Every install shares the one agent. A later install replaces the listener and the
        // activity name.
        GreedyGameAgent agent = refInstall(activity.getApplicationContext());
        agent.mAgentListener = listener;
        agent.mActivityName = activity.getClass().getName();

        // The activity's metrics overwrite those that refInstall took from the application.
        setDisplay(activity.getResources().getDisplayMetrics());
        agent.mLogger.i("[1.0.0] Agent installed for " + agent.mActivityName);
        return agent;
    }

    /**
     * Installs the agent with the application context alone, when a broadcast arrives before the
     * game has installed it.
     *
     * @return the one agent
     */
    public static synchronized GreedyGameAgent refInstall(Context context) {
        if (mInstance == null) {
            // This must come before the constructor, which reads mAppContext to register the
            // lifecycle callbacks.
            mAppContext = context.getApplicationContext();
            mInstance = new GreedyGameAgent();
            // The first request keeps the screen it sees, so it is set before any is made.
            setDisplay(mAppContext.getResources().getDisplayMetrics());
        }
        // This is set on every call, even when the agent already existed.
        isInitialised = true;
        return mInstance;
    }

    private static void setDisplay(DisplayMetrics metrics) {
        DisplayUtils.screenWidth = metrics.widthPixels;
        DisplayUtils.screenHeight = metrics.heightPixels;
        DisplayUtils.screenDensity = metrics.density;
    }

    /**
     * @return the application context, or null before the agent is installed
     */
    public static Context getAppContext() {
        return mAppContext;
    }

    public static GreedyGameAgent getInstance() {
        return mInstance;
    }

    /**
     * Tells the listener of any permission it lacks, then asks the server for a campaign.
     */
    public void init() {
        ArrayList<String> unavailable = new ArrayList<String>();
        for (String permission : CHECKED_PERMISSIONS) {
            if (!PermissionManager.getInstance().has(permission)) {
                unavailable.add(permission);
            }
        }
        if (!unavailable.isEmpty()) {
            // Init needs install to have set the listener first; refInstall alone leaves it null.
            // This is called before the request is made.
            mAgentListener.onPermissionsUnavailable(unavailable);
        }

        mLogger.i("[1.0.1] Agent init");
        new InitRequest(new InitRequest.InitListener() {
            @Override
            public void onSuccess() {
                // Success only logs here, and onAvailable is not called from this method.
                mLogger.i("[1.0.2] Init response handed to the campaign manager");
            }

            @Override
            public void onError() {
                // A campaign stored for offline use stands in when the server gives none.
                if (!CampaignManager.getInstance().activateOfflineTheme()) {
                    // onUnavailable is called only when no offline campaign could be activated
                    // either.
                    mAgentListener.onUnavailable();
                }
            }
        }).submit();
    }

    public IAgentListener getAgentListener() {
        return mAgentListener;
    }

    /**
     * @param listener hears every action of the engagement pages that a unit's own listener
     *                 does not handle
     */
    public void setActionListener(IActionListener listener) {
        ActionPerformedListenerManager.addAgentActionPerformedListener(listener);
    }

    public String getVersion() {
        return SDKConstants.getInstance().getSDKNumber();
    }

    public void setDebugLog(boolean value) {
        Logger.getLogger().setDebugLog(value);
    }

    public void setDebugCampaign(Activity activity, boolean value) {
        mLogger.i("[1.0.3] Debug campaign " + value + " for " + activity.getClass().getName());
        // The activity is used only for the log.
        isDebugCampaign = value;
    }

    public String getActivityName() {
        return mActivityName;
    }

    /**
     * @return the game's profile id, the string greedygame_profile_id of its resources
     */
    public String getGameProfileId() {
        // This looks in the app's package, not the SDK's. getIdentifier returns 0 when the string
        // is absent, which yields null.
        int id = mAppContext.getResources().getIdentifier("greedygame_profile_id", "string",
                mAppContext.getPackageName());
        return id == 0 ? null : mAppContext.getString(id);
    }

    /**
     * @return the folder of the active campaign
     */
    public String getCampaignPath() {
        return CampaignManager.getInstance().getActiveThemePath();
    }

    public String getNativeUnitPathById(String unitId) {
        // By id and by name both look up a file named by the argument, so the same string gives
        // the same path.
        return getUnitPath(unitId);
    }

    public String getNativeUnitPathByName(String unitName) {
        return getUnitPath(unitName);
    }

    /**
     * @return the file of the float unit's creative, or null when the active campaign has none
     */
    public String getFloatUnitPathById(String unitId) {
        JSONObject json = DungeonMaster.getInstance().getFloatJson(unitId);
        // A missing key, a null JSON and an empty path all come out as null.
        String path = json == null ? null : json.optString("localpath", null);
        return path == null || path.length() == 0 ? null : path;
    }

    /**
     * @return the file of that name in the active campaign's folder, or null when absent
     */
    private String getUnitPath(String fileName) {
        String campaignPath = getCampaignPath();
        // This returns before touching the file system when there is no campaign or no name.
        if (campaignPath == null || fileName == null) {
            return null;
        }
        File unit = new File(campaignPath, fileName);
        return unit.exists() ? unit.getAbsolutePath() : null;
    }

    /**
     * Does what pausing the game does, for a game that ends its process itself.
     */
    public void forcedExit(Activity activity) {
        // This only pauses the session beacons, which resuming an activity starts again.
        onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed activity replaces the name given at install.
        mActivityName = activity.getClass().getName();
        BeaconManager.getInstance().startSessionBeacons();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BeaconManager.getInstance().pauseSessionBeacons();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
