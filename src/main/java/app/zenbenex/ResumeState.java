/*
 * Continuation that resumes Session.awaitResult: it stores the resumed value in result, marks
 * label and re-enters awaitResult with itself.
 */
package app.zenbenex;

public final class ResumeState extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object extra;
    public Object result;
    public int label;
    public final Session owner;

    public ResumeState(Session param1Session, kotlin.coroutines.jvm.internal.ContinuationImpl param1AppSettings) {
        super(param1AppSettings);
        this.owner = param1Session;
    }

    @Override
    public final Object invokeSuspend(Object param1Object) {
        this.result = param1Object;
        int i = this.label;
        // The sign bit is set while the low bits are kept; for example, label 2 becomes
        // Integer.MIN_VALUE + 2.
        this.label = i | Integer.MIN_VALUE;
        return this.owner.awaitResult(this);
    }
}
