/*
 * Holds one snapshot of diagnostic state and turns it into JSON. The constructor only stores its
 * arguments. toJson groups them into nested, insertion-ordered maps and hands the result to a
 * helper for serialization, and toString returns the same JSON text. A nested group becomes JSON
 * null when its inputs are missing, while the protected and endpoints maps are left out entirely
 * when they are null.
 */
package app.zenbenex;

import util.Helpers;
import kotlin.jvm.internal.Intrinsics;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import kotlin.collections.MapsKt;
import kotlin.Pair;

public final class DiagnosticReport {
    public final String latestVersion;
    public final Boolean accepted;
    public final String reason;
    public final String config;
    public final String buildVersion;
    public final String buildNumber;
    public final boolean verified;
    public final String context;
    public final ZenbenexBackend backendState;
    public final String microphone;
    public final LinkedHashMap storage;
    public final String lastError;
    public final long droppedChunks;
    public final String connection;
    public final String downloadProtocol;
    public final Map protectedInfo;
    public final Map endpoints;

    public DiagnosticReport(String latestVersion, Boolean accepted, String reason, String config, String buildVersion, String buildNumber,
                            boolean verified, String context, ZenbenexBackend backendState, String microphone, LinkedHashMap storage,
                            String lastError, long droppedChunks, String connection, String downloadProtocol, LinkedHashMap protectedInfo,
                            LinkedHashMap endpoints) {
        this.latestVersion = latestVersion;
        this.accepted = accepted;
        this.reason = reason;
        this.config = config;
        this.buildVersion = buildVersion;
        this.buildNumber = buildNumber;
        this.verified = verified;
        this.context = context;
        this.backendState = backendState;
        this.microphone = microphone;
        this.storage = storage;
        this.lastError = lastError;
        this.droppedChunks = droppedChunks;
        this.connection = connection;
        this.downloadProtocol = downloadProtocol;
        this.protectedInfo = protectedInfo;
        this.endpoints = endpoints;
    }

    public final String toJson() {
        // linkedMapOf keeps insertion order, so the JSON keys appear in the order they are built
        // here; the "sdk" group pairs a fixed version string with latestVersion.
        LinkedHashMap map = MapsKt.linkedMapOf(new Pair("version", "4.0.3"), new Pair("latest", this.latestVersion));
        // The report always starts with these twelve keys; "protected" and "endpoints" can only be
        // appended after them.
        Pair[] entries = new Pair[12];
        entries[0] = new Pair("sdk", map);
        entries[1] = new Pair("key", MapsKt.linkedMapOf(new Pair("accepted", this.accepted), new Pair("reason", this.reason)));
        entries[2] = new Pair("config", this.config);
        String value = this.buildVersion;
        LinkedHashMap modelInfo = null;
        // The model group is built only when both buildVersion and buildNumber are non-null, and
        // value ends up holding buildNumber; for example, buildVersion "1.2" with a null
        // buildNumber gives "model": null.
        if (value != null && (value = this.buildNumber) != null) {
            Pair[] modelEntries = new Pair[3];
            modelEntries[0] = new Pair("version", this.buildVersion);
            modelEntries[1] = new Pair("build", value);
            modelEntries[2] = new Pair("verified", Boolean.valueOf(this.verified));
            modelInfo = MapsKt.linkedMapOf(modelEntries);
        }
        entries[3] = new Pair("model", modelInfo);
        entries[4] = new Pair("context", this.context);
        ZenbenexBackend zenbenexBackend = this.backendState;
        LinkedHashMap backendInfo = null;
        if (zenbenexBackend != null) {
            Pair[] backendEntries = new Pair[4];
            String kindName = zenbenexBackend.backend.name();
            // Locale.ROOT makes the lowercase enum names the same on every device locale; a locale
            // such as Turkish would otherwise change how "I" is lowercased.
            Locale locale = Locale.ROOT;
            String kind = kindName.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(kind, "toLowerCase(...)");
            backendEntries[0] = new Pair("kind", kind);
            backendEntries[1] = new Pair("name", zenbenexBackend.name);
            backendEntries[2] = new Pair("stage", zenbenexBackend.tier.name().toLowerCase(locale));
            backendEntries[3] = new Pair("reason", zenbenexBackend.halfPrecision);
            backendInfo = MapsKt.linkedMapOf(backendEntries);
        }
        entries[5] = new Pair("backend", backendInfo);
        entries[6] = new Pair("microphone", this.microphone);
        entries[7] = new Pair("storage", this.storage);
        entries[8] = new Pair("lastError", this.lastError);
        entries[9] = new Pair("droppedChunks", Long.valueOf(this.droppedChunks));
        entries[10] = new Pair("connection", this.connection);
        entries[11] = new Pair("downloadProtocol", this.downloadProtocol);
        // The report is a LinkedHashMap, so the optional keys added below land after the twelve
        // fixed ones.
        Map report = MapsKt.linkedMapOf(entries);
        Map protectedMap = this.protectedInfo;
        // A null map drops the key completely, unlike "model" and "backend", which stay present
        // with a null value.
        if (protectedMap != null) {
            report.put("protected", protectedMap);
        }

        Map endpointMap = this.endpoints;
        if (endpointMap != null) {
            report.put("endpoints", endpointMap);
        }

        return Helpers.toJson(report);
    }

    @Override
    public final String toString() {
        return toJson();
    }
}
