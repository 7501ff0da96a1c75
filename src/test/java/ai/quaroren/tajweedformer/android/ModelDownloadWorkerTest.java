/*
 * Tests the background download job against stored options whose key is not valid. It stores such
 * options, queues the job, and checks that no client becomes active and the options file is left
 * as written. A direct doWork must then end in Success rather than a retry.
 */
package ai.quaroren.tajweedformer.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import app.zenbenex.ModelClient;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background download job rebuilds the client from the stored options; with no key in them it ends at once. */
@RunWith(RobolectricTestRunner.class)
public class ModelDownloadWorkerTest {
    @Test
    public void storedOptionsWithoutAKeyEndTheJobWithoutARetry() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The worker reads its options from this file under the no-backup directory, so the test
        // writes it there.
        File options = new File(context.getNoBackupFilesDir(), "examplecorp/cloud/options.json");
        options.getParentFile().mkdirs();
        String stored = "{\"key\":\"not-a-key\",\"app_id\":\"com.example.host\"}";
        Files.write(options.toPath(), stored.getBytes(StandardCharsets.UTF_8));

        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(ModelDownloadWorker.class));

        // The rejected key must not leave a client behind.
        assertNull(ModelClient.activeClient.get());
        // The stored options must not be deleted or rewritten, byte for byte.
        assertEquals(stored, new String(Files.readAllBytes(options.toPath()), StandardCharsets.UTF_8));
        // Success, not Retry, so WorkManager does not schedule the job again.
        assertTrue(new ModelDownloadWorker(context, new WorkerParameters(0)).doWork() instanceof ListenableWorker.Result.Success);
    }
}
