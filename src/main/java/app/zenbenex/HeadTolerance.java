/*
 * Holds three limits for a head, an edit count and two lp values named mean and p99, as an
 * immutable value with field-wise equality, hashing and a readable toString.
 */
package app.zenbenex;

public final class HeadTolerance {
    public final double lpMean;
    public final double lpP99;
    public final int tokenEdits;

    public HeadTolerance(int tokenEdits, double lpMean, double lpP99) {
        this.tokenEdits = tokenEdits;
        this.lpMean = lpMean;
        this.lpP99 = lpP99;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HeadTolerance)) {
            return false;
        }
        HeadTolerance headTolerance = (HeadTolerance) obj;
        if (this.tokenEdits != headTolerance.tokenEdits) {
            return false;
        }
        // Double.compare rather than == makes NaN equal to NaN and keeps 0.0 and -0.0 apart,
        // matching hashCode, which hashes the raw bits.
        if (Double.compare(this.lpMean, headTolerance.lpMean) == 0) {
            return Double.compare(this.lpP99, headTolerance.lpP99) == 0;
        }
        return false;
    }

    public final int hashCode() {
        int hashCode = Integer.hashCode(this.tokenEdits) * 31;
        long doubleToLongBits = java.lang.Double.doubleToLongBits(this.lpMean);
        // Each double is folded to an int by XORing its high and low 32 bits, then combined as
        // ((edits * 31 + mean) * 31) + p99.
        int i = ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32))) + hashCode;
        long doubleToLongBits2 = java.lang.Double.doubleToLongBits(this.lpP99);
        return ((int) (doubleToLongBits2 ^ (doubleToLongBits2 >>> 32))) + (i * 31);
    }

    public final String toString() {
        return "HeadTolerance(tokenEdits=" + this.tokenEdits + ", lpMean=" + this.lpMean + ", lpP99=" + this.lpP99 + ")";
    }

    // Model.kt's names for the three limits.
    public final int getMaxEdits() { return tokenEdits; }
    public final double getMaxMean() { return lpMean; }
    public final double getMaxP99() { return lpP99; }
}
