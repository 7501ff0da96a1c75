/*
 * Keeps the last verified remote config in two places: on disk as a raw body file plus a JSON
 * metadata file (signature, key id, ETag), and in memory in a volatile field. applyResponse
 * verifies a new HTTP response, writes both files through temporary files and renames, and then
 * replaces the in-memory copy; a 304 response falls back to load. load returns the in-memory copy
 * while its expires_at lies ahead. Otherwise it re-reads both files, re-verifies them against the
 * trusted keys and the current time, and caches the result, which may be null. reusableEtag builds
 * on load to offer the stored ETag only while enough validity remains.
 */
package app.cloud;

import util.Helpers;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConfigCache {
    public final File dir;
    public final List trustedKeys;
    /**
     * Returns the current time in milliseconds. Every caller divides by 1000 to compare it with
     * expires_at, which is in seconds.
     */
    public final kotlin.jvm.functions.Function0 clock;
    public final File bodyFile;
    public final File metaFile;
    /**
     * Volatile so other threads see the latest assignment. It is null when the last load found
     * nothing valid.
     */
    public volatile RemoteConfig cached;

    public ConfigCache(File dir, List trustedKeys, kotlin.jvm.functions.Function0 clock) {
        this.dir = dir;
        this.trustedKeys = trustedKeys;
        this.clock = clock;
        this.bodyFile = new File(dir, "config.body");
        this.metaFile = new File(dir, "config.meta.json");
    }

    // Returns the stored ETag only while the cached config has at least an hour left.
    public final String reusableEtag() {
        // This may hit the disk and replace cached as a side effect.
        RemoteConfig config = load();
        if (config != null) {
            Object expiresValue = config.raw.get("expires_at");
            Double expiresAt = expiresValue instanceof Double ? (Double) expiresValue : null;
            // expires_at counts only when the parsed value is a Double; any other value becomes 0
            // and reads as long expired. For example, expires_at 10000.0 and a clock of 6400000 ms
            // (6400 s) leave exactly 3600 s, so the ETag is offered; 6401 s would give null.
            long expiresSec = expiresAt != null ? (long) expiresAt.doubleValue() : 0L;
            if (expiresSec - (((Number) this.clock.invoke()).longValue() / 1000) >= 3600) {
                Map meta;
                try {
                    // A missing or malformed metadata file yields a null ETag rather than an
                    // exception.
                    Serializable parsed = Helpers.parseJson(kotlin.io.FilesKt.readText(this.metaFile, kotlin.text.Charsets.UTF_8));
                    meta = parsed instanceof Map ? (Map) parsed : null;
                } catch (Exception unused) {
                    meta = null;
                }
                Object etag = meta != null ? meta.get("etag") : null;
                if (etag instanceof String) {
                    return (String) etag;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    public final RemoteConfig load() {
        long nowSec = ((Number) this.clock.invoke()).longValue() / 1000;
        RemoteConfig current = this.cached;
        if (current != null) {
            Object expiresValue = current.raw.get("expires_at");
            Double expiresAt = expiresValue instanceof Double ? (Double) expiresValue : null;
            // The comparison is strict, so a config whose expires_at equals the current second is
            // treated as expired and reloaded.
            if ((expiresAt != null ? (long) expiresAt.doubleValue() : 0L) > nowSec) {
                return current;
            }
        }
        Map meta;
        try {
            // Without readable metadata no body is verified, and the cache ends up null.
            Serializable parsed = Helpers.parseJson(kotlin.io.FilesKt.readText(this.metaFile, kotlin.text.Charsets.UTF_8));
            meta = parsed instanceof Map ? (Map) parsed : null;
        } catch (Exception unused) {
            meta = null;
        }
        RemoteConfig remoteConfig = null;
        if (meta != null) {
            byte[] bytes;
            try {
                bytes = kotlin.io.FilesKt.readBytes(this.bodyFile);
            } catch (Exception unused) {
                bytes = null;
            }
            if (bytes != null) {
                try {
                    kotlin.text.Regex md5 = RemoteConfig.md5Pattern;
                    Object signature = meta.get("signature");
                    Object keyId = meta.get("kid");
                    // The stored body is verified again on each disk read, using the signature and
                    // kid saved in the metadata. Non-string values in the metadata are passed on
                    // as null.
                    remoteConfig = ReportCodec.verifySignedBody(bytes, signature instanceof String ? (String) signature : null, keyId instanceof String ? (String) keyId : null, this.trustedKeys, nowSec);
                } catch (Exception e) {
                    // Only a rejected config is dropped; other failures propagate.
                    if (!(e instanceof ConfigException)) {
                        throw e;
                    }
                }
            }
        }
        // This is assigned even when the result is null, so a failed reload clears the in-memory
        // copy.
        this.cached = remoteConfig;
        return remoteConfig;
    }

    public final RemoteConfig applyResponse(HttpResponse r) throws FileNotFoundException {
        // A 304 response has no new body, so the copy already on disk is reloaded and re-verified.
        if (r.statusCode == 304) {
            return load();
        }
        long nowSec = ((Number) this.clock.invoke()).longValue() / 1000;
        kotlin.text.Regex md5 = RemoteConfig.md5Pattern;
        // Verification runs before anything is written. If it throws, the files and cached stay as
        // they were.
        RemoteConfig signedBody = ReportCodec.verifySignedBody(r.body, r.header("x-qlab-signature"), r.header("x-qlab-key-id"), this.trustedKeys, nowSec);
        File dir = this.dir;
        dir.mkdirs();
        File bodyTmp = new File(dir, "config.body.tmp");
        kotlin.io.FilesKt.writeBytes(bodyTmp, r.body);
        LinkedHashMap meta = kotlin.collections.MapsKt.linkedMapOf(new kotlin.Pair[]{new kotlin.Pair("signature", r.header("x-qlab-signature")), new kotlin.Pair("kid", r.header("x-qlab-key-id")), new kotlin.Pair("etag", r.header("etag"))});
        // The body is written to a temporary file and then renamed over the target. If the rename
        // fails, the target is deleted and the rename is tried once more.
        if (!bodyTmp.renameTo(this.bodyFile)) {
            this.bodyFile.delete();
            bodyTmp.renameTo(this.bodyFile);
        }
        File metaTmp = new File(dir, "config.meta.json.tmp");
        // Metadata is written after the body. It holds the same signature and key-id headers used
        // for verification above, which load later passes back to verifySignedBody.
        kotlin.io.FilesKt.writeText(metaTmp, Helpers.toJson(meta), kotlin.text.Charsets.UTF_8);
        if (!metaTmp.renameTo(this.metaFile)) {
            this.metaFile.delete();
            metaTmp.renameTo(this.metaFile);
        }
        this.cached = signedBody;
        return signedBody;
    }
}
