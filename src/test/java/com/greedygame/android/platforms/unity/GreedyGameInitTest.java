/*
 * Starts the Unity wrapper with a debug campaign and checks what the object Game is told and what
 * lands on disk. Game is told progress 100, the missing permissions and then onAvailable. The init
 * request carries the debug and engine headers. The native unit must be byte-equal to the served
 * file, and the float unit must be present under the campaign path. Only listed units are
 * downloaded, and a native asset with no url does not hold back availability.
 */
package com.greedygame.android.platforms.unity;

import static com.greedygame.android.Host.unityGot;
import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.greedygame.android.GameTestBase;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GreedyGameInitTest extends GameTestBase {

    @Test
    public void initEndsInAvailableWithTheGameUnitsDownloaded() throws Exception {
        // A native unit without a url is counted as done and does not hold the campaign back.
        server.campaign().getJSONArray("assets").put(new JSONObject().put("type", "native")
                .put("data", new JSONObject().put("id", "native-3")));
        GreedyGame unity = new GreedyGame();
        // Debug mode shows up as a debug header of 1 on /init.
        unity.setDebugCampaign(true);
        unity.init("Game", false);
        waitFor("GG_onAvailable", () -> unityGot("Game", "GG_onAvailable") != null);

        assertEquals("100", unityGot("Game", "GG_onProgress"));
        // Permissions arrive as a list with a comma after each name, so the name is matched with
        // its trailing comma.
        assertTrue(unityGot("Game", "GG_onPermissionsUnavailable").contains("android.permission.READ_PHONE_STATE,"));
        assertEquals("1", server.hits("/init").get(0).headers.getFirst("debug"));
        assertEquals("unity", server.hits("/init").get(0).headers.getFirst("game_engine"));

        String nativePath = unity.getNativeUnitPathById("native-1");
        try (InputStream served = getClass().getResourceAsStream("/adserver/native.png")) {
            // Compared byte for byte with the image the server serves.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(nativePath).toPath()));
        }
        assertEquals(new File(nativePath).getParent(), unity.getCampaignPath());
        // Both accessors must report the same directory.
        assertEquals(unity.getCampaignPath(), unity.campaignPath());
        String floatPath = unity.getFloatUnitPathById("float-1");
        // A float unit is stored as its id plus .png in the campaign directory.
        assertEquals(new File(unity.getCampaignPath(), "float-1.png").getPath(), floatPath);
        assertTrue(new File(floatPath).exists());

        // A unit the game does not list is not downloaded.
        assertNull(unity.getNativeUnitPathById("native-2"));
        // No request naming native-2 reached the server.
        assertTrue(server.hits("native-2").isEmpty());
    }
}
