package app.cloud;

import java.util.LinkedHashMap;
import java.util.Map;

/** Report body. */
public final class ReportPayload {
    /**
     * stage, reason and code must be non-null. day, sig, httpStatus and detail may be null and are
     * still emitted as keys.
     */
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
        gd.j_2.e(stage, "stage");
        gd.j_2.e(reason, "reason");
        gd.j_2.e(code, "code");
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

    public final LinkedHashMap toMap() {
        // The map keys are fixed snake_case strings, so renaming a Java field does not change the
        // output. Keys come out in this order in the returned LinkedHashMap.
        rc.f_2[] pairArray = new rc.f_2[]{new rc.f_2("day", this.day), new rc.f_2("sig", this.sig), new rc.f_2("stage", this.stage), new rc.f_2("reason", this.reason), new rc.f_2("code", this.code), new rc.f_2("http_status", this.httpStatus), new rc.f_2("count", this.count), new rc.f_2("first_report", this.firstReport), new rc.f_2("first_launch", this.firstLaunch), new rc.f_2("detail", this.detail)};
        return sc.w_2.H(pairArray);
    }
}
