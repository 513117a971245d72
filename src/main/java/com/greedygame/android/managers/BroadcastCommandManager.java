/*
 * processAction reads the "command" extra and dispatches on it; an unknown or missing command is
 * only logged. For a preview, the JSON is parsed first and then stored under the active campaign.
 * Its frames are then registered, and the banner content is cleared. Clearing the previews deletes
 * them and also clears the banner content.
 */
package com.greedygame.android.managers;

import android.content.Intent;

import com.greedygame.android.adhead.BannerContentManager;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.sql.DungeonMaster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries out the commands of the SDK's own broadcast, com.greedygame.broadcast, named by its
 * extra "command": "preview_float" stores the float unit "json" under "unit_id" in the active
 * campaign as a preview, "clear_preview" removes the previews.
 */
public class BroadcastCommandManager {

    private static BroadcastCommandManager mInstance;
    private final Logger mLogger;

    private BroadcastCommandManager() {
        mLogger = Logger.getLogger();
    }

    public static synchronized BroadcastCommandManager getInstance() {
        if (mInstance == null) {
            mInstance = new BroadcastCommandManager();
        }
        return mInstance;
    }

    public void processAction(Intent intent) {
        String command = intent.getStringExtra("command");
        mLogger.i("[1.2.0] Broadcast command " + command);
        // A missing command is null, which fails both equals checks and falls through to the
        // log-only branch.
        if ("preview_float".equals(command)) {
            String unitId = intent.getStringExtra("unit_id");
            String json = intent.getStringExtra("json");
            try {
                // Parsing comes before any storage, so a json that fails to parse stops here and
                // nothing is stored. The catch logs both JSONException and NullPointerException.
                JSONObject floatJson = new JSONObject(json);
                DungeonMaster.getInstance().insertPreviewFloatAd(CampaignManager.getInstance().getActiveTheme(), unitId, json);
                CampaignManager.registerFrames(unitId, floatJson);
                // The banner content is cleared after the previews change, in both commands.
                BannerContentManager.clear();
            } catch (JSONException | NullPointerException e) {
                mLogger.e("[1.2.1] Preview float without a valid json", e);
            }
        } else if ("clear_preview".equals(command)) {
            DungeonMaster.getInstance().deletePreviewFloats();
            BannerContentManager.clear();
        } else {
            mLogger.i("[1.2.2] Unknown broadcast command ignored");
        }
    }
}
