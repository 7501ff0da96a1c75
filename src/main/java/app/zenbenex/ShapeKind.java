/*
 * Four shape kinds, each with a float scale: 1.9 for WAVEFORM and 1.8 for the rest.
 */
package app.zenbenex;

public enum ShapeKind {
    WAVEFORM(1.9f), MIC(1.8f), SHIELD(1.8f), TOGGLE(1.8f);

    public final float scale;

    ShapeKind(float scale) {
        this.scale = scale;
    }
}
