package errors;

/** An audio encoder failed: bad input rate, a refused encoder option, or a segment file that cannot be written. */
public class EncodeException extends Exception {
    /** 0 when no code was given; 3 is a failed Opus frame. */
    public final int code;
    /** The codec that failed, or null. */
    public final String codec;

    public EncodeException(String message) {
        this(0, null, message);
    }

    public EncodeException(int code, String codec, String message) {
        super(message);
        this.code = code;
        this.codec = codec;
    }
}
