package app.audio2;

/** Opus encoder application modes with their native values. */
public enum OpusApplication {
    /**
     * Values are passed to the native encoder; keep them unchanged.
     */
    AUDIO(2049),
    VOIP(2048),
    RESTRICTED_LOWDELAY(2051);

    public final int value;

    OpusApplication(int value) {
        this.value = value;
    }
}
