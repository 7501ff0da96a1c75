// Stand-in for Firebase Messaging's TopicsSubscriber, under the name its callers use: it holds what the
// subscriber works with (messaging, metadata, topics store, rpc, context, executor); topic syncing is not part
// of this stand-in.
package o9;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class x_2 {
    public final FirebaseMessaging firebaseMessaging;
    public final o_2 metadata;
    public final w_2 store;
    public final Object rpc;
    public final Context context;
    public final ScheduledThreadPoolExecutor syncExecutor;

    public x_2(FirebaseMessaging firebaseMessaging, o_2 metadata, w_2 store, Object rpc, Context context,
            ScheduledThreadPoolExecutor syncExecutor) {
        this.firebaseMessaging = firebaseMessaging;
        this.metadata = metadata;
        this.store = store;
        this.rpc = rpc;
        this.context = context;
        this.syncExecutor = syncExecutor;
    }
}
