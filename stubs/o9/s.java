// Stand-in for AndroidX DataStore's SimpleActor as its scope-completion handler reads it, under the name its
// callers use: u = the actor's message queue (a kotlinx Channel). R8 merged datatransport's WorkInitializer into
// the same name: v = its SynchronizationGuard.
package o9;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

public class s {
    public final Channel u = ChannelKt.Channel(Channel.UNLIMITED, BufferOverflow.SUSPEND, null);
    public Object v;
}
