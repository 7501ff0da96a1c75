/*
 * Static Android helpers that unpack a credential provider's result or error from an Intent and
 * narrow a JobScheduler to the androidx.work namespace. Others detect high text contrast, switch
 * off identity sharing on ActivityOptions, and flatten a Location into a string-keyed map. The
 * methods are independent and keep no state.
 */
package app.zenbenex;

import android.app.ActivityOptions;
import android.app.UiModeManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.credentials.Credential;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialResponse;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import app.credentialerror.CredentialException;
import app.credentialfactory.CredentialErrors;
import app.credentialresult.CredentialResult;
import app.support2.SupportUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public abstract class PlatformHelper {
    /**
     * Returns null when the intent carries no GET_CREDENTIAL_EXCEPTION extra. Otherwise
     * CredentialErrors.create rebuilds the platform exception from its message and type. This
     * typed getSerializableExtra overload needs API 33.
     */
    public static CredentialException parseCredentialException(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        GetCredentialException exception = (GetCredentialException) intent.getSerializableExtra("android.service.credentials.extra.GET_CREDENTIAL_EXCEPTION", GetCredentialException.class);
        if (exception == null) {
            return null;
        }
        String type = exception.getType();
        Intrinsics.checkNotNullExpressionValue(type, "getType(...)");
        return CredentialErrors.create(exception.getMessage(), type);
    }

    /**
     * Returns null when no response extra is present. Otherwise SupportUtils.createCredential
     * converts the credential's type and data Bundle, and the result is wrapped in a
     * CredentialResult.
     */
    public static CredentialResult parseCredentialResponse(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        GetCredentialResponse response = (GetCredentialResponse) intent.getParcelableExtra("android.service.credentials.extra.GET_CREDENTIAL_RESPONSE", GetCredentialResponse.class);
        if (response == null) {
            return null;
        }
        Credential credential = response.getCredential();
        Intrinsics.checkNotNullExpressionValue(credential, "getCredential(...)");
        String type = credential.getType();
        Intrinsics.checkNotNullExpressionValue(type, "getType(...)");
        Bundle data = credential.getData();
        Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
        return new CredentialResult(SupportUtils.createCredential(type, data));
    }

    /**
     * JobScheduler.forNamespace needs API 34; jobs scheduled through the result stay within that
     * namespace.
     */
    public static JobScheduler forWorkScheduler(JobScheduler jobScheduler) {
        JobScheduler forNamespace = jobScheduler.forNamespace("androidx.work.systemjobscheduler");
        Intrinsics.checkNotNullExpressionValue(forNamespace, "forNamespace(...)");
        return forNamespace;
    }

    /**
     * Checks two sources. On API 34 and up, a UiModeManager contrast above 0 returns true at once.
     * Otherwise, or when that call throws, the secure setting is read and only the value 1 counts;
     * any failure there gives false. Example: contrast 0.0 with the setting at 1 still returns
     * true.
     */
    public static boolean isHighContrastEnabled(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        if (Build.VERSION.SDK_INT >= 34) {
            try {
                UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(UiModeManager.class);
                if (uiModeManager != null && uiModeManager.getContrast() > 0.0f) {
                    return true;
                }
            } catch (Throwable e) {
            }
        }
        try {
            return Settings.Secure.getInt(ctx.getContentResolver(), "high_text_contrast_enabled", 0) == 1;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * setShareIdentityEnabled exists from API 34; false keeps the caller's identity from the
     * launched activity.
     */
    public static void disableShareIdentity(ActivityOptions activityOptions) {
        activityOptions.setShareIdentityEnabled(false);
    }

    /**
     * A null location gives null rather than an empty map. latitude, longitude, timestamp and
     * is_mocked are always present; the rest appear only when the Location reports them.
     */
    public static HashMap locationToMap(Location location) {
        if (location == null) {
            return null;
        }
        HashMap map = new HashMap();
        map.put("latitude", Double.valueOf(location.getLatitude()));
        map.put("longitude", Double.valueOf(location.getLongitude()));
        map.put("timestamp", Long.valueOf(location.getTime()));
        // isMock replaced isFromMockProvider on API 31, so the older call is used below it.
        map.put("is_mocked", Boolean.valueOf(Build.VERSION.SDK_INT >= 31 ? location.isMock() : location.isFromMockProvider()));
        if (location.hasAltitude()) {
            map.put("altitude", Double.valueOf(location.getAltitude()));
        }
        if (location.hasVerticalAccuracy()) {
            map.put("altitude_accuracy", Float.valueOf(location.getVerticalAccuracyMeters()));
        }
        if (location.hasAccuracy()) {
            // accuracy, heading, speed and speed_accuracy are boxed as Double, while
            // altitude_accuracy and heading_accuracy stay Float.
            map.put("accuracy", Double.valueOf(location.getAccuracy()));
        }
        if (location.hasBearing()) {
            map.put("heading", Double.valueOf(location.getBearing()));
        }
        if (location.hasBearingAccuracy()) {
            map.put("heading_accuracy", Float.valueOf(location.getBearingAccuracyDegrees()));
        }
        if (location.hasSpeed()) {
            map.put("speed", Double.valueOf(location.getSpeed()));
        }
        if (location.hasSpeedAccuracy()) {
            map.put("speed_accuracy", Double.valueOf(location.getSpeedAccuracyMetersPerSecond()));
        }
        // Later puts override earlier ones. altitude comes first from hasAltitude, then from the
        // geolocator_mslAltitude extra, then on API 34 from the platform MSL altitude, whose
        // accuracy also replaces altitude_accuracy when present. The platform MSL check only runs
        // when extras is non-null.
        if (location.getExtras() != null) {
            if (location.getExtras().containsKey("geolocator_mslAltitude")) {
                map.put("altitude", Double.valueOf(location.getExtras().getDouble("geolocator_mslAltitude")));
            }
            if (location.getExtras().containsKey("geolocator_mslSatelliteCount")) {
                // Bundle.getDouble yields 0.0 when the stored value is not a double, so a count
                // stored as an int reads as 0.
                map.put("gnss_satellite_count", Double.valueOf(location.getExtras().getDouble("geolocator_mslSatelliteCount")));
            }
            if (location.getExtras().containsKey("geolocator_mslSatellitesUsedInFix")) {
                map.put("gnss_satellites_used_in_fix", Double.valueOf(location.getExtras().getDouble("geolocator_mslSatellitesUsedInFix")));
            }
            if (Build.VERSION.SDK_INT >= 34 && location.hasMslAltitude()) {
                map.put("altitude", Double.valueOf(location.getMslAltitudeMeters()));
                if (location.hasMslAltitudeAccuracy()) {
                    map.put("altitude_accuracy", Float.valueOf(location.getMslAltitudeAccuracyMeters()));
                }
            }
        }
        return map;
    }
}
