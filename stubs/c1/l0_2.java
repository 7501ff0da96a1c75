// Stand-in for AndroidX DataStore's Message.Update (an update waiting in the actor's queue), under the name its
// callers use: b = the deferred its caller awaits (ack).
package c1;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;

public class l0_2 {
    public final CompletableDeferred b = CompletableDeferredKt.CompletableDeferred(null);
}
