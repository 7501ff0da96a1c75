// Stand-in for an unidentified library role that R8 merged under the name app.zenbenex.Session:
// CallbackDispatch kind 8 reads its owner thread and cancels the timeout kept in its parent's
// state. Nothing in the project builds kind 8; this gives the line the members it reads.
package app.roles;

public class TimeoutSession {
    public Thread thread;
    public final Parent parent = new Parent();

    public static class Parent {
        public final State state = new State();
    }

    public static class State {
        public final Timeout timeout = new Timeout();
    }

    public static class Timeout {
        public volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }
    }
}
