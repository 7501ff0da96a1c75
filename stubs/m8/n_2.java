// Stand-in for Play Core's lazy provider (DoubleCheck), under the name its callers use: c = get; the value is
// made once by the given factory.
package m8;

import java.util.function.Supplier;

public class n_2 {
    private final Supplier<Object> factory;
    private Object value;

    public n_2(Supplier<Object> factory) {
        this.factory = factory;
    }

    public synchronized Object c() {
        if (value == null) {
            value = factory.get();
        }
        return value;
    }
}
