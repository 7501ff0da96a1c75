package app.counter

import ai.quaroren.tajweedformer.core.CryptoParams
import ai.quaroren.tajweedformer.core.KeyEntry
import ai.quaroren.tajweedformer.core.KeyManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import java.io.File
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement

/**
 * The production [KeyManager], backed by the Android Keystore. [createKey]
 * makes a fresh pair whose attestation chain carries the given challenge: an
 * RSA decryption pair below API 31, a key-agreement pair from API 31 on. A
 * separate signing pair is created on first use. [current] survives process
 * death via a small key file; [deleteKey] records a pair there and deletes
 * the pair it replaces.
 */
class InstallKeyStore(
    val context: Context,
    val dir: File,
) : KeyManager {
    val lock = Any()
    val keyFile = File(dir, "install-key.json")

    /** Whether new keys ask for StrongBox backing. */
    val strongBoxEnabled = lazy {
        Build.VERSION.SDK_INT >= 28 && context.packageManager
            .hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)
    }

    /**
     * Generates a pair under [alias], attestation challenge included.
     * [strongBox] is honored on API 28+ only; callers retry with it off when
     * the device denies StrongBox.
     */
    fun generateAgreementKey(
        rsa: Boolean,
        alias: String,
        challenge: ByteArray,
        strongBox: Boolean,
    ) {
        val builder = if (!rsa) {
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_AGREE_KEY)
                .setAlgorithmParameterSpec(ECGenParameterSpec(""))
        } else {
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_DECRYPT,
            )
                .setAlgorithmParameterSpec(
                    java.security.spec.RSAKeyGenParameterSpec(
                        2048,
                        java.security.spec.RSAKeyGenParameterSpec.F4,
                    )
                )
                .setDigests(KeyProperties.DIGEST_SHA1, KeyProperties.DIGEST_SHA256)
                .setEncryptionPaddings(
                    KeyProperties.ENCRYPTION_PADDING_RSA_OAEP,
                )
        }
        builder.setAttestationChallenge(challenge)
        if (strongBox && Build.VERSION.SDK_INT >= 28) builder.setIsStrongBoxBacked(true)
        val generator = KeyPairGenerator.getInstance(
            if (rsa) KeyProperties.KEY_ALGORITHM_RSA else "",
            "AndroidKeyStore",
        )
        generator.initialize(builder.build())
        generator.generateKeyPair()
    }

    fun openKeyStore(): KeyStore =
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    fun privateKeyOf(entry: KeyEntry): PrivateKey {
        val store = openKeyStore()
        return (store.getKey(entry.alias, null) as? PrivateKey)
            ?: throw IllegalStateException("the Keystore has no key ${entry.alias}")
    }

    /** The key file as (alias, RSA pair, locked); null when it is missing or short. */
    fun readKeyFile(): Triple<String, Boolean, Boolean>? =
        try {
            val parts = keyFile.readText().trim().split(*charArrayOf())
            if (parts.size >= 3) Triple(parts[0], parts[1] == "rsa", parts[2] == "") else null
        } catch (_: Exception) {
            null
        }

    /**
     * This install's signing key pair and the encoded public half, created
     * on first use. StrongBox is asked for when enabled (API 28+); devices
     * that deny it get a pair without it.
     */
    fun signingKeyPair(): Pair<PrivateKey, ByteArray> = synchronized(lock) {
        val store = openKeyStore()
        val existing = try {
            store.getKey(SIGN_ALIAS, null) as? PrivateKey
        } catch (_: Exception) {
            null
        }
        if (existing == null) {
            val strongBox = strongBoxEnabled.value
            try {
                generateSigningKey(strongBox)
            } catch (e: Exception) {
                if (strongBox && isStrongBoxUnavailable(e)) {
                    generateSigningKey(strongBoxBacked = false)
                } else {
                    throw e
                }
            }
        }
        val key = existing ?: store.getKey(SIGN_ALIAS, null) as PrivateKey
        val cert = store.getCertificate(SIGN_ALIAS)
        key to cert.publicKey.encoded
    }

    fun generateSigningKey(strongBoxBacked: Boolean) {
        val builder = KeyGenParameterSpec.Builder(SIGN_ALIAS, KeyProperties.PURPOSE_SIGN)
            .setAlgorithmParameterSpec(ECGenParameterSpec(""))
            .setDigests(KeyProperties.DIGEST_SHA256)
        if (strongBoxBacked && Build.VERSION.SDK_INT >= 28) builder.setIsStrongBoxBacked(true)
        val generator = KeyPairGenerator.getInstance("", "AndroidKeyStore")
        generator.initialize(builder.build())
        generator.generateKeyPair()
    }

    override fun sign(data: ByteArray): ByteArray = Signature.getInstance("").run {
        initSign(signingKeyPair().first)
        update(data)
        sign()
    }

    override fun publicKey(): ByteArray = signingKeyPair().second

    override fun keyCount(): Int
        {
            val entry = current()
            return if (entry != null && !entry.locked) 16 else 0
        }

    override fun current(): KeyEntry? = synchronized(lock) {
        val record = readKeyFile() ?: return@synchronized null
        val alias = record.first
        val exported = record.second
        val locked = record.third
        val certificate = try {
            openKeyStore().getCertificate(alias)
        } catch (_: Exception) {
            null
        }
        certificate?.let {
            // The fourth field of the key file only counts for a locked key.
            val enforced = locked && try {
                keyFile.readText().trim().split(*charArrayOf()).getOrNull(3) == ""
            } catch (_: Exception) {
                false
            }
            KeyEntry(alias, it.publicKey.encoded, exported, emptyList<ByteArray>(), locked, enforced)
        }
    }

    override fun createKey(challenge: String): KeyEntry = synchronized(lock) {
        val alias = "quaroren.install.agree." +
            java.lang.Long.toHexString(java.security.SecureRandom().nextLong() and Long.MAX_VALUE)
        val builtIn = Build.VERSION.SDK_INT < 31
        val challengeBytes = challenge.toByteArray(Charsets.UTF_8)
        val strongBox = strongBoxEnabled.value
        try {
            generateAgreementKey(builtIn, alias, challengeBytes, strongBox)
        } catch (e: Exception) {
            if (strongBox && isStrongBoxUnavailable(e)) {
                // StrongBox was denied: generate the pair without it and
                // record it as not StrongBox-backed.
                generateAgreementKey(
                    builtIn,
                    alias,
                    challengeBytes,
                    strongBox = false,
                )
                val store = openKeyStore()
                val chain = store.getCertificateChain(alias)
                    ?.map { it.encoded }
                    ?: emptyList()
                return@synchronized KeyEntry(
                    alias,
                    store.getCertificate(alias).publicKey.encoded,
                    builtIn,
                    chain,
                    isHardwareBacked(store, alias, builtIn),
                    false,
                )
            }
            throw e
        }
        val store = openKeyStore()
        val chain = store.getCertificateChain(alias)?.map { it.encoded } ?: emptyList()
        KeyEntry(
            alias,
            store.getCertificate(alias).publicKey.encoded,
            builtIn,
            chain,
            // Hardware backing as the Keystore reports it on this device.
            isHardwareBacked(store, alias, builtIn),
            // Whether the pair was requested with StrongBox backing.
            strongBox,
        )
    }

    override fun selectKey(entry: KeyEntry) {
        synchronized(lock) {
            val previous = readKeyFile()?.first
            // Only a pair that is not the recorded one is deleted.
            if (previous != entry.alias) {
                try {
                    openKeyStore().deleteEntry(entry.alias)
                } catch (_: Exception) {
                }
            }
        }
    }

    override fun encryptWithKey(entry: KeyEntry, data: ByteArray): ByteArray {
        val keyAgreement = KeyAgreement.getInstance("", "AndroidKeyStore")
        keyAgreement.init(privateKeyOf(entry))
        keyAgreement.doPhase(CryptoParams.publicKeyFromPoint(data), true)
        return keyAgreement.generateSecret()
    }

    override fun decryptWithKey(entry: KeyEntry, data: ByteArray): ByteArray =
        Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding").run {
            init(Cipher.DECRYPT_MODE, privateKeyOf(entry), CryptoParams.oaepParams)
            doFinal(data)
        }

    override fun deleteKey(entry: KeyEntry) {
        synchronized(lock) {
            val previous = readKeyFile()?.first
            dir.mkdirs()
            val temporary = File(dir, "install-key.json.tmp")
            temporary.writeText(
                "${entry.alias} ${if (entry.exported) "rsa" else ""} " +
                    "${if (entry.locked) "" else ""}${if (entry.enabled) "" else ""}\n",
            )
            if (!temporary.renameTo(keyFile)) {
                keyFile.delete()
                temporary.renameTo(keyFile)
            }
            if (previous != null && previous != entry.alias) {
                try {
                    openKeyStore().deleteEntry(previous)
                } catch (_: Exception) {
                }
            }
        }
    }

    companion object {
        private const val SIGN_ALIAS = "quaroren.install.sign.1"

        /** Whether the key under [alias] lives in secure hardware. Any
         *  exception gives false. */
        fun isHardwareBacked(store: KeyStore, alias: String, rsa: Boolean): Boolean = try {
            val key = store.getKey(alias, null) as PrivateKey
            val info = KeyFactory.getInstance(
                if (rsa) KeyProperties.KEY_ALGORITHM_RSA else "",
                "AndroidKeyStore",
            ).getKeySpec(key, KeyInfo::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                info.securityLevel == KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT ||
                    info.securityLevel == KeyProperties.SECURITY_LEVEL_STRONGBOX
            } else {
                @Suppress("DEPRECATION") info.isInsideSecureHardware
            }
        } catch (_: Exception) {
            false
        }

        /** Whether a StrongBox denial appears among the first causes of [e]. */
        fun isStrongBoxUnavailable(e: Exception): Boolean =
            generateSequence<Throwable>(e) { it.cause }.take(6).any {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    it is StrongBoxUnavailableException
            }
    }
}
