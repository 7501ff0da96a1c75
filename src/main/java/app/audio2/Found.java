package app.audio2;

import app.util.AppUtils;

import java.io.Serializable;

/** Storage op returned a value. */
public final class Found extends AppUtils {
    /**
     * Declared as Object, though the constructor accepts only Serializable values.
     */
    public final Object value;

    public Found(Serializable value) {
        this.value = value;
    }
}
