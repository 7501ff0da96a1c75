package integrity

/** Asks Play Integrity for a token over [nonce] for the app's cloud project; throws when none can be had. */
fun interface IntegrityClient {
    fun requestToken(nonce: String, projectNumber: Long): String
}
