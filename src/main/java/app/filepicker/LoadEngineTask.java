package app.filepicker;

import java.util.concurrent.Callable;

/**
 * A call run on a model's engine executor (kind 2): once the engine calls queued before it have
 * run, it answers the model's current engine.
 */
public final class LoadEngineTask implements Callable<Object> {
    public final int kind;
    public final Object target;

    public LoadEngineTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object call() {
        return ((app.zenbenex.Model) target).getEngine();
    }
}
