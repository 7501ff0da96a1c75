package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import app.zenbenex.InvalidArgumentException;
import app.zenbenex.ModelClient;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import recorder.RecorderBridge;

/** ConfigLoader builds the client from the host's context; without an SDK key the client refuses and nothing is stored. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
    @Test
    public void aStringThatIsNotAKeyBuildsNoClientAndStoresNoOptions() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            ConfigLoader.INSTANCE.buildConfig(context, "not-a-key", new RecorderBridge("com.example.host", "1.0", null, "7"));
            fail("a client was built without a key");
        } catch (Exception expected) { // ModelClient's refusal, as its constructor declares it
            assertEquals(String.valueOf(expected), InvalidArgumentException.class, expected.getClass());
        }
        assertNull(ModelClient.activeClient.get());
        assertFalse(new File(context.getNoBackupFilesDir(), "examplecorp/cloud/options.json").exists());
    }
}
