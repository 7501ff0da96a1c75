// Stand-in for WorkManager's Processor.startWork transaction body (one kind of an R8-merged callable class), under
// the name app.zenbenex.TaskRunnable uses: kind 2 = add the work's tags to the list and answer its work spec.
package ai.quaroren.tajweedformer.core;

import java.util.List;
import java.util.concurrent.Callable;

public class CoreCallable implements Callable<Object> {
    public final l5.c_2 processor;
    public final List tags;
    public final String workSpecId;
    public final int kind;

    public CoreCallable(l5.c_2 processor, List tags, String workSpecId, int kind) {
        this.processor = processor;
        this.tags = tags;
        this.workSpecId = workSpecId;
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object call() {
        List<String> known = processor.e.tags.get(workSpecId);
        if (known != null) {
            tags.addAll(known);
        }
        return processor.e.specs.get(workSpecId);
    }
}
