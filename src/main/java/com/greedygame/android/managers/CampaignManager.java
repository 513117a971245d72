package com.greedygame.android.managers;

import android.Manifest;
import android.content.Context;

import com.greedygame.android.adhead.ConfigurationHelper;
import com.greedygame.android.adhead.FrameConfigurationManager;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.agent.IAgentListener;
import com.greedygame.android.engagement_window.model.Asset;
import com.greedygame.android.helper.ThemesObject;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.network.AdDownloader;
import com.greedygame.android.sql.DungeonMaster;
import com.greedygame.android.utilities.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the campaign (theme) that the server sends and the one that is active. A campaign's key
 * is its theme id and the random id joined with "-", the key its float units are stored under.
 */
public class CampaignManager {

    private static CampaignManager mInstance;

    private String mRandomId;
    private String mIncomingTheme;
    private String mActiveTheme;
    private boolean isOfflineThemeActive = false;
    private final Logger mLogger;

    private CampaignManager() {
        mLogger = Logger.getLogger();
    }

    public static synchronized CampaignManager getInstance() {
        if (mInstance == null) {
            mInstance = new CampaignManager();
        }
        return mInstance;
    }

    public void setRandomId(String randomId) {
        mRandomId = randomId;
    }

    public String getRandomId() {
        return mRandomId;
    }

    /**
     * Takes the campaign the server sent: removes the expired campaigns and stores this one with
     * its folder, once.
     */
    public void incomingThemeFromServer(String themeId, long expiry, int priority, boolean offline) {
        // Theme "t1" with random id "r9" gives "t1-r9". setRandomId must come first, or the key
        // ends in "null".
        mIncomingTheme = themeId + "-" + mRandomId;
        mLogger.i("[5.0.0] Incoming theme " + mIncomingTheme);

        DungeonMaster dungeonMaster = DungeonMaster.getInstance();
        // Expired campaigns go before this one is stored.
        dungeonMaster.deleteExpiredThemes(System.currentTimeMillis());

        String path = getThemePath(mIncomingTheme);
        // When the folder cannot be made, nothing is stored, but the campaign still stays the
        // incoming one.
        if (path != null && !dungeonMaster.isThemeCached(themeId, mRandomId, path)) {
            ThemesObject themesObject = new ThemesObject();
            themesObject.setThemeID(themeId);
            themesObject.setRandomID(mRandomId);
            themesObject.setExpiryAt(expiry);
            themesObject.setPriority(priority);
            themesObject.setOffline(offline);
            themesObject.setPath(path);
            dungeonMaster.addTheme(themesObject);
        }
    }

    public String getIncomingTheme() {
        return mIncomingTheme;
    }

    public String getActiveTheme() {
        return mActiveTheme;
    }

    public boolean getOfflineThemeActive() {
        return isOfflineThemeActive;
    }

    /**
     * @return the folder of the active campaign, or null when none is active
     */
    public String getActiveThemePath() {
        return mActiveTheme == null ? null : getThemePath(mActiveTheme);
    }

    /**
     * @param name file name of a unit
     * @return the file in the folder of the incoming campaign, or of the active one when none is
     * incoming; null when there is neither
     */
    public String getUnitLocalPath(String name) {
        // Incoming comes first, because the units being downloaded belong to that campaign.
        String theme = mIncomingTheme != null ? mIncomingTheme : mActiveTheme;
        String folder = theme == null ? null : getThemePath(theme);
        return folder == null ? null : folder + File.separator + name;
    }

    /**
     * Downloads the units of the incoming campaign that the game lists; once all are there, it is
     * the active campaign and the game's listener hears onAvailable.
     */
    public void setCampaignAssets(List<Asset> assets) {
        final IAgentListener listener = GreedyGameAgent.getInstance().getAgentListener();
        // With no units, the incoming campaign stays incoming and the active one is kept.
        if (assets == null || assets.isEmpty()) {
            mLogger.i("[5.0.1] Campaign has no units");
            listener.onUnavailable();
            return;
        }

        // The same list is downloaded and later registered in onSuccess.
        final List<String> floatUnits = getGameUnits("greedygame_float_units");
        AdDownloader adDownloader = new AdDownloader(assets, floatUnits, getGameUnits("greedygame_native_units"),
                new AdDownloader.DownloadListenerInterface() {
                    @Override
                    public void onProgress(int progress) {
                        listener.onProgress(progress);
                    }

                    @Override
                    public void onSuccess() {
                        // The incoming key is cleared, so getUnitLocalPath then falls back to this
                        // campaign's folder.
                        mActiveTheme = mIncomingTheme;
                        mIncomingTheme = null;
                        isOfflineThemeActive = false;
                        mLogger.i("[5.0.2] Active theme " + mActiveTheme);
                        // Frames are registered before onAvailable, so the game finds them ready
                        // when it hears it.
                        registerFloatFrames(floatUnits);
                        listener.onAvailable();
                    }

                    @Override
                    public void onError() {
                        mLogger.e("[5.0.3] Campaign units not downloaded");
                        listener.onUnavailable();
                    }
                });
        try {
            adDownloader.submit();
        } catch (UnsupportedEncodingException e) {
            // Ends the same way as onError.
            mLogger.e("[5.0.3] Campaign units not downloaded", e);
            listener.onUnavailable();
        }
    }

    /**
     * Makes the campaign stored for offline use the active one, when there is one; the game's
     * listener then hears onAvailable.
     *
     * @return false when no offline campaign is stored
     */
    public boolean activateOfflineTheme() {
        DungeonMaster dungeonMaster = DungeonMaster.getInstance();
        String offlineTheme = dungeonMaster.isOfflineCampaignAvailable() ? dungeonMaster.getOfflineTheme() : null;
        if (offlineTheme == null) {
            return false;
        }
        // The incoming campaign is left as it is.
        mActiveTheme = offlineTheme;
        isOfflineThemeActive = true;
        mLogger.i("[5.0.4] Offline theme active " + mActiveTheme);
        registerFloatFrames(getGameUnits("greedygame_float_units"));
        GreedyGameAgent.getInstance().getAgentListener().onAvailable();
        return true;
    }

    /**
     * Registers the frames of each of the active campaign's float units.
     */
    private void registerFloatFrames(List<String> floatUnits) {
        for (String unitId : floatUnits) {
            // Units with no stored JSON are skipped.
            JSONObject floatJson = DungeonMaster.getInstance().getFloatJson(unitId);
            if (floatJson != null) {
                registerFrames(unitId, floatJson);
            }
        }
    }

    /**
     * Registers the frames that a float unit's JSON holds.
     */
    public static void registerFrames(String unitId, JSONObject floatJson) {
        // A unit without "frames" gets an empty list rather than null.
        JSONArray frames = floatJson.optJSONArray("frames");
        FrameConfigurationManager.setFrameConfigurationList(unitId,
                ConfigurationHelper.getFrameConfigurationList(frames == null ? new JSONArray() : frames));
    }

    /**
     * @return the campaign's folder, made when missing; on external storage when the app may write
     * there
     */
    private String getThemePath(String theme) {
        // Theme "t1-r9" gives the folder "campaigns/t1-r9".
        return FileUtils.createDirectory(GreedyGameAgent.getAppContext(), "campaigns" + File.separator + theme,
                PermissionManager.getInstance().has(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * @return the unit ids of the game's string array of that name, empty when it has none
     */
    private List<String> getGameUnits(String name) {
        Context context = GreedyGameAgent.getAppContext();
        // getIdentifier returns 0 when the game has no array of that name.
        int id = context.getResources().getIdentifier(name, "array", context.getPackageName());
        List<String> units = new ArrayList<String>();
        if (id != 0) {
            units.addAll(Arrays.asList(context.getResources().getStringArray(id)));
        }
        // A fresh list on every call, so callers may change it.
        return units;
    }
}
