/*
 * Sets the SDK logger to write to logs/sdk.log under the app's files directory, logs at three
 * levels and reads the file back. The path, file name and write status are all set before
 * startLogging. The test waits for the error line, the last one logged, then checks the info line
 * is present and the debug line absent.
 */
package com.greedygame.android.logger;

import static com.greedygame.android.Host.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.greedygame.android.agent.GreedyGameAgent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void linesAreWrittenToTheFileOnceWritingIsOn() {
        GreedyGameAgent.refInstall(RuntimeEnvironment.getApplication());
        Logger logger = Logger.getLogger();
        logger.setFilePath("logs");
        logger.setLogFileName("sdk.log");
        logger.setFileWriteStatus(true);
        logger.startLogging();

        logger.i("first line");
        logger.d("a debug line, left out while debug logs are off");
        logger.e("an error line");

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/sdk.log");
        // Waits on the last line logged; the check on the earlier info line relies on lines
        // reaching the file in order.
        waitFor("the lines in the log file", () -> read(file).contains("[ERROR] an error line"));
        String written = read(file);
        assertTrue(written.contains("[INFO] first line"));
        assertFalse(written.contains("debug line"));
    }

    /**
     * Returns an empty string while the file does not exist yet, so the wait can poll before the
     * first write. A read error fails the test.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
