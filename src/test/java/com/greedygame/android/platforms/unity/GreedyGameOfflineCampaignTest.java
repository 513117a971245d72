/*
 * A first init against a working server stores a campaign. A second wrapper, started for the
 * object Later after the server begins failing, must still reach GG_onAvailable. It must also find
 * the float and native units from the stored campaign.
 */
package com.greedygame.android.platforms.unity;

import static com.greedygame.android.Host.unityGot;
import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertNotNull;

import com.greedygame.android.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GreedyGameOfflineCampaignTest extends GameTestBase {

    @Test
    public void storedOfflineCampaignStandsInWhenTheServerFails() {
        initUnity();

        // Failing is switched on only after the first init has run.
        server.setFailing(true);
        GreedyGame later = new GreedyGame();
        later.init("Later", false);
        waitFor("GG_onAvailable of the later game", () -> unityGot("Later", "GG_onAvailable") != null);

        assertNotNull(later.getFloatUnitPathById("float-1"));
        assertNotNull(later.getNativeUnitPathById("native-1"));
    }
}
