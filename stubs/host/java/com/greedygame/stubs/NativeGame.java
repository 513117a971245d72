/*
 * Stand-in for the native code of a Cocos2d-x game, which is not rebuilt here: a Robolectric
 * shadow of the native callbacks of com.greedygame.android.platforms.cocos2dx.GreedyGame. It
 * records each call the SDK makes to the game, as "name(argument, ...)", and prints it. A run names
 * that package in @Config(instrumentedPackages = ...) and this class in @Config(shadows = ...).
 */
package com.greedygame.stubs;

import com.greedygame.android.platforms.cocos2dx.GreedyGame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(GreedyGame.class)
public class NativeGame {

    /**
     * Each callback the game got, in order.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        calls.add(call);
        System.out.println("native " + call);
    }

    @Implementation
    protected static void onAvailable() {
        record("onAvailable()");
    }

    @Implementation
    protected static void onUnavailable() {
        record("onUnavailable()");
    }

    @Implementation
    protected static void onProgress(int progress) {
        record("onProgress(" + progress + ")");
    }

    @Implementation
    protected static void onActionPerformed(String unitId, String action) {
        record("onActionPerformed(" + unitId + ", " + action + ")");
    }

    @Implementation
    protected static void onPermissionsUnavailable(String permissions) {
        record("onPermissionsUnavailable(" + permissions + ")");
    }
}
