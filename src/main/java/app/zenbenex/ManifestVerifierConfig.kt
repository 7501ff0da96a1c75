package app.zenbenex

import java.util.concurrent.atomic.AtomicInteger

/** What a build's manifest is checked against: the SDK version, the trusted Ed25519 keys, and whether a signature and a version are required. */
class ManifestVerifierConfig(
    @JvmField val version: String,
    @JvmField val sdkVersion: String,
    @JvmField val publicKeys: List<ByteArray>,
    @JvmField val requireSignature: Boolean,
    @JvmField val requireVersion: Boolean,
) {
    /** Manifests checked in full (not taken from a stored verdict). */
    @JvmField
    val verifications = AtomicInteger()
}
