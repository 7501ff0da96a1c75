// Stand-in for a sender that hands a batch to its sink (DispatchTask kind 28; library role not identified), under
// the name its callers use: sink.accept(batch).
package batch;

import java.util.ArrayList;
import java.util.function.Consumer;

public class BatchSender {
    public final Consumer<ArrayList> sink;

    public BatchSender(Consumer<ArrayList> sink) {
        this.sink = sink;
    }
}
