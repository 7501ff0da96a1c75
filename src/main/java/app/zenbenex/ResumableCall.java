/*
 * When a suspended createModel call resumes, invokeSuspend stores the result in argument, sets the
 * top bit of stateFlags and re-enters createModel with null, zero and this object.
 */
package app.zenbenex;

import app.audio.AudioLoader;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension frame of ModelLoader.createModel.
public final class ResumableCall extends ContinuationImpl {

    public final ModelLoader  outer;
    public ModelLoader store;
    public AudioLoader loader;
    public Model pending;
    public Object argument;
    public int stateFlags;
    public int index;

    /**
     * outer is the loader whose createModel is re-entered; completion goes to the base class.
     */
    public ResumableCall(ModelLoader outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.argument = result;
        this.stateFlags |= 0x80000000;

        return this.outer.createModel(null, 0x00000000, this);
    }
}
