/*
 * Answers permission checks for the SDK through one lazily made instance: has() asks the agent's
 * application context about a single permission, and hasLocationPerms() builds on it.
 */
package com.greedygame.android.managers;

import android.Manifest;
import android.content.pm.PackageManager;

import com.greedygame.android.agent.GreedyGameAgent;

/**
 * Tells which permissions the app has been granted.
 */
public class PermissionManager {

    private static PermissionManager mInstance;

    private PermissionManager() {
    }

    public static synchronized PermissionManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionManager();
        }
        return mInstance;
    }

    public boolean has(String permission) {
        // checkCallingOrSelfPermission counts a grant held by the app itself or by the process
        // calling into it, and it needs the agent's context to be set already.
        return GreedyGameAgent.getAppContext().checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true when coarse or fine location is granted
     */
    public boolean hasLocationPerms() {
        return has(Manifest.permission.ACCESS_COARSE_LOCATION) || has(Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
