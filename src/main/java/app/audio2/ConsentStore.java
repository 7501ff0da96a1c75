/*
 * Holds a consent record in memory and persists it as a JSON object at file. The constructor loads
 * any existing JSON under the object lock and keeps defaults when the file cannot be read, cannot
 * be parsed or is not a map. grant and finalizeConsent change the record and then call trySave,
 * which reports a failed write through saveFailed instead of throwing. saveToFile writes the
 * fields in a fixed order through SessionFiles.writeJsonAtomic, and its public methods are
 * synchronized.
 */
package app.audio2;

import util.Helpers;
import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class ConsentStore {
    public final File file;
    public final Function0 clock;
    public ConsentResult consent;
    public AppState tracker;
    public int asks;
    public int lastAskSession;
    public int sessions;
    public boolean thanked;
    public Long decidedAt;
    public String consentVersion;
    public String consentTextSha256;
    /**
     * Only the guardian entry is kept from the loaded JSON; saveToFile writes it back unchanged.
     */
    public Map extras;
    /**
     * When set, saveToFile writes a final consent without changing the fields in memory.
     */
    public boolean finalized;
    public Long installedAt;
    public Long lastAskAt;
    public Long lastAskDay;
    /**
     * Counts consent changes; grant adds one only on entering GRANTED, and finalizeConsent adds
     * one on each call.
     */
    public volatile int changes;
    public volatile int deletedBelow;
    public volatile boolean deletionUnfinished;
    /**
     * Set by trySave on failure and cleared on the next successful save.
     */
    public volatile boolean saveFailed;

    public ConsentStore(File file, Function0 clock) {
        Intrinsics.checkNotNullParameter(clock, "clock");
        this.file = file;
        this.clock = clock;
        this.consent = ConsentResult.UNKNOWN;
        this.tracker = new AppState();
        this.extras = MapsKt.emptyMap();
        // Loading runs under the object lock, the same one the synchronized methods use.
        synchronized (this) {
            Map details;
            try {
                // Any exception while reading or parsing leaves all fields at their defaults.
                Serializable parsed = Helpers.parseJson(FilesKt.readText(file, Charsets.UTF_8));
                details = parsed instanceof Map ? (Map) parsed : null;
            } catch (Exception e) {
                details = null;
            }
            if (details == null) {
                return;
            }
            // The stored label is matched against each ConsentResult label; no match gives
            // UNKNOWN.
            ConsentResult[] values = ConsentResult.values();
            int length = values.length;
            int i = 0;
            ConsentResult result = null;
            while (true) {
                if (i >= length) {
                    break;
                }
                ConsentResult entry = values[i];
                if (entry.label.equals(details.get("consent"))) {
                    result = entry;
                    break;
                }
                i++;
            }
            if (result == null) {
                result = ConsentResult.UNKNOWN;
            }
            this.consent = result;
            Object asksValue = details.get("asks");
            // Only Double values are accepted for numbers; any other type gives 0 or null, and the
            // value is truncated toward zero.
            Double asksNum = asksValue instanceof Double ? (Double) asksValue : null;
            this.asks = asksNum != null ? (int) asksNum.doubleValue() : 0;
            Object askSessionValue = details.get("lastAskSession");
            Double askSessionNum = askSessionValue instanceof Double ? (Double) askSessionValue : null;
            this.lastAskSession = askSessionNum != null ? (int) askSessionNum.doubleValue() : 0;
            Object sessionsValue = details.get("sessions");
            Double sessionsNum = sessionsValue instanceof Double ? (Double) sessionsValue : null;
            this.sessions = sessionsNum != null ? (int) sessionsNum.doubleValue() : 0;
            Object thankedValue = details.get("thanked");
            Boolean thanked = thankedValue instanceof Boolean ? (Boolean) thankedValue : null;
            this.thanked = thanked != null ? thanked.booleanValue() : false;
            Object decidedValue = details.get("decidedAt");
            Double decidedNum = decidedValue instanceof Double ? (Double) decidedValue : null;
            this.decidedAt = decidedNum != null ? Long.valueOf((long) decidedNum.doubleValue()) : null;
            Object obj = details.get("consentVersion");
            String detailsVersion = obj instanceof String ? (String) obj : null;
            this.consentVersion = detailsVersion;
            Object obj2 = details.get("consentTextSha256");
            String detailsHash = obj2 instanceof String ? (String) obj2 : null;
            this.consentTextSha256 = detailsHash;
            // Copies the guardian key only when it is present, even when its value is null.
            Map triple = details.containsKey("guardian") ? MapsKt.mapOf(new Pair("guardian", details.get("guardian"))) : MapsKt.emptyMap();
            this.extras = triple;
            this.installedAt = ConsentPolicy.toLongOrNull(details.get("installedAt"));
            this.lastAskAt = ConsentPolicy.toLongOrNull(details.get("lastAskAt"));
            this.lastAskDay = ConsentPolicy.toLongOrNull(details.get("lastAskDay"));
            Object changesValue = details.get("changes");
            Double changesNum = changesValue instanceof Double ? (Double) changesValue : null;
            this.changes = changesNum != null ? (int) changesNum.doubleValue() : 0;
            Object deletedValue = details.get("deletedBelow");
            Double deletedNum = deletedValue instanceof Double ? (Double) deletedValue : null;
            this.deletedBelow = deletedNum != null ? (int) deletedNum.doubleValue() : 0;
            Object unfinishedValue = details.get("deletionUnfinished");
            Boolean flaggedDeletionUnfinished = unfinishedValue instanceof Boolean ? (Boolean) unfinishedValue : null;
            this.deletionUnfinished = flaggedDeletionUnfinished != null ? flaggedDeletionUnfinished.booleanValue() : false;
            // A granted record stored without a version gets a default version string.
            if (this.consent == ConsentResult.GRANTED && this.consentVersion == null) {
                this.consentVersion = "share-2026-11-07";
            }
        }
    }

    /**
     * Switches to FINAL, clears the thank-you flag and marks deletion as unfinished for every
     * change up to the new count.
     */
    public final synchronized void finalizeConsent() {
        this.finalized = false;
        this.consent = ConsentResult.FINAL;
        // decidedAt is the clock value divided by 1000, so a clock reading of 5500 stores 5.
        this.decidedAt = Long.valueOf(((Number) this.clock.invoke()).longValue() / 1000);
        this.thanked = false;
        this.changes++;
        // deletedBelow equals changes right after this call; for example, changes 3 becomes 4 and
        // so does deletedBelow.
        this.deletedBelow = this.changes;
        this.deletionUnfinished = true;
        trySave();
    }

    /**
     * FINAL and UNKNOWN both count as not granted.
     */
    public final synchronized boolean isGranted() {
        return this.consent == ConsentResult.GRANTED;
    }

    /**
     * Records a grant with its version, the consent text hash and the decision time, then saves.
     */
    public final synchronized void grant(String consentVersionNow, String consentTextHash) {
        Intrinsics.checkNotNullParameter(consentVersionNow, "consentVersionNow");
        // A repeated grant refreshes time, version and hash without raising changes.
        if (this.consent != ConsentResult.GRANTED) {
            this.changes++;
        }
        this.consent = ConsentResult.GRANTED;
        this.decidedAt = Long.valueOf(((Number) this.clock.invoke()).longValue() / 1000);
        this.consentVersion = consentVersionNow;
        this.consentTextSha256 = consentTextHash;
        trySave();
    }

    /**
     * Returns whether the write succeeded; any Exception from saveToFile is caught here.
     */
    public final synchronized boolean trySave() {
        boolean saved;
        try {
            saveToFile();
            this.saveFailed = false;
            saved = true;
        } catch (Exception e) {
            this.saveFailed = true;
            saved = false;
        }
        return saved;
    }

    /**
     * Builds an ordered map of the fields, then the guardian entry, then counters and timestamps,
     * and writes it in one call.
     */
    public final synchronized void saveToFile() {
        File parent = this.file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Pair[] fields = new Pair[9];
        fields[0] = new Pair("v", 1);
        fields[1] = new Pair("consent", this.consent.label);
        fields[2] = new Pair("asks", this.asks);
        fields[3] = new Pair("lastAskSession", this.lastAskSession);
        fields[4] = new Pair("sessions", this.sessions);
        fields[5] = new Pair("thanked", this.thanked);
        fields[6] = new Pair("decidedAt", this.decidedAt);
        fields[7] = new Pair("consentVersion", this.consentVersion);
        fields[8] = new Pair("consentTextSha256", this.consentTextSha256);
        LinkedHashMap data = MapsKt.linkedMapOf(fields);
        // Added after the fixed fields, so a guardian entry never overwrites one of them.
        data.putAll(this.extras);
        Pair[] counters = new Pair[6];
        counters[0] = new Pair("changes", this.changes);
        counters[1] = new Pair("deletedBelow", this.deletedBelow);
        counters[2] = new Pair("deletionUnfinished", this.deletionUnfinished);
        counters[3] = new Pair("installedAt", this.installedAt);
        counters[4] = new Pair("lastAskAt", this.lastAskAt);
        counters[5] = new Pair("lastAskDay", this.lastAskDay);
        data.putAll(MapsKt.linkedMapOf(counters));
        // Overrides only the written copy: consent, decidedAt and changes + 1 differ from the
        // fields in memory.
        if (this.finalized) {
            data.put("consent", "final");
            data.put("decidedAt", Long.valueOf(((Number) this.clock.invoke()).longValue() / 1000));
            data.put("changes", Integer.valueOf(this.changes + 1));
        }
        SessionFiles.writeJsonAtomic(this.file, data);
    }
}
