// Stand-in for a library job (DispatchTask kinds 24/25; library not identified), under the name its callers use:
// handle = the handle attached to it, onChange = run when its state changes.
package jobs;

public class Job {
    public JobHandle handle;
    public Runnable onChange;
}
