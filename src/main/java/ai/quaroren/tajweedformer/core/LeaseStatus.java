/*
 * Immutable snapshot of the lease state read by CoreSession.readLeaseStatus: four flags and three
 * numbers, in the order the core returns them. Two snapshots are equal only when all seven fields
 * match, and hashCode and toString use the same fields in the same order.
 */
package ai.quaroren.tajweedformer.core;

import unnamed.Helpers;

public final class LeaseStatus {

    public final boolean hasLease;
    public final boolean valid;
    public final boolean refreshDue;
    public final boolean stopped;
    /**
     * now, exp and refreshAfter are copied unchanged from the core's output slots 4 to 6; no unit
     * conversion is done.
     */
    public final long now;
    public final long exp;
    public final long refreshAfter;

    public LeaseStatus(boolean hasLease, boolean valid, boolean refreshDue, boolean stopped, long now, long exp, long refreshAfter) {
        this.hasLease = hasLease;
        this.valid = valid;
        this.refreshDue = refreshDue;
        this.stopped = stopped;
        this.now = now;
        this.exp = exp;
        this.refreshAfter = refreshAfter;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LeaseStatus)) {
            return false;
        }
        LeaseStatus leaseStatus = (LeaseStatus) o;
        if (this.hasLease != leaseStatus.hasLease) {
            return false;
        }
        if (this.valid != leaseStatus.valid) {
            return false;
        }
        if (this.refreshDue != leaseStatus.refreshDue) {
            return false;
        }
        if (this.stopped != leaseStatus.stopped) {
            return false;
        }
        if (this.now != leaseStatus.now) {
            return false;
        }
        if (this.exp != leaseStatus.exp) {
            return false;
        }
        return this.refreshAfter == leaseStatus.refreshAfter;
    }

    @Override
    public final int hashCode() {
        // Mixes the fields in declaration order, passing 31 at each step, and adds the hash of
        // refreshAfter last, so equal snapshots hash alike.
        return Long.hashCode(this.refreshAfter) + Helpers.hashLong(this.exp, Helpers.hashLong(this.now, Helpers.hashBoolean(Helpers.hashBoolean(Helpers.hashBoolean(Boolean.hashCode(this.hasLease) * 31, 31, this.valid), 31, this.refreshDue), 31, this.stopped), 31), 31);
    }

    @Override
    public final String toString() {
        // Produces LeaseStatus(hasLease=..., valid=..., ..., refreshAfter=N), with Helpers
        // appending refreshAfter and the closing parenthesis.
        return Helpers.appendLongAndBuild(new StringBuilder("LeaseStatus(hasLease=").append(this.hasLease).append(", valid=").append(this.valid)
                .append(", refreshDue=").append(this.refreshDue).append(", stopped=").append(this.stopped).append(", now=").append(this.now)
                .append(", exp=").append(this.exp).append(", refreshAfter="), this.refreshAfter, ")");
    }
}
