package com.greedygame.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;

import com.greedygame.android.adhead.FloatUnitLayout;
import com.greedygame.android.sql.DungeonMaster;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests and examples do as the game's host: wait for the SDK while its main looper runs,
 * and look at what it did.
 */
public class Host {

    /**
     * Runs the main looper until the condition holds, failing after 20 seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is checked only between polls, so a wait can run one step past 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            // Runs main-looper tasks due in the next 10 ms; the sleep then gives other threads
            // time, so work on both sides moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * @return the first column of the first row the query gives on the event log database, or
     * null when it gives none
     */
    public static String queryLog(String sql, String... args) {
        // try-with-resources closes the cursor even when reading throws.
        try (Cursor cursor = DungeonMaster.getInstance().getReadableDatabase().rawQuery(sql, args)) {
            // Only the first row and column are read; a null in that column also gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * @return the message of the last call of that method that Unity got for the game object, or
     * null when it got none
     */
    public static String unityGot(String gameObject, String method) {
        String message = null;
        // Reads under the list's own lock. The loop does not stop at a match, so the last match
        // wins.
        synchronized (UnityPlayer.messages) {
            for (String[] sent : UnityPlayer.messages) {
                if (sent[0].equals(gameObject) && sent[1].equals(method)) {
                    message = sent[2];
                }
            }
        }
        return message;
    }

    /**
     * @return the float unit layout that a wrapper added to the game's screen, or null
     */
    public static FloatUnitLayout floatUnitLayout(Activity game) {
        // Looks only at direct children of the content view; a layout nested deeper is not found.
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatUnitLayout) {
                return (FloatUnitLayout) content.getChildAt(i);
            }
        }
        return null;
    }
}
