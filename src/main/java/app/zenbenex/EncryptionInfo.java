/*
 * Immutable value holding an encryption scheme, a key id and an integer root, with equality,
 * hashing and a text form over all three. The constructor checks that scheme is not null, but it
 * does not check keyId.
 */
package app.zenbenex;

import unnamed.Helpers;

public final class EncryptionInfo {
    public final String keyId;
    public final int root;
    public final String scheme;

    public EncryptionInfo(int root, String scheme, String keyId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scheme, "scheme");
        this.scheme = scheme;
        this.keyId = keyId;
        this.root = root;
    }

    /**
     * All three fields take part: scheme and keyId are compared with Intrinsics.areEqual, and root by value.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EncryptionInfo)) {
            return false;
        }
        EncryptionInfo encryptionInfo = (EncryptionInfo) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.scheme, encryptionInfo.scheme)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.keyId, encryptionInfo.keyId)) {
            return false;
        }
        return this.root == encryptionInfo.root;
    }

    public final int hashCode() {
        // Passes scheme's hash times 31 and keyId to a helper with multiplier 31, then adds root's
        // hash. Every field that equals compares takes part.
        return Integer.hashCode(this.root) + Helpers.hashString(this.keyId, this.scheme.hashCode() * 31, 31);
    }

    public final String toString() {
        StringBuilder builder = Helpers.builderOf("Encryption(scheme=", this.scheme, ", keyId=", this.keyId, ", root=");
        return Helpers.appendIntAndBuild(this.root, ")", builder);
    }
}
