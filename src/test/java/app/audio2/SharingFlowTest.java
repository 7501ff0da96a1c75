package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.ApiServer;
import server.UploadRoutes;

/** Takes recorded through the recognition listener, queued, uploaded to the stand-in server, and deleted again. */
@RunWith(RobolectricTestRunner.class)
public class SharingFlowTest {
    private final TakeRig rig;
    private final SharingManager sharing;
    private final ApiServer api;

    public SharingFlowTest() throws Exception {
        rig = new TakeRig("sharing", "{\"contributions\":true,\"upload_trust\":{\"android\":\"capped\"},\"share_join_ms\":0}");
        sharing = rig.cloud.session;
        api = rig.api;
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** A take of a 440 Hz tone at 48 kHz with consent given; returns the outbox folder once closed. */
    private File take(double seconds) throws Exception {
        if (!sharing.store.isGranted()) {
            sharing.store.grant("share-2026-11-07", null);
        }
        float[] tone = new float[(int) (48000 * seconds)];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (float) (0.3 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        }
        return rig.take(48000, tone);
    }

    private String item(File session) throws Exception {
        return new String(Files.readAllBytes(new File(session, "item.json").toPath()), StandardCharsets.UTF_8);
    }

    /** 12.5 s of a take become two segments, sent by presigned PUTs and confirmed in the item; local audio is dropped. */
    @Test
    public void takeIsUploadedInSegmentsAndConfirmed() throws Exception {
        File session = take(12.5);
        assertTrue(new File(session, "seg-00002.opus").exists());
        // The queue's host enqueues OutboxWorker through WorkManager; with no client (no key) the take stays queued.
        sharing.outbox.completionCallback.invoke();
        File up = UploadRoutes.of(api).folder(session.getName());
        assertFalse(up.exists());
        UploadQueue.drain(sharing.outbox);
        assertTrue(Arrays.toString(up.list()), new File(up, "session.json").exists());
        assertTrue(new File(up, "seg-00001").length() > 1000);
        assertTrue(new File(up, "seg-00002").length() > 100);
        assertTrue(new String(Files.readAllBytes(new File(up, "seg-00001").toPath()), StandardCharsets.ISO_8859_1).startsWith("OggS"));
        assertFalse(new File(session, "seg-00001.opus").exists());
        assertTrue(item(session), item(session).contains("\"state\":\"uploaded\""));
        assertTrue(item(session), item(session).contains("\"uploaded\":[\"seg-00001.opus\",\"seg-00002.opus\"]"));
    }

    /** 500 is retried after a short backoff; 403 contributions_disabled waits an hour and stays; 409 and 413 fail the item and drop its audio. */
    @Test
    public void refusedUploadsFollowTheStatusPolicy() throws Exception {
        File session = take(2.5);
        UploadRoutes.of(api).refuseNext(500, "internal");
        long before = System.currentTimeMillis();
        UploadQueue.drain(sharing.outbox);
        UploadItem held = (UploadItem) sharing.outbox.items.get(session.getName());
        assertEquals("active", held.state);
        assertTrue(held.nextAttempt > before && held.nextAttempt < before + 600_000L);
        held.nextAttempt = 0;
        UploadRoutes.of(api).refuseNext(403, "contributions_disabled");
        UploadQueue.drain(sharing.outbox);
        assertEquals("active", held.state);
        assertTrue(held.nextAttempt >= before + 3_500_000L);
        assertTrue(new File(session, "seg-00001.opus").exists());
        for (int status : new int[]{409, 413}) {
            File next = status == 409 ? session : take(2.5);
            held.nextAttempt = 0;
            UploadRoutes.of(api).refuseNext(status, "refused");
            UploadQueue.drain(sharing.outbox);
            UploadItem failed = (UploadItem) sharing.outbox.items.get(next.getName());
            assertEquals(status + " " + item(next), "failed", failed.state);
            assertEquals("refused:" + status, sharing.outbox.client.lastFailure);
            assertEquals(Arrays.asList("item.json"), Arrays.asList(next.list()));
        }
    }

    /** Delete-all is signed with the contributor key; a signature that does not verify is refused and nothing is deleted. */
    @Test
    public void deleteAllIsSignedAndSent() throws Exception {
        File session = take(2.5);
        UploadQueue.drain(sharing.outbox);
        File record = new File(UploadRoutes.of(api).folder(session.getName()), "session.json");
        String json = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8);
        String key = json.replaceAll("(?s).*\"contributor_key\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        byte[] point = util.Helpers.encodePublicKey((java.security.interfaces.ECPublicKey) new ContributorStoreTest.MemoryKeys().getKeyPair("x").getPublic());
        String other = java.util.Base64.getUrlEncoder().encodeToString(point).substring(0, key.length());
        Files.write(record.toPath(), json.replace(key, other).getBytes(StandardCharsets.UTF_8));
        assertEquals(ShareOutcome.REFUSED, sharing.submit());
        assertTrue(record.exists());
        assertTrue(sharing.store.isGranted());

        Files.write(record.toPath(), json.getBytes(StandardCharsets.UTF_8));
        assertEquals(ShareOutcome.ACCEPTED, sharing.submit());
        assertFalse(record.exists());
        assertFalse(sharing.store.isGranted());
    }

    private static List<String> texts(android.view.View v, List<String> out) {
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            texts(((android.view.ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The share sheet opens on the resumed activity with its texts and buttons; Share grants consent and closes it. */
    @Test
    public void shareSheetOpensAndShareGrants() throws Exception {
        org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup();
        Consent sheet = new Consent(PromptStage.FIRST, ConsentTask.TRUE_A);
        sharing.currentPrompt = sheet;
        new app.codec.DispatchTask(6, sharing, sheet).run();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View root = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        List<String> texts = texts(root, new java.util.ArrayList<>());
        assertTrue(texts.toString(), texts.containsAll(List.of("Share your recitation?", "Mistakes are fine: they help too.", "Share", "Not now")));
        assertFalse(sharing.store.isGranted());
        find(root, "Share").performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(sharing.store.isGranted());
        assertEquals("share-2026-11-07", sharing.store.consentVersion);
    }
}
