// Stand-in for Firebase Messaging's getToken runnable (an R8 lambda), under the name its callers use: kind 0 sets
// the completion source's result to the messaging instance's token, or its exception.
package recorder;

import com.google.firebase.messaging.FirebaseMessaging;

public final class m_2 implements Runnable {
    private final int kind;
    private final FirebaseMessaging messaging;
    private final f8.i_2 source;

    public m_2(int kind, FirebaseMessaging messaging, f8.i_2 source) {
        this.kind = kind;
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            source.b(messaging.c());
        } catch (Exception e) {
            source.c(e);
        }
    }
}
