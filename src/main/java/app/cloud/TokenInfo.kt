package app.cloud

/** A bearer token with its expiry (epoch seconds) and whether it came from an attested install. */
class TokenInfo(@JvmField val expiresAt: Long, @JvmField val token: String, @JvmField val attested: Boolean)
