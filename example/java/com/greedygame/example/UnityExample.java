/*
 * Drives the Unity wrapper's instance API end to end inside Robolectric against a local AdServer.
 * After init the test polls until the game object "GreedyGameObject" gets GG_onAvailable or
 * GG_onUnavailable, then prints the path getters. It fetches a float unit and reads its on-screen
 * size and margins, and opens the engagement window by building its activity from the started
 * intent. It calls the page's JavaScript action by reflection, prints what the game object
 * received, and finally removes the float unit; each step uses what the previous one left on the
 * activity.
 */
package com.greedygame.example;

import static com.greedygame.android.Host.floatUnitLayout;
import static com.greedygame.android.Host.unityGot;
import static com.greedygame.android.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.greedygame.android.R;
import com.greedygame.android.adhead.FloatUnitLayout;
import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.constants.RequestConstants;
import com.greedygame.android.engagement_window.model.FrameConfiguration;
import com.greedygame.android.engagement_window.web.EngageWebView;
import com.greedygame.android.engagement_window.web.WebFrame;
import com.greedygame.android.platforms.unity.GreedyGame;
import com.greedygame.stubs.AdServer;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does what a Unity game does with the SDK, against the stand-in ad server, and prints what the
 * game object received and what each call returned. Run with: mvn test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer();
        // Must run before init, so the campaign request reaches this server.
        RequestConstants.setApiBase(server.getBase());

        // Unity's player activity; the game's settings are in its resources (stubs/host/res).
        Activity activity = Robolectric.setupActivity(Activity.class);
        // UnityPlayer.currentActivity is Unity's static handle on the player activity; it is
        // filled in here, before the wrapper exists, because no Unity player runs in the test.
        UnityPlayer.currentActivity = activity;

        GreedyGame greedyGame = new GreedyGame();
        greedyGame.setDebugLog(false);
        greedyGame.setDebugCampaign(false);
        // The object name given here is the one unityGot is queried with below, so the two must
        // match.
        greedyGame.init("GreedyGameObject", false);
        waitFor("the campaign", () -> unityGot("GreedyGameObject", "GG_onAvailable") != null
                || unityGot("GreedyGameObject", "GG_onUnavailable") != null);

        System.out.println("getCampaignPath() = " + greedyGame.getCampaignPath());
        System.out.println("campaignPath() = " + greedyGame.campaignPath());
        System.out.println("getNativeUnitPathById(\"native-1\") = " + greedyGame.getNativeUnitPathById("native-1"));
        System.out.println("getFloatUnitPathById(\"float-1\") = " + greedyGame.getFloatUnitPathById("float-1"));

        greedyGame.fetchFloatUnit("float-1");
        FloatUnitLayout floatUnit = floatUnitLayout(activity);
        // The float unit's position is carried in its margins, so its params are read as
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) floatUnit.getLayoutParams();
        System.out.println("fetchFloatUnit(\"float-1\"): shown " + (floatUnit.getVisibility() == View.VISIBLE)
                + ", " + params.width + "x" + params.height + " px at " + params.leftMargin + "," + params.topMargin);

        greedyGame.showEngagementWindow("float-1");
        // setup() takes the activity through create, start and resume, so its fragment is attached
        // before the lookup below.
        GGAdHeadActivity window = Robolectric.buildActivity(GGAdHeadActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Fragment frame = window.getFragmentManager().findFragmentById(R.id.container);
        // The frame's FrameConfiguration is read back from the fragment's "frames" argument.
        System.out.println("showEngagementWindow(\"float-1\"): frame \""
                + ((FrameConfiguration) frame.getArguments().getSerializable("frames")).getId()
                + "\" in a " + frame.getClass().getSimpleName());

        // The page calls actionPerformed on its JavaScript interface, as a tap on its button does.
        Object page = shadowOf(((WebFrame) frame.getView()).getEngageWebView())
                .getJavascriptInterface(EngageWebView.JS_INTERFACE_NAME);
        // The interface object's class isn't named here, so its method is found and called by
        // reflection; setAccessible lets the call through even if that class isn't public.
        Method actionPerformed = page.getClass().getMethod("actionPerformed", String.class);
        actionPerformed.setAccessible(true);
        actionPerformed.invoke(page, "reward");
        System.out.println("the page's actionPerformed(\"reward\"): the game object got GG_onActionPerformed(\""
                + unityGot("GreedyGameObject", "GG_onActionPerformed") + "\")");

        greedyGame.removeCurrentFloatUnit();
        // The same FloatUnitLayout is read again, so this shows whether the removal hid it.
        System.out.println("removeCurrentFloatUnit(): shown " + (floatUnit.getVisibility() == View.VISIBLE));
        server.stop();
    }
}
