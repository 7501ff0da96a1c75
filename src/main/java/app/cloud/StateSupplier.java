/*
 * Zero-argument suppliers over a CloudManager, chosen by index. They return the remote-config
 * endpoints, record an events/expired error, return a persisted bucket number in [0, 100), return
 * the project number, or clear the hold. The config lookups return null whenever the config or the
 * needed part of it is absent.
 */
package app.cloud;

import java.io.File;
import java.security.SecureRandom;
import java.util.Map;

/** Session state supplier. */
public final class StateSupplier extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int index;
    public final CloudManager manager;

    public StateSupplier(CloudManager manager, int index) {
        super(0);
        this.index = index;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0: {
                RemoteConfig cfg = this.manager.configStore.load();
                if (cfg != null) {
                    Map map = cfg.raw;
                    if (map != null) {
                        // Returns whatever the raw config holds under endpoints, untyped, or null
                        // if that key is absent.
                        return map.get("endpoints");
                    }
                }
                return null;
            }
            case 1:
                // Mask 252 nulls every optional field, so only stage and reason are recorded.
                this.manager.recordError(new ErrorCause("events", "expired", null, null, null, null, null, 252));
                return kotlin.Unit.INSTANCE;
            case 2: {
                CloudManager manager = this.manager;
                File dir = manager.cloudDir;
                // The bucket lives in a file named bucket inside cloudDir, stored as trimmed
                // decimal text.
                File file = new File(dir, "bucket");
                int bucket = -1;
                File src = file.isFile() ? file : null;
                int bucketSeed = bucket;
                if (src != null) {
                    String raw = kotlin.text.StringsKt.trim(kotlin.io.FilesKt.readText(src, kotlin.text.Charsets.UTF_8)).toString();
                    if (raw != null) {
                        Integer parsed = kotlin.text.StringsKt.toIntOrNull(raw);
                        if (parsed != null) {
                            bucketSeed = parsed;
                            // -1 marks a missing, unparsable or out-of-range value: " 42\n" yields
                            // 42, while "150", "-3" or "abc" fall back to -1.
                            if (bucketSeed < 0 || bucketSeed >= 100) {
                                bucketSeed = bucket;
                            }
                        } else {
                            bucketSeed = bucket;
                        }
                    } else {
                        bucketSeed = bucket;
                    }
                }

                // No valid stored bucket: pick one in [0, 100) and persist it.
                if (bucketSeed == bucket) {
                    // The new value overwrites any invalid file, after creating cloudDir, so later
                    // calls read the same bucket back.
                    bucketSeed = new SecureRandom().nextInt(100);
                    dir.mkdirs();
                    kotlin.io.FilesKt.writeText(file, String.valueOf(bucketSeed), kotlin.text.Charsets.UTF_8);
                }

                return bucketSeed;
            }
            case 3: {
                RemoteConfig cfg = this.manager.configStore.load();
                if (cfg != null) {
                    CloudSettings sett = cfg.settings;
                    if (sett != null) {
                        return sett.projectNumber;
                    }
                }
                return null;
            }
            default:
                this.manager.holdStore.setHeld(false);
                return kotlin.Unit.INSTANCE;
        }
    }
}
