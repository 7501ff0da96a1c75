@file:JvmName("LeaseStrings")

package strings

import java.security.MessageDigest
import java.util.Base64

/** A token from a lease answer (why/check) as the SDK reports it: 1 to 32 of a-z, 0-9 and _, else null. */
fun sanitizeToken(s: String?): String? =
    s?.takeIf { it.length in 1..32 && it.all { c -> c in 'a'..'z' || c in '0'..'9' || c == '_' } }

/**
 * The Play Integrity nonce that binds a token to one challenge and one install key: base64url
 * (no padding) of the SHA-256 of the challenge followed by the key's hex hash, 43 characters.
 */
fun integrityNonce(challenge: String, installHash: String): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(
        MessageDigest.getInstance("SHA-256").digest((challenge + installHash).toByteArray(Charsets.UTF_8)),
    )
