/*
 * Bridges Cocos2d-x native game code and the GreedyGame agent through static state and native
 * callbacks. The expected order is setup with the activity and GL view, then optionally
 * setDebugLog and setDebugCampaign, then init, which installs and starts the agent on the UI
 * thread; the debug flags are read only there. Agent events arrive through GreedyListener, which
 * tracks whether a campaign is active and forwards each event to a native method through
 * runOnGLThread. Every query and float-unit call checks that init finished and a campaign is
 * active, and returns null or does nothing otherwise. Every catch block hands its exception to
 * LogE, which ends the session.
 */
package com.greedygame.android.platforms.cocos2dx;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.greedygame.android.adhead.FloatUnitLayout;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.agent.IActionListener;
import com.greedygame.android.agent.IAgentListener;

import java.util.ArrayList;

/**
 * This class is the Java Wrapper for the GreedyGame Android SDK for Cocos2dx. The main focus
 * is to bridge the native game code and the GreedyGame agent.
 */

public class GreedyGame {

    /**
     * The Cocos2d-x render view; when it is set, native callbacks are queued onto its GL thread.
     */
    private static GLSurfaceView sGLSurfaceView = null;
    private static String TAG = "GreedyGame";
    /**
     * True only after the UI-thread part of init has run, and cleared again by LogE.
     */
    private static boolean isInitialized = false;
    private static boolean isDebugLog = false;
    /**
     * Set by setup; init and every UI-thread post dereference it, so setup must come first.
     */
    private static Activity mContext = null;
    private static GreedyGameAgent ggAgent = null;
    private static FloatUnitLayout floatUnitLayout = null;
    private static boolean isDebugCampaign = false;
    /**
     * Set true by GreedyListener.onAvailable and false by onUnavailable; LogE leaves it unchanged.
     */
    private static boolean isCampaignActive = false;


    /*
     * This methods are used internally for logging purposes
     */

    private static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
        // Any wrapper failure drops the initialized flag, so the gated calls below do nothing
        // until init runs again, and native code is told the campaign is unavailable.
        isInitialized = false;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                GreedyGame.onUnavailable();
            }
        });
    }

    private static void LogD(String msg) {
        Log.d(TAG, msg);
    }


    /*
     * This static method is used for executing the events on the on GL Thread so that
     * there is a thread safe access for accessing the callbacks.
     */

    private static void runOnGLThread(final Runnable r) {
        if (GreedyGame.sGLSurfaceView != null) {
            GreedyGame.sGLSurfaceView.queueEvent(r);
        } else {
            LogD("runOnGLThread sGLSurfaceView is null");
            // Without a GL view the runnable runs inline on the calling thread, so native
            // callbacks then arrive off the GL thread.
            r.run();
        }
    }


    /*
     * This static method keeps the activity context and the surface view
     * for the other methods and adds the float unit layout to the activity.
     */
    public static void setup(Activity activity, GLSurfaceView value){
        try {
            LogD(TAG+"[13.0.0] CocosWrapper GreedyGame has started");
            mContext = activity;
            sGLSurfaceView = value;
            // Also show the floatUnit on the Activity Context
            floatUnitLayout = new FloatUnitLayout(mContext);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    mContext.addContentView(floatUnitLayout,params);
                }
            });
        }
        catch (Exception e){
            LogE(TAG+"[13.0.1] CocosWrapper exception aborting this session", e);
        }
    }


    /*
     * This method expects the activity context to be set already by setup. It installs
     * the GreedyGame agent with its listeners and initialises it on the UI thread.
     */
    public static void init(){
        try {
            // If this is called before setup, mContext is null and the resulting exception is
            // handed to LogE.
            if(isInitialized){
                LogD(TAG+"[13.0.2] CocosWrapper init : GreedyGame has been already initialized");
            }
            else {

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A second init posted before this one ran finds it done.
                        if (isInitialized) {
                            return;
                        }
                        // install receives the activity and a new listener, so agent events from
                        // here on flow through GreedyListener.
                        ggAgent = GreedyGameAgent.install(mContext, new GreedyListener());
                        ggAgent.gameEngine = "cocos2dx";
                        ggAgent.setActionListener(new ActionListener());
                        ggAgent.setDebugLog(isDebugLog);
                        ggAgent.setDebugCampaign(mContext,isDebugCampaign);
                        ggAgent.onActivityResumed(mContext);
                        ggAgent.init();

                        // The flag is set only after ggAgent.init returns; if any step throws, the
                        // exception escapes the runnable on the UI thread instead of reaching the
                        // catch below, which only covers posting it.
                        isInitialized = true;
                        LogD(TAG + "[13.0.3] CocosWrapper init completed");

                    }
                });
            }
        }
        catch (Exception e){
            LogE(TAG+"[13.0.3] CocosWrapper exception init aborting this session", e);
        }
    }

    /*
     *  Returns the campaign file root path to the caller.
     */
    public static String getCampaignPath(){
        String campaignPath = null;
        try{
            // Returns null while uninitialized or without an active campaign, and also when the
            // agent call throws.
            if(isInitialized && isCampaignActive) {
                campaignPath = ggAgent.getCampaignPath();
            }
            else{
                LogD(TAG+"[13.0.4] CocosWrapper getCampaignPath GreedyGame has been disabled manually");
            }

        }
        catch (Exception e){
            LogE(TAG+"[13.0.4] CocosWrapper exception at getCampaignPath aborting this session",e);
        }
        return campaignPath;
    }

    /*
     * Asks the float unit layout to fetch the float unit with the given id on the UI thread.
     */
    public static void fetchFloatUnit(final String unitId){
        try{
            if(isInitialized && isCampaignActive) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs later on the UI thread, so the gate above is checked when the task
                        // is posted, not when the fetch happens.
                        floatUnitLayout.fetchFloatUnit(unitId);
                    }
                });
            }
            else{
                LogD(TAG+"[13.0.5] CocosWrapper fetchFloatUnit GreedyGame has not been initialized ID: "+unitId);
            }
        }
        catch (Exception e){
            LogE(TAG+"[13.0.5] CocosWrapper fetchFloatUnit exception aborting this session",e);
        }
    }

    /*
     * Asks the float unit layout to show the engagement window for the given unit on the UI thread.
     */

    public static void showEngagementWindow(final String unitId){
        // There is no try block here, so an exception from posting propagates to the caller.
        if(isInitialized && isCampaignActive) {
            LogD(TAG + "[13.0.6] CocosWrapper showEngagementWindow called from wrapper ");
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatUnitLayout.showEngagementWindow(unitId);
                }
            });
        }
        else{
            LogD(TAG+"[13.0.6] CocosWrapper showEngagementWindow GreedyGame not initialized");
        }
    }

    /**
     * This and the two lookups below return the agent's path, or null when the wrapper is not
     * initialized or no campaign is active; none of them catches exceptions.
     */
    public static String getNativeUnitPathById(String unitId){
        String nativeUnitPathById = null;
        if(isInitialized && isCampaignActive){
            LogD(TAG+"[13.0.7] CocosWrapper getActiveUnitPathById");
            nativeUnitPathById = ggAgent.getNativeUnitPathById(unitId);
        }
        else{
            LogD(TAG+"[13.0.6] CocosWrapper getNativeUnitPathById GreedyGame not initialized");
        }
        return nativeUnitPathById;
    }

    public static String getNativeUnitPathByName(String unitName){
        String nativeUnitPathByName = null;
        if(isInitialized && isCampaignActive){
            LogD(TAG+"[13.0.8] CocosWrapper getActiveUnitByName");
            nativeUnitPathByName = ggAgent.getNativeUnitPathByName(unitName);
        }
        else{
            LogD(TAG+"[13.0.6] CocosWrapper getNativeUnitPathByName GreedyGame not initialized");
        }
        return nativeUnitPathByName;
    }

    public static String getFloatUnitPathById(String unitId ){
        String floatUnitPathById = null;
        if(isInitialized && isCampaignActive ){
            LogD(TAG+"[13.0.8] CocosWrapper getActiveUnitById");
            floatUnitPathById = ggAgent.getFloatUnitPathById(unitId);
        }
        else{
            LogD(TAG+"[13.0.6] CocosWrapper getFloatUnitPathByID GreedyGame not initialized");
        }
        return floatUnitPathById;
    }


    /*
     * This method removes the current float unit from the float unit layout.
     */
    public static void removeAllFloatUnits(){
        try{
            if(isInitialized && isCampaignActive){
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The layout call removes its current float unit; removeFloatUnit below
                        // posts the same call.
                        floatUnitLayout.removeCurrentFloatUnit();
                    }
                });
            }
            else{
                LogD(TAG+"[13.0.9] CocosWrapper removeAllFloatUnits GreedyGame has not been initialized");
            }
        } catch (Exception e){
            LogE(TAG+"[13.0.9] CocosWrapper exception aborting this session",e);
        }
    }

    public static void removeFloatUnit(final String floatUnit){
        try{
            if(isInitialized && isCampaignActive){
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        floatUnitLayout.removeCurrentFloatUnit();
                    }
                });
            }
            else{
                LogD(TAG+"[13.0.13] CocosWrapper removeFloatUnit GreedyGame has been disabled manually");
            }
        }
        catch(Exception e){
            LogE(TAG+"[13.0.13] CocosWrapper removeFloatUnit exception aborting this session", e);
        }
    }


    /*
     * This method is used to setup the Debug Log in the agent.
     */
    public static void setDebugLog(boolean isVerbose){
        // Stored only; it takes effect when init installs the agent, so a call after init changes
        // nothing.
        isDebugLog = isVerbose;
        LogD(TAG+"[13.0.10] CocosWrapper GreedyGame debug logs turned "+isVerbose+" from cocos wrapper");
    }

    public static void setDebugCampaign(boolean debugCampaign){
            try {
                // As with setDebugLog, the value reaches the agent only through init.
                isDebugCampaign = debugCampaign;
                LogD(TAG + "[13.0.11] CocosWrapper GreedyGame debug campaign turned " + debugCampaign + " from cocos wrapper");
            }
            catch (Exception e){
                LogE(TAG+"[13.0.11] CocosWrapper exception setDebugCampaign aborting this session",e);
            }
    }

    public static void forcedExit(){
        // Gated on isInitialized alone, so the agent is told to exit even when no campaign is
        // active.
        if(!isInitialized){
            LogD(TAG+"[13.0.11] CocosWrapper forcedExit GreedyGame has not been initialized");
        }
        else {
            try {
                ggAgent.forcedExit(mContext);
                LogD(TAG+"[13.0.12] CocosWrapper forcedExit inside wrapper called.");
            }
            catch(Exception e){
                LogE(TAG+"[13.0.12] Aborting this session error in forcedExit", e);
            }
        }
    }


    /**
     * Implemented in the game's native library; the Java side calls each of these through
     * runOnGLThread, except onActionPerformed, which ActionListener calls directly.
     */
    public static native void onAvailable();
    public static native void onUnavailable();
    public static native void onProgress(int progress);
    public static native void onActionPerformed(String unitId, String action);
    public static native void onPermissionsUnavailable(String permissions);


    /**
     * Receives agent lifecycle events and relays each one to native code through runOnGLThread.
     */
    private static class GreedyListener implements IAgentListener {

        @Override
        public void onAvailable() {
            // The flag is set at once on the calling thread, as onUnavailable clears it, so a
            // native call made inside onAvailable sees the campaign as active.
            isCampaignActive = true;
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GreedyGame.onAvailable();
                }
            });
        }

        @Override
        public void onUnavailable() {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GreedyGame.onUnavailable();
                }
            });
            // Cleared after the native notification is handed to runOnGLThread; with a GL view the
            // native onUnavailable may run after this line, and without one it runs before.
            isCampaignActive = false;
        }

        @Override
        public void onProgress(final int progress) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GreedyGame.onProgress(progress);
                }
            });
        }

        @Override
        public void onPermissionsUnavailable(final ArrayList<String> permissions) {
            GreedyGame.LogD(permissions.toString());
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String permissionsString = "";
                    // Each name is followed by a comma, so the list a, b becomes "a,b," and an
                    // empty list sends an empty string.
                    for (String permission : permissions) {
                        permissionsString += permission+",";
                    }
                    GreedyGame.onPermissionsUnavailable(permissionsString);
                }
            });

        }
    }

    private static class ActionListener implements IActionListener {

        @Override
        public boolean onActionPerformed(String unitId, String action) {
            // Called on whatever thread the agent uses, not through runOnGLThread; false is
            // returned to the agent for every action.
            GreedyGame.onActionPerformed(unitId, action);
            return false;
        }
    }
}
