package ai.quaroren.tajweedformer.core;

/** Releases the engine's lease on [session] when invoked. */
public final class DeferredTask extends gd.k implements fd.a_2 {

    public final int kind;
    public final ModelInstaller owner;
    public final Core session;

    public DeferredTask(ModelInstaller owner, Core session, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
        this.session = session;
    }

    @Override
    public final Object b() {
        // Both kinds release the same lease. CoreEngine passes 0 for the first open and 1 for the
        // retry.
        switch (kind) {
            case 0:
                this.owner.engine.forgetLease(this.session);
                return rc.u_2.a;

            default:
                this.owner.engine.forgetLease(this.session);
                return rc.u_2.a;
        }
    }
}
