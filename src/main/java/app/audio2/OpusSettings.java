/*
 * Holds a fixed set of Opus encoder options with value equality. The only constructor takes no
 * arguments, so every instance equals DEFAULT. equals, hashCode and toString also cover a
 * constrained-VBR setting that has no field and is always false.
 */
package app.audio2;

/*
Default encoder settings: application AUDIO, bitrate 192000, complexity 10,
VBR on, bandwidth FULLBAND, signal AUTO and a 20 ms frame.
 */

public final class OpusSettings {
    public final int bitrate;
    public final Bandwidth bandwidth;
    public static final OpusSettings DEFAULT = new OpusSettings();
    public final OpusApplication application;
    /**
     * Frame length in milliseconds as a double. equals uses Double.compare, so NaN equals NaN and
     * 0.0 differs from -0.0.
     */
    public final double frameMs;
    public final int complexity;
    public final AudioApplication signal;
    public final boolean vbr;

    public OpusSettings() {
        this.application = OpusApplication.AUDIO;
        this.bitrate = 192_000;
        this.complexity = 10;
        this.vbr = true;
        this.bandwidth = Bandwidth.FULLBAND;
        this.signal = AudioApplication.AUTO;
        this.frameMs = 20.0;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof OpusSettings) {
                OpusSettings settings = (OpusSettings)other;
                if (this.application != settings.application) return false;
                if (this.bitrate != settings.bitrate) return false;
                if (this.complexity != settings.complexity) return false;
                if (this.vbr != settings.vbr) return false;
                if (this.bandwidth != settings.bandwidth) return false;
                if (this.signal != settings.signal) return false;
                if (Double.compare(this.frameMs, settings.frameMs) != 0) return false;
            } else return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.application.hashCode();
        result = 31 * result + Integer.hashCode(this.bitrate);
        result = 31 * result + Integer.hashCode(this.complexity);
        result = 31 * result + Boolean.hashCode(this.vbr);
        // Stands for constrainedVbr, which has no field and is always false, so it adds the same
        // constant to every hash.
        result = 31 * result + Boolean.hashCode(false);
        result = 31 * result + this.bandwidth.hashCode();
        result = 31 * result + this.signal.hashCode();
        result = 31 * result + Double.hashCode(this.frameMs);
        return result;
    }

    @Override
    public String toString() {
        return "OpusSettings(application=" + this.application + ", bitrate=" + this.bitrate + ", complexity=" + this.complexity + ", vbr=" + this.vbr + ", " + "constrainedVbr=" + false + ", bandwidth=" + this.bandwidth + ", signal=" + this.signal + ", frameMs=" + this.frameMs + ')';
    }
}
