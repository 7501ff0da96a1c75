/*
 * Holds one report's fields, and toMap serializes them into an ordered map keyed by snake_case
 * names. stage, reason and code are null-checked at construction. count, firstLaunch and detail
 * stay mutable, so a payload can be adjusted before it is mapped.
 */
package app.cloud;

import java.util.LinkedHashMap;
import java.util.Map;

/** Report body. */
public final class ReportPayload {
    public final String day;
    public final String sig;
    public final String stage;
    public final String reason;
    public final String code;
    public final Integer httpStatus;
    public int count;
    public final boolean firstReport;
    public boolean firstLaunch;
    public Map detail;

    public ReportPayload(String day, String sig, String stage, String reason, String code, Integer httpStatus, int count, boolean firstReport, boolean firstLaunch, Map detail) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stage, "stage");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reason, "reason");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(code, "code");
        this.day = day;
        this.sig = sig;
        this.stage = stage;
        this.reason = reason;
        this.code = code;
        this.httpStatus = httpStatus;
        this.count = count;
        this.firstReport = firstReport;
        this.firstLaunch = firstLaunch;
        this.detail = detail;
    }

    /**
     * Builds a fresh LinkedHashMap on each call, in the fixed order day, sig, stage, reason, code,
     * http_status, count, first_report, first_launch, detail. Null values stay as entries, and
     * detail is stored as the same map reference.
     */
    public final LinkedHashMap toMap() {
        kotlin.Pair[] pairArray = new kotlin.Pair[]{new kotlin.Pair("day", this.day), new kotlin.Pair("sig", this.sig), new kotlin.Pair("stage", this.stage), new kotlin.Pair("reason", this.reason), new kotlin.Pair("code", this.code), new kotlin.Pair("http_status", this.httpStatus), new kotlin.Pair("count", this.count), new kotlin.Pair("first_report", this.firstReport), new kotlin.Pair("first_launch", this.firstLaunch), new kotlin.Pair("detail", this.detail)};
        return kotlin.collections.MapsKt.linkedMapOf(pairArray);
    }
}
