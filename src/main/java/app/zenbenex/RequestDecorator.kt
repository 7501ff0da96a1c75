package app.zenbenex

/**
 * What the client's manifest store checks manifests against (kind 14): this SDK's version (4.0.3,
 * also the key of stored verdicts), the trusted Ed25519 keys, and both a signature and a version
 * required.
 */
fun RequestDecorator(kind: Int, publicKeys: List<ByteArray>): ManifestVerifierConfig = when (kind) {
    14 -> ManifestVerifierConfig("4.0.3", "4.0.3", publicKeys, true, true)
    else -> throw IllegalArgumentException("no manifest rules of kind $kind")
}
