package app.cloud;

/**
 * One model load as the day's report counts it: the model's canonical name (revision), context,
 * backend description, load time in milliseconds, whether the load was cold, and the build when it
 * is a known one. BranchLambda kind 15 files the load time under the cohort of these four keys.
 */
public final class EventData {
    public final String revision;
    public final String context;
    public final String backend;
    public final double duration;
    public final boolean cold;
    public final String build;

    public EventData(String revision, String context, String backend, double duration, boolean cold, String build) {
        this.revision = revision;
        this.context = context;
        this.backend = backend;
        this.duration = duration;
        this.cold = cold;
        this.build = build;
    }
}
