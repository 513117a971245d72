/*
 * An init response whose campaign_id is empty must end in GG_onUnavailable for Game and never
 * GG_onAvailable. It must leave no campaign path and no incoming theme in CampaignManager.
 */
package com.greedygame.android.platforms.unity;

import static com.greedygame.android.Host.unityGot;
import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertNull;

import com.greedygame.android.GameTestBase;
import com.greedygame.android.managers.CampaignManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GreedyGameNoCampaignTest extends GameTestBase {

    @Test
    public void campaignWithoutIdEndsInUnavailable() throws Exception {
        // Only the id is blanked and the rest of the served campaign stays, so the failure comes
        // from the id alone.
        server.campaign().put("campaign_id", "");
        GreedyGame unity = new GreedyGame();
        unity.init("Game", false);
        waitFor("GG_onUnavailable", () -> unityGot("Game", "GG_onUnavailable") != null);

        assertNull(unityGot("Game", "GG_onAvailable"));
        assertNull(unity.getCampaignPath());
        // The rest of the response is not used: no campaign comes in, so no unit downloads.
        assertNull(CampaignManager.getInstance().getIncomingTheme());
    }
}
