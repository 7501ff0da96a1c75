/*
 * Immutable holder of device strings, a record, a lease store and Kotlin callbacks; its getters
 * either return a field or call a stored callback each time they are used. Only soc, records, os,
 * clock and dispatchId are checked for null in the constructor, so the other references may be
 * null. A getter that invokes a null callback throws NullPointerException when it is called, not
 * when the config is built.
 */
package ai.quaroren.tajweedformer.core;

import app.zenbenex.ConfigRecord;

public final class CoreConfig {
    public final String soc;
    public final String board;
    public final ConfigRecord cpuInfo;
    public final device.ContextFactory memoryInfo;
    public final LeaseStore records;
    public final kotlin.jvm.functions.Function1 hashSource;
    public final kotlin.jvm.functions.Function0 signer;
    /**
     * Fixed value, not taken from the constructor, so every instance reports the same version.
     */
    public final String version = "4.0.3";
    public final String os;
    public final kotlin.jvm.functions.Function0 clock;
    /**
     * Fixed at 20000 ms (20 s) for every instance; getCompileTimeoutMs returns it unchanged.
     */
    public final long timeoutMillis = 20000L;
    public final String dispatchId;
    public final kotlin.jvm.functions.Function0 idGenerator;
    public final kotlin.jvm.functions.Function0 dispatcher;

    public CoreConfig(
            String soc,
            String board,
            ConfigRecord cpuInfo,
            device.ContextFactory memoryInfo,
            LeaseStore records,
            kotlin.jvm.functions.Function1 hashSource,
            kotlin.jvm.functions.Function0 signer,
            String os,
            kotlin.jvm.functions.Function0 clock,
            String dispatchId,
            kotlin.jvm.functions.Function0 idGenerator,
            kotlin.jvm.functions.Function0 dispatcher) {
        // These five checks run before any field is assigned, so a null here throws before an
        // instance exists; board, cpuInfo, memoryInfo and the other callbacks are not checked.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(soc, "soc");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(records, "records");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(os, "os");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(clock, "clock");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dispatchId, "dispatchId");
        this.soc = soc;
        this.board = board;
        this.cpuInfo = cpuInfo;
        this.memoryInfo = memoryInfo;
        this.records = records;
        this.hashSource = hashSource;
        this.signer = signer;
        this.os = os;
        this.clock = clock;
        this.dispatchId = dispatchId;
        this.idGenerator = idGenerator;
        this.dispatcher = dispatcher;
    }

    // The names Model.kt reads this configuration by, when it prepares a model on the accelerator
    // of this SoC: the verdict rows, the dispatch, the compile timeout, the time stamp of a verdict
    // (beside the version and os fields) and the callbacks the config was built with.
    public final LeaseStore getLeases() { return records; }
    public final String getDispatch() { return dispatchId; }
    public final String getId() { return soc; }
    public final long getCompileTimeoutMs() { return timeoutMillis; }
    public final ConfigRecord getTolerances() { return cpuInfo; }
    /**
     * Calls the clock on each read and casts the result to Number, so a callback returning a
     * non-number throws ClassCastException.
     */
    public final long runtimeBuild() { return ((Number) clock.invoke()).longValue(); }
    /**
     * Passes the event to hashSource and ignores whatever it returns.
     */
    public final void events(PromotionInfo event) { hashSource.invoke(event); }
    /**
     * Works only when the object passed as memoryInfo also implements Function0; any other object
     * throws ClassCastException here, and the callback's result must be a List.
     */
    public final java.util.List goldenClips() { return (java.util.List) ((kotlin.jvm.functions.Function0) (Object) memoryInfo).invoke(); }
    /**
     * Returns the signer callback's result as it is, so it may be null.
     */
    public final Double minSpeedup() { return (Double) signer.invoke(); }
    /**
     * Unboxes the callback's result, so a null result throws NullPointerException instead of
     * returning false.
     */
    public final boolean hasCapacity() { return (Boolean) idGenerator.invoke(); }
    public final void onNoCapacity() { dispatcher.invoke(); }
}
