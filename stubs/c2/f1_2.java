// Stand-in for media3's PlayerMessage, under the name its callers use: target = who handles it, type and payload
// = what it carries, processed = set once delivered.
package c2;

public class f1_2 {
    public interface Target {
        void handleMessage(int type, Object payload) throws n_2;
    }

    public final Target target;
    public final int type;
    public final Object payload;
    public volatile boolean processed;

    public f1_2(Target target, int type, Object payload) {
        this.target = target;
        this.type = type;
        this.payload = payload;
    }
}
