package app.audio2;



import java.io.Serializable;

/** Storage op returned a value. */
public final class Found extends ReadResult {
    /**
     * Declared as Object, though the constructor accepts only Serializable values.
     */
    public final Object value;

    public Found(Serializable value) {
        this.value = value;
    }
}
