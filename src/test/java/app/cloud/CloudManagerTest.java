/*
 * Runs CloudManager's network jobs against a local ApiServer that is started fresh for each test
 * in a temporary directory. The clock is held in now[0], and tests move it forward to cross day
 * boundaries. runtime() builds the manager and then sets keyStore and signedClient by reflection.
 * The tests then drive start, flushTelemetry, sendSealedEvents, flushQueues and fetchConfig,
 * checking what CloudRoutes received on each path and which files remain under the app directory.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;
import server.CloudRoutes;

/**
 * The runtime's network jobs against the stand-in server. The runtime is built without a key (as the
 * app builds it) and then given what it builds once it holds one: the key's auth object and the token store.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudManagerTest {
    private File dir;
    private ApiServer server;
    private CloudRoutes routes;
    /**
     * An array, so the clock lambda in runtime() reads the current value; tests add a day to it to
     * reach the next day.
     */
    private final long[] now = {System.currentTimeMillis()};

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("cloud").toFile();
        server = ApiServer.start(new File(dir, "server"));
        routes = CloudRoutes.of(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CloudManager runtime() throws Exception {
        AppConfig env = new AppConfig(new File(dir, "app"), new AppIdentity("app.test", "1.0", "Test", "1"),
                new DeviceInfo("Pixel_8", null, 14, "14", "ge8", "phone", "shiba", "arm64-v8a"), null, new UrlTransport(),
                new DeliveryScheduler(RuntimeEnvironment.getApplication()), false, () -> now[0]);
        // keyStore is set before signedClient because the AttestationManager is built from
        // cloud.keyStore.
        CloudManager cloud = new CloudManager(new CloudOptions(null, server.baseUrl(), List.of(routes.publicKey())), env);
        set(cloud, "keyStore", new ApiKey("test", "test"));
        set(cloud, "signedClient", new AttestationManager(cloud.pipeline, cloud.keyStore, env.identity, cloud.cloudDir, null,
                env.timeSource, new StateSupplier(cloud, 3), new StateSupplier(cloud, 4)));
        return cloud;
    }

    /**
     * getField finds only public fields, so keyStore and signedClient must be public on
     * CloudManager for this to work.
     */
    private static void set(CloudManager cloud, String name, Object value) throws Exception {
        Field field = CloudManager.class.getField(name);
        field.setAccessible(true);
        field.set(cloud, value);
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * flags is the inside of the flags object without braces, for example "\"analytics\":false";
     * the config expires one day after the test clock, in seconds.
     */
    private String config(String flags) {
        return "{\"v\":1,\"expires_at\":" + (now[0] / 1000 + 86400) + ",\"flags\":{" + flags + "}}";
    }

    @Test
    public void installIsRegisteredOnceADay() throws Exception {
        CloudManager cloud = runtime();
        // Two starts on the same day send one registration, and register-day holds that day in
        // ReportCodec's UTC date form.
        cloud.start("app");
        cloud.start("app");
        File[] sent = routes.received("/v1/register");
        assertEquals(1, sent.length);
        assertTrue(text(sent[0]).contains("\"new_install\":true"));
        assertEquals(ReportCodec.formatUtcDate(now[0]), text(new File(cloud.cloudDir, "register-day")));

        // One day later the next start registers again, now with new_install false.
        now[0] += 86_400_000L;
        cloud.start("app");
        sent = routes.received("/v1/register");
        assertEquals(2, sent.length);
        assertTrue(text(sent[1]).contains("\"new_install\":false"));
    }

    @Test
    public void sealedDayIsSentAnd400Drops429Keeps403StopsTheLaunch() throws Exception {
        CloudManager cloud = runtime();
        File sealed = new File(dir, "app/telemetry/sealed");
        cloud.start("app");
        // flushTelemetry leaves one sealed file, and sendSealedEvents returns how many were
        // delivered: 1 here, and 0 in every later case.
        cloud.flushTelemetry();
        assertEquals(1, sealed.list().length);
        assertEquals(1, cloud.sendSealedEvents());
        assertEquals(0, sealed.list().length);
        assertTrue(text(routes.received("/v1/events")[0]).contains("\"launches\":1"));

        // On 429 nothing is delivered, the sealed file is kept, and the event queue refuses
        // further attempts for now.
        routes.answer("/v1/events", 429, "rate_limited");
        cloud.start("app");
        cloud.flushTelemetry();
        assertEquals(0, cloud.sendSealedEvents());
        assertEquals(1, sealed.list().length);
        assertFalse(cloud.eventQueue.canAttempt());

        // On 400 the kept file is dropped, and a bad_request:events issue is written to
        // issues.json.
        routes.answer("/v1/events", 400, "bad_request");
        assertEquals(0, cloud.sendSealedEvents());
        assertEquals(0, sealed.list().length);
        assertTrue(text(new File(cloud.cloudDir, "issues.json")).contains("bad_request:events"));

        // On 403 the file is kept and stopped is set; afterwards flushQueues sends no event even
        // once the route's normal answer is restored, as the unchanged received count shows.
        routes.answer("/v1/events", 403, "forbidden");
        cloud.start("app");
        cloud.flushTelemetry();
        assertEquals(0, cloud.sendSealedEvents());
        assertEquals(1, sealed.list().length);
        assertTrue(cloud.stopped.get());
        int calls = routes.received("/v1/events").length;
        // A status of 0 with a null code clears the canned answer for the path.
        routes.answer("/v1/events", 0, null);
        cloud.flushQueues();
        assertEquals(calls, routes.received("/v1/events").length);
    }

    @Test
    public void issuesAndErrorReportsAreSentOnceAndDeduplicated() throws Exception {
        CloudManager cloud = runtime();
        ErrorCause cause = new ErrorCause("download", "http", 500, null, "server_error", null, "models", Boolean.FALSE);
        // Each of the two passes reports the same issue and records the same error; they collapse
        // to one issue and one error entry, which later goes out with count 2.
        for (int i = 0; i < 2; i++) {
            CloudManager.reportError(cloud, "model_load", "bad_file", null, 28);
            cloud.recordError(cause);
        }
        assertEquals(1, cloud.errorReporter.readIssues().size());
        assertEquals(1, cloud.issueBuffer.queue.size());

        // The issue and the error are sent as two separate /v1/issues requests, issue first;
        // afterwards issues.json is empty, and the error queue read back from disk is empty too.
        cloud.flushQueues();
        File[] sent = routes.received("/v1/issues");
        assertEquals(2, sent.length);
        assertTrue(text(sent[0]).contains("\"kind\":\"model_load\""));
        assertTrue(text(sent[1]).contains("\"kind\":\"error\"") && text(sent[1]).contains("\"count\":2"));
        assertTrue(cloud.errorReporter.readIssues().isEmpty());
        assertTrue(new ErrorReportQueue(cloud.cloudDir).queue.isEmpty());

        // The same issue and error on the same day are not reported again.
        CloudManager.reportError(cloud, "model_load", "bad_file", null, 28);
        cloud.recordError(cause);
        cloud.flushQueues();
        assertEquals(2, routes.received("/v1/issues").length);
    }

    @Test
    public void configKillSwitchesWipeTelemetryAndIssuesAndSendNothing() throws Exception {
        CloudManager cloud = runtime();
        cloud.start("app");
        cloud.flushTelemetry();
        CloudManager.reportError(cloud, "model_load", "bad_file", null, 28);
        cloud.recordError(new ErrorCause("download", "http", 500, null, "server_error", null, "models", Boolean.FALSE));

        // With analytics and issues off, fetchConfig(true) keeps config.body but empties the
        // telemetry folder, deletes issues.json and clears issueBuffer.
        routes.setConfig(config("\"analytics\":false,\"issues\":false"));
        RemoteConfig config = cloud.fetchConfig(true);
        assertFalse(config.settings.telemetryEnabled);
        assertTrue(new File(cloud.cloudDir, "config.body").isFile());
        assertEquals(0, new File(dir, "app/telemetry").list().length);
        assertFalse(new File(cloud.cloudDir, "issues.json").exists());
        assertTrue(cloud.issueBuffer.queue.isEmpty());

        // With both switches off, a launch, a flush and a new issue send nothing on either path.
        cloud.start("app");
        cloud.flushTelemetry();
        CloudManager.reportError(cloud, "model_load", "other_file", null, 28);
        cloud.flushQueues();
        assertEquals(0, routes.received("/v1/events").length);
        assertEquals(0, routes.received("/v1/issues").length);
        // A new launch reads the cached config and keeps telemetry off.
        assertFalse(runtime().telemetryQueue.active);
    }
}
