/*
 * Bridges a Unity game to the GreedyGame agent, reporting agent events back to a named Unity game
 * object via UnitySendMessage. init must run first: it takes Unity's current activity, installs
 * the agent with both listeners, attaches a FloatUnitLayout to the activity's content view on the
 * UI thread, applies debug settings and starts the agent. The agent's callbacks toggle
 * isCampaignActive, and every content getter and float-unit call checks it together with
 * isInitCalled. When either flag is false, getters return null and UI calls do nothing.
 * setDebugLog and setDebugCampaign only store static flags that init reads, so they matter when
 * called before init.
 */
package com.greedygame.android.platforms.unity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.greedygame.android.adhead.FloatUnitLayout;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.agent.IActionListener;
import com.greedygame.android.agent.IAgentListener;
import com.greedygame.android.logger.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class GreedyGame {

    // Log tag used by LogE and LogD
    protected static String TAG = "GreedyGame";
    private Activity gameActivity = null;

    // Greedy Game Agent Object;
    private static GreedyGameAgent ggAgent = null;
    /**
     * Read by LogD at each call, but copied into the agent only once, inside init.
     */
    private static boolean isDebugLog = false;

    /**
     * Logs to the Android error log and prints the stack trace whatever isDebugLog holds.
     */
    protected static void LogE(String msg, Exception e)
    {
        android.util.Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (isDebugLog)
            android.util.Log.d(TAG, msg);
    }

    /**
     * Read only inside init, and only a true value is passed on to the agent.
     */
    private static boolean isDebugCampaign = false;

    private FloatUnitLayout ggFloat = null;

    private String gameObjectName;

    /**
     * Set only after every init step has succeeded; if any step throws, it stays false and a later
     * init call runs all the steps again.
     */
    private boolean isInitCalled = false;
    /**
     * Volatile so that a game call reads the latest value written by the agent's listener
     * callbacks, whichever thread runs them.
     */
    private volatile boolean isCampaignActive = false;
    public void init(String gameObject, boolean isEdit)
    {
        if(!isInitCalled) {
            try {
                // Unity's static current activity, so init needs Unity to have an activity by
                // then; it also hosts the float layout and the UI-thread posts.
                gameActivity = UnityPlayer.currentActivity;
                gameObjectName = gameObject;
                ggAgent = GreedyGameAgent.install(gameActivity, new GreedyListener());

                ggFloat = new FloatUnitLayout(gameActivity);
                ggAgent.gameEngine = "unity";

                ggAgent.setActionListener(new ActionListener());
                // Attaching the view is posted to the UI thread, so it may happen after init has
                // returned.
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        gameActivity.addContentView(ggFloat, params);
                    }
                });


                Logger.getLogger().i("[17.0.0] Agent version = " + ggAgent.getVersion());

                ggAgent.setDebugLog(isDebugLog);
                // Edit mode forces a debug campaign and debug logging on the agent, overriding the
                // setDebugLog value applied just above.
                if (isEdit) {
                    ggAgent.isDebugCampaign = true;
                    ggAgent.setDebugLog(true);
                }

                if (isDebugCampaign)
                    ggAgent.setDebugCampaign(gameActivity, isDebugCampaign);

                // The agent is told the activity is resumed before its own init runs.
                ggAgent.onActivityResumed(gameActivity);
                ggAgent.init();
                isInitCalled = true;
            } catch (Exception e) {
                Logger.getLogger().e("[17.0.2] Unity wrapper exception in init", e);
            }
        } else {
            Logger.getLogger().i("[17.0.12] Init already called not calling again from unity wrapper");
        }
    }

    /**
     * Returns null in three cases: before a successful init, while no campaign is active, or when
     * the agent throws.
     */
    public String getCampaignPath() {
        if(isInitCalled && isCampaignActive) {
            try {
                return ggAgent.getCampaignPath();
            } catch (Exception e) {
                Logger.getLogger().e("[17.0.3] Unity wrapper exception at get campaign path", e);
                return null;
            }
        }
        return null;
    }

    private class GreedyListener implements IAgentListener {

        @Override
        public void onAvailable() {
            /**
             * Sent when a campaign is available
             */
            // Gates every call that reads campaign content; it turns false again on onUnavailable.
            // Set before the message, so a call the game makes on hearing it finds the campaign.
            isCampaignActive = true;
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onAvailable", "");
        }

        @Override
        public void onUnavailable() {
            /**
             * Sent when no campaign is available
             */
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onUnavailable", "");
            // Cleared after the message is sent, unlike onAvailable, which sets the flag before
            // sending.
            isCampaignActive = false;
        }

        @Override
        public void onProgress(int progress) {
            /**
             * Sent with progress in case of download
             */
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onProgress", Integer.toString(progress));
        }

        @Override
        public void onPermissionsUnavailable(ArrayList<String> permissions) {
            /**
             * Sent with the unavailable permissions, comma separated
             */
            String permissionsString = "";
            for(String permission: permissions) {
                permissionsString+=permission+",";
            }
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onPermissionsUnavailable", permissionsString);
        }
    }

    /**
     * Native Action Listener
     */
    private class ActionListener implements IActionListener{


        @Override
        public boolean onActionPerformed(String floatUnit, String action) {
            Logger.getLogger().i("onActionPerformed with floatUnit = " + floatUnit +", action = " + action);
            // Sends "floatUnit,action" as one string, for example "u1,open". The method returns
            // false in every case.
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onActionPerformed", floatUnit + "," + action);
            return false;
        }
    }


    public void fetchFloatUnit(final String unitId) {

        // Dropped without a log when init has not succeeded or no campaign is active. Otherwise
        // the fetch runs on the UI thread, because ggFloat is a view.
        if(isInitCalled && isCampaignActive)
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ggFloat.fetchFloatUnit(unitId);
                    } catch (Exception e) {
                        Logger.getLogger().e("[17.0.4] Unity wrapper exception at fetchFloatUnit ", e);
                    }
                }

            });
    }

    public void removeCurrentFloatUnit() {
        if(isInitCalled && isCampaignActive)
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ggFloat.removeCurrentFloatUnit();
                    } catch (Exception e) {
                        Logger.getLogger().e("[17.0.5] Unity wrapper exception at removeCurrentFloatUnit ", e);
                    }
                }
            });
    }

    public void showEngagementWindow(final String unitId) {
        if(isInitCalled && isCampaignActive)
            gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ggFloat.showEngagementWindow(unitId);
                } catch (Exception e) {
                    Logger.getLogger().e("[17.0.11] Unity wrapper exception at showEngagementWindow", e);
                }
            }
        });
    }

    /**
     * Works the same way as getCampaignPath, returning null on the same three cases.
     */
    public String campaignPath() {
        if(isInitCalled && isCampaignActive) {
            try {
                return ggAgent.getCampaignPath();
            } catch (Exception e) {
                Logger.getLogger().e("[17.0.6] Unity wrapper exception at campaignPath ", e);
            }
        }
        return null;
    }

    /**
     * Only stores the flag; once init has run, a new value does not reach the agent.
     */
    public void setDebugCampaign(boolean value) {
        try {
            isDebugCampaign = value;
        } catch (Exception e) {
            Logger.getLogger().e("[17.0.9] Unity wrapper exception at setDebugCampaign ", e);
        }
    }

    public void setDebugLog(boolean value) {
        try {
            isDebugLog = value;
        } catch (Exception e) {
            Logger.getLogger().e("[17.0.10] Unity wrapper exception at setDebugLog ", e);
        }
    }
    /**
     * Returns null before init, while no campaign is active, or when the agent throws.
     */
    public String getNativeUnitPathById(String unitId)
    {
        if(isInitCalled && isCampaignActive) {
            try {
                return ggAgent.getNativeUnitPathById(unitId);
            } catch (Exception e) {
                Logger.getLogger().e("[17.0.11] Unity wrapper exception at getNativeUnitPathById", e);
            }
        }
        return null;
    }

    public String getFloatUnitPathById(String unitId)
    {
        if(isInitCalled && isCampaignActive) {
            try {
                return ggAgent.getFloatUnitPathById(unitId);
            } catch (Exception e) {
                Logger.getLogger().e("[17.0.11] Unity wrapper exception at floatUnitPathById fetching float unit path", e);
            }
        }
        return null;
    }
}
