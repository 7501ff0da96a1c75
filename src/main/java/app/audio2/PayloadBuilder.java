/*
 * Turns a take's audio settings and its session, device, contributor and consent details into a
 * UTF-8 JSON metadata payload. The constructor captures the per-take context; invoke receives the
 * input sample rate, the input route and a flag choosing FLAC over Opus. It assembles nested
 * sorted maps for audio and decode, adds optional keys only when their values pass range or format
 * checks, and returns the bytes.
 */
package app.audio2;

import app.cloud.DeviceInfo;
import app.cloud.ReportCodec;
import app.cloud.SessionStart;
import util.Helpers;

import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/** Builds the metadata payload of a take; FLAC and Opus differ only in the audio keys. */
public final class PayloadBuilder extends Lambda implements Function3 {
    public final SessionStart session;
    public final String consentVersion;
    public final String contributor;
    public final kotlin.Triple keys;
    public final String day;
    public final DeviceInfo device;
    public final String consentTextSha256;
    public final ReaskSession take;

    public PayloadBuilder(SessionStart session, String consentVersion, String contributor,
            kotlin.Triple keys, String day, DeviceInfo device, String consentTextSha256,
            ReaskSession take) {
        super(3);
        this.session = session;
        this.consentVersion = consentVersion;
        this.contributor = contributor;
        this.keys = keys;
        this.day = day;
        this.device = device;
        this.consentTextSha256 = consentTextSha256;
        this.take = take;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Arguments: obj is the input sample rate, obj2 the input route label, and obj3 is true
        // for FLAC and false for Opus.
        int intValue = ((Number) obj).intValue();
        String str = (String) obj2;
        boolean booleanValue = (Boolean) obj3;
        Set activeIds = RecordingSession.activeIds;
        SessionStart session = this.session;
        String revision = session.revision;
        String weightsSha256 = session.weightsSha256;
        kotlin.Triple keys = this.keys;
        // The second element of keys is always written as contributor_key; the third is optional
        // and is added as recovery_hash only when non-null.
        String contributorKey = (String) keys.getSecond();
        String recoveryHash = (String) keys.getThird();
        DeviceInfo device = this.device;
        String deviceClass = device.deviceClass;
        int osMajor = device.osMajor;
        String build = session.build;
        ReaskSession take = this.take;
        int seq = take.index;
        Number seqNumber = seq;
        Number gapMs = take.day;
        String model = device.model;
        Integer one = 1;
        String contributor = this.contributor;
        TreeMap audio;
        // FLAC keeps the input rate as its sample rate, with 16-bit samples. Opus always reports
        // 48000 Hz and clamps the reported input rate to 8000..192000, so 4000 becomes 8000 and
        // 200000 becomes 192000.
        if (booleanValue) {
            Pair[] pairs = new Pair[]{new Pair("codec", "flac"), new Pair("container", "ogg"), new Pair("sample_rate", intValue), new Pair("channels", one), new Pair("bits_per_sample", 16), new Pair("input_sample_rate", intValue), new Pair("input_route", str)};
            audio = new TreeMap<>();
            MapsKt.putAll(audio, pairs);
        } else {
            Pair[] pairs = new Pair[]{new Pair("codec", "opus"), new Pair("container", "ogg"), new Pair("sample_rate", 48000), new Pair("channels", one), new Pair("input_sample_rate", RangesKt.coerceIn(intValue, 8000, 192000)), new Pair("input_route", str)};
            audio = new TreeMap<>();
            MapsKt.putAll(audio, pairs);
        }
        // The model revision is cut to its first 64 characters.
        Pair[] decodePairs = new Pair[]{new Pair("model_revision", StringsKt.take(revision, 64)), new Pair("backend", "exact"), new Pair("weights_sha256", weightsSha256), new Pair("sdk_version", "4.0.3")};
        TreeMap decode = new TreeMap<>();
        MapsKt.putAll(decode, decodePairs);
        // A build id is kept only if it is exactly 40 lowercase hex characters; anything else,
        // including uppercase hex, leaves out model_build.
        Pattern pattern = Pattern.compile("^[0-9a-f]{40}$");
        if (!pattern.matcher(build).matches()) {
            build = null;
        }
        if (build != null) {
            decode.put("model_build", build);
        }
        // TreeMap keeps the keys in sorted order. os_major is clamped to 1..99, so 0 becomes 1 and
        // 120 becomes 99.
        Pair[] payloadPairs = new Pair[]{new Pair("format", one), new Pair("audio", audio), new Pair("decode", decode), new Pair("contributor", contributor), new Pair("day", this.day), new Pair("device_class", deviceClass), new Pair("os_major", RangesKt.coerceIn(osMajor, 1, 99))};
        TreeMap payload = new TreeMap<>();
        MapsKt.putAll(payload, payloadPairs);
        String consentVersion = this.consentVersion;
        if (consentVersion != null) {
            payload.put("consent_version", consentVersion);
        }
        String consentTextSha256 = this.consentTextSha256;
        if (consentTextSha256 != null) {
            payload.put("consent_text_sha256", consentTextSha256);
        }
        payload.put("contributor_key", contributorKey);
        if (recoveryHash != null) {
            payload.put("recovery_hash", recoveryHash);
        }
        // take_seq is written only for an index of 1 or more.
        if (seq < 1) {
            seqNumber = null;
        }
        if (seqNumber != null) {
            payload.put("take_seq", seqNumber.intValue());
        }
        // gap_ms_prev must lie in 0..3600000 and be a multiple of 100: 1200 is written, while 1250
        // and -100 are dropped.
        if (gapMs != null) {
            int gap = gapMs.intValue();
            if (gap < 0 || gap >= 3600001 || gap % 100 != 0) {
                gapMs = null;
            }
            if (gapMs != null) {
                payload.put("gap_ms_prev", gapMs.intValue());
            }
        }
        // device_model appears only when sanitizeLabel returns a non-null label.
        if (model != null) {
            String sanitizedModel = ReportCodec.sanitizeLabel(model);
            if (sanitizedModel != null) {
                payload.put("device_model", sanitizedModel);
            }
        }
        byte[] bytes = Helpers.toJson(payload).getBytes(Charsets.UTF_8);
        return bytes;
    }
}
