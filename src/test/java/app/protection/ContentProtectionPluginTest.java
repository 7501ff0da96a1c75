/*
 * Round-trips one value through the content_protection method channel: write, read back, delete,
 * then read again. The keystore provider is registered before the engine is built, and the test
 * also checks the files on disk: the value lands as k1.bin under the no-backup files directory,
 * with no k1.raw beside it.
 */
package app.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.security.Security;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentProtectionPluginTest {
    @Test
    public void aProtectedValueIsWrittenReadBackAndDeleted() {
        Security.addProvider(new keystore.AndroidKeyStoreStandIn());
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new ContentProtectionPlugin());
        DartExecutor dart = engine.getDartExecutor();
        // A non-ASCII value checks that the text comes back unchanged after being stored and
        // loaded; write answers null.
        assertNull(dart.invoke("content_protection", "write", Map.of("key", "k1", "value", "سر")));
        File dir = new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "content_protection");
        assertTrue(new File(dir, "k1.bin").exists());
        assertFalse(new File(dir, "k1.raw").exists());
        assertEquals("سر", dart.invoke("content_protection", "read", Map.of("key", "k1")));
        assertNull(dart.invoke("content_protection", "delete", Map.of("key", "k1")));
        // Once the key is deleted, read answers null rather than throwing.
        assertNull(dart.invoke("content_protection", "read", Map.of("key", "k1")));
    }
}
