package app.zenbenex;

/** An event a recognition session sends on its output channel (speech start/end, backend change, end). */
public abstract class SessionEvent {
}
