// Stand-in for media3's ExoPlayerImplInternal as its message delivery is called, under the name its callers use:
// b = deliverMessage (hands the message to its target, then marks it processed).
package c2;

public class m0_2 {
    public static void b(f1_2 message) throws n_2 {
        try {
            message.target.handleMessage(message.type, message.payload);
        } finally {
            message.processed = true;
        }
    }
}
