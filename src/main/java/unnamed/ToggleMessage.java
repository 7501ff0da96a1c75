/*
 * Immutable holder of a nullable Boolean, compared and hashed through one-element lists, so two
 * holders of null are equal.
 */
package unnamed;

public final class ToggleMessage {
    public final Boolean enabled;

    public ToggleMessage(Boolean bool) {
        this.enabled = bool;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ToggleMessage)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        return util.Helpers.deepEquals(kotlin.collections.CollectionsKt.listOf(this.enabled), kotlin.collections.CollectionsKt.listOf(((ToggleMessage) obj).enabled));
    }

    /**
     * A one-element list hashes to 31 plus its element's hash, so false gives 31 + 1237 = 1268.
     */
    @Override
    public final int hashCode() {
        return kotlin.collections.CollectionsKt.listOf(this.enabled).hashCode();
    }

    @Override
    public final String toString() {
        return "ToggleMessage(enable=" + this.enabled + ")";
    }
}
