package com.greedygame.android.constants;

import android.content.Context;
import android.content.pm.PackageManager;

import com.greedygame.android.R;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.logger.Logger;

import java.util.HashMap;

/**
 * Singleton that holds the SDK's version and build, and the app's package and version, under the
 * keys "sdkv", "sdkn", "bundle" and "appv".
 */
public class SDKConstants {

    private static SDKConstants mInstance;
    private final HashMap<String, String> sdkMap = new HashMap<String, String>();

    private SDKConstants() {
        // The agent must be installed before the first call; until then the context is null and
        // this throws.
        Context context = GreedyGameAgent.getAppContext();
        sdkMap.put("sdkv", context.getString(R.string.greedygame_sdk_verison));
        sdkMap.put("sdkn", context.getString(R.string.greedygame_jenkins_build));
        sdkMap.put("bundle", context.getPackageName());
        try {
            // On failure "appv" stays absent, so getValue("appv") returns null.
            sdkMap.put("appv", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getLogger().e("[3.1.0] App version not found", e);
        }
    }

    /**
     * Built once: the values are read at the first call and never refreshed.
     */
    public synchronized static SDKConstants getInstance() {
        if (mInstance == null) {
            mInstance = new SDKConstants();
        }
        return mInstance;
    }

    public String getValue(String key) {
        return sdkMap.get(key);
    }

    /**
     * @return the SDK's version
     */
    public String getSDKNumber() {
        return sdkMap.get("sdkv");
    }

    /**
     * @return the package name of the app that embeds the SDK
     */
    public String getPackageName() {
        return sdkMap.get("bundle");
    }
}
