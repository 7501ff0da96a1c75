/*
 * Serves as the callback CoreEngine passes to openModel, with kind 0 on the first attempt and kind
 * 1 on the retry; both kinds call forgetLease on the owner's lease client with the stored session,
 * so kind changes nothing here.
 */
package ai.quaroren.tajweedformer.core;

/** Releases the engine's lease on [session] when invoked. */
public final class DeferredTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final int kind;
    public final ModelInstaller owner;
    public final CoreSession session;

    public DeferredTask(ModelInstaller owner, CoreSession session, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
        this.session = session;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                this.owner.engine.forgetLease(this.session);
                return kotlin.Unit.INSTANCE;

            default:
                this.owner.engine.forgetLease(this.session);
                return kotlin.Unit.INSTANCE;
        }
    }
}
