// Stand-in for AndroidX DataStore's StorageConnection (the open connection to the store's file), under the name
// its callers use: close releases it.
package c1;

import java.io.Closeable;

public class h0_2 implements Closeable {
    public volatile boolean closed;

    @Override
    public void close() {
        closed = true;
    }
}
