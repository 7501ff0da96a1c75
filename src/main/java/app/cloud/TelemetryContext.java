/*
 * Value type bundling the app identity and device info sent with telemetry, with platform always
 * "android". Equality, hash and string form all cover app, device and platform.
 */
package app.cloud;

import kotlin.jvm.internal.Intrinsics;

/** App, device and product sent with telemetry. */
public final class TelemetryContext {
    public final AppIdentity app;
    public final DeviceInfo device;
    public final String platform;

    public TelemetryContext(AppIdentity app, DeviceInfo device) {
        this.app = app;
        this.device = device;
        this.platform = "android";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TelemetryContext)) {
            return false;
        }
        TelemetryContext other = (TelemetryContext) o;
        if (!Intrinsics.areEqual(app, other.app)) {
            return false;
        }
        if (!Intrinsics.areEqual(device, other.device)) {
            return false;
        }
        if (!Intrinsics.areEqual(platform, other.platform)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash with the usual 31 multiplier; app and device are dereferenced directly, so both
        // must be non-null.
        int result = app.hashCode() * 31;
        result = (device.hashCode() + result) * 31;
        return platform.hashCode() + result;
    }

    @Override
    public final String toString() {
        // The platform field is printed under the label product.
        return "TelemetryContext(app=" + app + ", device=" + device + ", product=" + platform + ")";
    }
}
