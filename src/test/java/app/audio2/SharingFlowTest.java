/*
 * Drives the sharing path on top of TakeRig. Takes are recorded with consent and land in the
 * outbox, and UploadQueue.drain pushes them to the ApiServer's upload routes. The tests cover a
 * successful two-segment upload, how refused statuses are handled, delete-all requests signed with
 * the contributor key, and the consent asks shown on screen. The asks test sets ConsentStore
 * counters so that an ask is due, runs Robolectric's main looper, and taps views found by their
 * text.
 */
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
        // The config turns contributions on with capped upload trust and a zero share_join_ms, and
        // without share_flac the takes are Opus.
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
        // Grant is applied again only when it is missing, because the delete-all and ask tests
        // revoke or decline it.
        if (!sharing.store.isGranted()) {
            sharing.store.grant("share-2026-11-07", null);
        }
        return rig.take(48000, tone(seconds));
    }

    private static float[] tone(double seconds) {
        float[] tone = new float[(int) (48000 * seconds)];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (float) (0.3 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        }
        return tone;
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
        // The server's upload folder carries the local session folder's name, and it must not
        // exist before the queue is drained.
        File up = UploadRoutes.of(api).folder(session.getName());
        assertFalse(up.exists());
        // The checks that follow expect the upload to be finished once drain returns.
        UploadQueue.drain(sharing.outbox);
        assertTrue(Arrays.toString(up.list()), new File(up, "session.json").exists());
        assertTrue(new File(up, "seg-00001").length() > 1000);
        assertTrue(new File(up, "seg-00002").length() > 100);
        // ISO-8859-1 maps each byte to one char, so the Ogg capture pattern can be tested on the
        // raw bytes.
        assertTrue(new String(Files.readAllBytes(new File(up, "seg-00001").toPath()), StandardCharsets.ISO_8859_1).startsWith("OggS"));
        // Once the take is uploaded its local audio is removed, while item.json stays and records
        // the state and the uploaded file names.
        assertFalse(new File(session, "seg-00001.opus").exists());
        assertTrue(item(session), item(session).contains("\"state\":\"uploaded\""));
        assertTrue(item(session), item(session).contains("\"uploaded\":[\"seg-00001.opus\",\"seg-00002.opus\"]"));
    }

    /** 500 is retried after a short backoff; 403 contributions_disabled waits an hour and stays; 409 and 413 fail the item and drop its audio. */
    @Test
    public void refusedUploadsFollowTheStatusPolicy() throws Exception {
        File session = take(2.5);
        UploadRoutes.of(api).refuseNext(500, "internal");
        // before bounds the backoff: after a 500, the next attempt must fall within the next
        // 600000 ms, ten minutes.
        long before = System.currentTimeMillis();
        UploadQueue.drain(sharing.outbox);
        UploadItem held = (UploadItem) sharing.outbox.items.get(session.getName());
        assertEquals("active", held.state);
        assertTrue(held.nextAttempt > before && held.nextAttempt < before + 600_000L);
        // Clearing nextAttempt makes the held item due at once for the next drain.
        held.nextAttempt = 0;
        UploadRoutes.of(api).refuseNext(403, "contributions_disabled");
        UploadQueue.drain(sharing.outbox);
        assertEquals("active", held.state);
        // 3,500,000 ms is just under an hour, which leaves room for the time the test itself
        // takes.
        assertTrue(held.nextAttempt >= before + 3_500_000L);
        assertTrue(new File(session, "seg-00001.opus").exists());
        for (int status : new int[]{409, 413}) {
            // 409 is tried on the held take. 413 needs a new take, because the 409 failure drops
            // the first take's audio.
            File next = status == 409 ? session : take(2.5);
            held.nextAttempt = 0;
            UploadRoutes.of(api).refuseNext(status, "refused");
            UploadQueue.drain(sharing.outbox);
            UploadItem failed = (UploadItem) sharing.outbox.items.get(next.getName());
            assertEquals(status + " " + item(next), "failed", failed.state);
            assertEquals("refused:" + status, sharing.outbox.client.lastFailure);
            // A failed item's folder keeps only item.json.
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
        // Pulls the contributor_key value out of the uploaded session record.
        String key = json.replaceAll("(?s).*\"contributor_key\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        byte[] point = util.Helpers.encodePublicKey((java.security.interfaces.ECPublicKey) new ContributorStoreTest.MemoryKeys().getKeyPair("x").getPublic());
        // A key from another key pair, cut to the same length, replaces the real one, so the
        // signature no longer verifies against the record.
        String other = java.util.Base64.getUrlEncoder().encodeToString(point).substring(0, key.length());
        Files.write(record.toPath(), json.replace(key, other).getBytes(StandardCharsets.UTF_8));
        // With the record altered, submit must return REFUSED and leave both the server record and
        // the local grant in place.
        assertEquals(ShareOutcome.REFUSED, sharing.submit());
        assertTrue(record.exists());
        assertTrue(sharing.store.isGranted());

        // Restoring the original record makes the same request verify: it is accepted, the record
        // is deleted and the local grant is revoked.
        Files.write(record.toPath(), json.getBytes(StandardCharsets.UTF_8));
        assertEquals(ShareOutcome.ACCEPTED, sharing.submit());
        assertFalse(record.exists());
        assertFalse(sharing.store.isGranted());
    }

    /**
     * Collects the text of every TextView in the tree, depth first, parent before children.
     */
    private static List<String> texts(android.view.View v, List<String> out) {
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        // For a View that is not a ViewGroup, the loop condition fails at once.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            texts(((android.view.ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text; it returns null
     * when none matches.
     */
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

    /**
     * Sets the store so that a good take is due an ask (installed and asked long ago, a minute recited in this app
     * session), feeds a take, and runs the main looper until the ask is shown.
     */
    private void askAfterATake() throws Exception {
        ConsentStore store = sharing.store;
        long now = System.currentTimeMillis();
        // Install time is set 40 days back (86,400,000 ms a day), and ten more sessions are added.
        store.installedAt = now - 40 * 86_400_000L;
        store.sessions += 10;
        // lastAskAt is null before any ask. After one, both it and lastAskDay move back 40 days,
        // so the last ask does not hold a new one back.
        if (store.lastAskAt != null) {
            store.lastAskAt -= 40 * 86_400_000L;
            store.lastAskDay -= 40;
        }
        // A fresh tracker that holds the 60,000 ms, one minute, recited in this app session.
        store.tracker = new AppState(0, 60_000L, false, false, null);
        rig.feed(48000, tone(2.5));
        // Polls up to 400 times, about 4 s plus looper time, until an ask exists and is shown.
        // Each pass runs the main looper's queued tasks.
        for (int i = 0; i < 400 && (store.tracker.ask == null || !store.tracker.ask.shown); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle runs anything queued after the ask was marked shown.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private void tap(android.view.View root, String text) {
        // Idling the looper after the click lets the click's effects run before the next check.
        find(root, text).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private ConsentResult saved() {
        // A new ConsentStore over the same file, with a clock fixed at 0, shows what was saved to
        // disk rather than what is held in memory.
        return new ConsentStore(sharing.store.file, () -> 0L).consent;
    }

    /**
     * The program's presenter shows the first ask as the sheet on the resumed activity, and Not now declines; later asks
     * are cards: not now declines again, open shows the sheet, and Share grants.
     */
    @Test
    public void asksReachTheScreenAndAreAnswered() throws Exception {
        // A resumed activity gives the presenter a window for the sheet and the cards; content is
        // that activity's root content view.
        android.view.View content = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get()
                .findViewById(android.R.id.content);
        // A zero stagger delay lets the ask appear while the polling loop runs.
        sharing.staggerDelayMs = 0;
        askAfterATake();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View root = sheet.getWindow().getDecorView();
        List<String> texts = texts(root, new java.util.ArrayList<>());
        assertTrue(texts.toString(), texts.containsAll(List.of("Share your recitation?", "Mistakes are fine: they help too.", "Share", "Not now")));
        tap(root, "Not now");
        assertFalse(sheet.isShowing());
        assertEquals(ConsentResult.DECLINED, saved());

        // Card buttons are found by their localized text, so it is looked up from the current
        // copy.
        LocalizedStrings copy = sharing.currentCopy();
        askAfterATake();
        tap(content, copy.lookupString("card.not_now"));
        // The latest dialog is still the first sheet, so the card's not-now opens no new dialog.
        assertEquals(sheet, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // Two asks have been made, the sheet and this card, and answering the card clears the
        // tracker's pending ask.
        assertEquals(2, sharing.store.asks);
        assertEquals(null, sharing.store.tracker.ask);
        assertEquals(ConsentResult.DECLINED, saved());

        askAfterATake();
        tap(content, copy.lookupString("card.open"));
        android.app.Dialog opened = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Open must show a new sheet, not the one dismissed earlier.
        assertTrue(opened != sheet && opened.isShowing());
        tap(opened.getWindow().getDecorView(), "Share");
        assertFalse(opened.isShowing());
        assertEquals(ConsentResult.GRANTED, saved());
        // Granting through the sheet stores the same consent version string that the tests pass to
        // grant.
        assertEquals("share-2026-11-07", sharing.store.consentVersion);
    }
}
