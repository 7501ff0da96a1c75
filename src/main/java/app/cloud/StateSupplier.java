package app.cloud;

import java.io.File;
import java.security.SecureRandom;
import java.util.Map;

/** Session state supplier. */
public final class StateSupplier extends gd.k implements fd.a_2 {
    public final int index;
    public final CloudManager manager;

    public StateSupplier(CloudManager manager, int index) {
        this.index = index;
        this.manager = manager;
        super(0);
    }

    @Override
    public final Object b() {
        // 0 reads the "endpoints" entry, 1 records expired events, 2 returns the stable bucket,
        // and 3 returns the quota. Any other index clears the hold.
        switch (this.index) {
            case 0: {
                RemoteConfig cfg = this.manager.configStore.current();
                if (cfg != null) {
                    Map map = cfg.raw;
                    if (map != null) {
                        return map.get("endpoints");
                    }
                }
                return null;
            }
            case 1:
                // Mask 252 nulls every optional field, leaving only stage "events" and reason
                // "expired".
                this.manager.recordError(new ErrorCause("events", "expired", null, null, null, null, null, 252));
                return rc.u_2.a;
            case 2: {
                CloudManager manager = this.manager;
                File dir = manager.cloudDir;
                // The file holds one decimal integer, so a bucket in [0, 100) stays the same
                // across launches.
                File file = new File(dir, "bucket");
                int bucket = -1;
                File src = file.isFile() ? file : null;
                int bucketSeed = bucket;
                if (src != null) {
                    String raw = pd.p_2.n0(cd.k.Z0(src, pd.a_2.a)).toString();
                    if (raw != null) {
                        Integer parsed = pd.x_2.E(raw);
                        if (parsed != null) {
                            bucketSeed = parsed;
                            // Out-of-range or unparsable content, such as "150" or "abc", falls
                            // back to -1 so a fresh bucket overwrites it.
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
                    bucketSeed = new SecureRandom().nextInt(100);
                    // Creates the directory first so the write succeeds before the cloud directory
                    // exists.
                    dir.mkdirs();
                    cd.k.b1(file, String.valueOf(bucketSeed));
                }

                return bucketSeed;
            }
            case 3: {
                RemoteConfig cfg = this.manager.configStore.current();
                if (cfg != null) {
                    CloudSettings sett = cfg.settings;
                    if (sett != null) {
                        return sett.quota;
                    }
                }
                return null;
            }
            default:
                this.manager.holdStore.setHeld(false);
                return rc.u_2.a;
        }
    }
}
