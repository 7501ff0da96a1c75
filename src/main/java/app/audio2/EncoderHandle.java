package app.audio2;

/** An encoder whose resources are released by close(). */
public interface EncoderHandle extends AutoCloseable {}
