package app.audio2;

/** What reading one piece of the contributor state gave: the bytes (Found), nothing (Absent), or an unreadable piece (BufferedPayload). */
public abstract sealed class ReadResult permits Found, Absent, BufferedPayload {
}
