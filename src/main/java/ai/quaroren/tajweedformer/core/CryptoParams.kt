package ai.quaroren.tajweedformer.core

import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.security.spec.InvalidKeySpecException
import java.security.spec.MGF1ParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 * Key and padding parameters.
 */
object CryptoParams {
    /** OAEP parameters with SHA-1 and MGF1 over SHA-1. */
    val oaepParams = OAEPParameterSpec(
        "SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT
    )

    /**
     * Converts a 65-byte uncompressed point (04 || x || y) to a P-256
     * PublicKey. The curve parameters are taken from a freshly generated
     * secp256r1 key pair.
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class
    )
    fun publicKeyFromPoint(pt: ByteArray): java.security.PublicKey {
        // The size is 1 + 32 + 32 = 65, so x is bytes 1 to 32 and y is bytes 33 to 64.
        require(pt.size == 65 && pt[0].toByte() == 0x04.toByte()) {
            "not an uncompressed P-256 point"
        }
        // Sign 1 keeps each coordinate non-negative even when its first byte has the high bit set;
        // for example 0xFF..., alone, would otherwise read as negative.
        val x = BigInteger(1, pt.copyOfRange(1, 33))
        val y = BigInteger(1, pt.copyOfRange(33, 65))
        val kf = KeyFactory.getInstance("EC")
        val pubSpec = ECPublicKeySpec(
            ECPoint(x, y),
            (KeyPairGenerator.getInstance("EC").apply {
                initialize(ECGenParameterSpec("secp256r1"))
            }.generateKeyPair().public as ECPublicKey).params
        )
        return kf.generatePublic(pubSpec)
    }
}
