// Stand-in for a library task queue bound to a coroutine scope (its real class is not known), under the name
// its callers use: it keeps its name, mode and scope.
package channels;

import kotlinx.coroutines.CoroutineScope;

public class ScopedChannel {
    public final String name;
    public final ChannelMode mode;
    public final CoroutineScope scope;

    public ScopedChannel(String name, ChannelMode mode, CoroutineScope scope) {
        this.name = name;
        this.mode = mode;
        this.scope = scope;
    }
}
