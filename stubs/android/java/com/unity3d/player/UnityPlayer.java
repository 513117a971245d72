/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, which is not rebuilt here.
 * It holds the game's current activity, as Unity's player does, and keeps each message that the
 * SDK sends to a game object in a list that the host's side reads, printing it as it arrives.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Each message as {game object, method, message}, in the order sent.
     */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Records only; Unity would call the game object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(\"" + message + "\")");
    }
}
