/*
 * Keeps one contributor identity spread over three files in dir and one key entry: a plain id, a
 * recovery code sealed with AES-GCM, a pairing note, and a device key named by keyAlias. loadState
 * reads every piece and reduces the combination to one EventBridge variant. getIdentity acts on
 * that variant: it returns an existing identity, creates a fresh one, or clears and rebuilds an
 * unfinished one. createRecovery writes the pairing note first and deletes it last, so a note left
 * behind marks a creation that did not finish. getIdentity, getContributorId and reset each run
 * under lock.
 */
package app.audio2

import util.Helpers
import crypto.Box
import security.Keys

import java.io.File
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.StandardCopyOption
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.interfaces.ECPublicKey
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

/**
 * Keeps the contributor id as plain text, its device key in the Android key
 * store and the recovery code sealed with [Box].
 */
class ContributorStore(
    val dir: File,
    @JvmField val keys: Keys,
    val box: Box
) {

    /**
     * Supplies the bytes for both the contributor id and the recovery code.
     */
    val random = SecureRandom()
    val contributorFile = File(dir, "contributor")
    val recoveryFile = File(dir, "recovery.sealed")
    val pairingFile = File(dir, "pairing")
    @JvmField val lock = Any()

    /**
     * Returns the id, the public key as unpadded URL-safe Base64, and the lowercase hex SHA-256 of
     * the normalized recovery code; any KeyValueMessage becomes an IllegalStateException carrying
     * its text.
     */
    fun getIdentity(): Triple<String, String, String> = synchronized(lock) {
        val message = loadState()
        val point = when (message) {
            is PointMessage -> message
            is KeyValueMessage -> throw IllegalStateException(message.key)
            is EmptyMessage -> createRecovery(createContributorId())
            is IdFlagMessage -> {
                // A true flag means the pairing note matched this id, so the key entry, sealed
                // code and note are removed before everything is created again; key store failures
                // are ignored so the file cleanup still runs.
                if (message.flag) {
                    try {
                        KeyStore.getInstance("AndroidKeyStore")
                            .apply { load(null) }
                            .deleteEntry(keyAlias(message.messageId))
                    } catch (ignored: Exception) {
                    }
                    Files.deleteIfExists(recoveryFile.toPath())
                    Files.deleteIfExists(pairingFile.toPath())
                }
                createRecovery(message.messageId)
            }
        }
        Triple(
            point.messageId,
            Base64.getUrlEncoder().withoutPadding().encodeToString(point.point),
            MessageDigest.getInstance("SHA-256")
                .digest(Helpers.normalizeCode(point.code)!!.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        )
    }

    /**
     * Returns only the id and never makes a key or code; on an empty store it writes just the id
     * file, so the next loadState gives IdFlagMessage(id, false) and getIdentity then creates the
     * rest.
     */
    fun getContributorId(): String = synchronized(lock) {
        when (val s = loadState()) {
            is PointMessage -> s.messageId
            is IdFlagMessage -> s.messageId
            is KeyValueMessage -> throw IllegalStateException(s.key)
            is EmptyMessage -> createContributorId()
        }
    }

    fun createContributorId(): String {
        val bytes = ByteArray(16)
        random.nextBytes(bytes)
        // 16 random bytes become 32 lowercase hex digits, the exact shape readContributorId
        // accepts.
        val id = bytes.joinToString("") { "%02x".format(it) }
        writeAtomic(contributorFile, id.toByteArray(Charsets.UTF_8))
        return id
    }

    fun createRecovery(id: String): PointMessage {
        // Written before the key and code exist, so a crash after this point leaves a note that
        // loadState reports as an unfinished creation.
        writeAtomic(pairingFile, id.toByteArray(Charsets.UTF_8))

        val keyPair = keys.getKeyPair(keyAlias(id))
        val point = Helpers.encodePublicKey(keyPair.public as ECPublicKey)

        // A Crockford base32 token (no ambiguous letters), readable in chunks.
        val code = StringBuilder()
        var buffer = 0
        var bits = 0
        // Encodes 128 random bits five at a time: the first byte yields one symbol and carries 3
        // bits into the next, and after 16 bytes 125 bits give 25 symbols with 3 bits left over.
        for (b in ByteArray(16).also(random::nextBytes)) {
            buffer = buffer shl 8 or (b.toInt() and 0xFF)
            bits += 8
            while (bits >= 5) {
                code.append(ALPHABET[(buffer ushr (bits - 5)) and 31])
                bits -= 5
            }
            // Keeps only the bits not yet encoded, so buffer never holds more than 12 bits and
            // cannot overflow the Int.
            buffer = buffer and ((1 shl bits) - 1)
        }
        // The last 3 bits are shifted left by 2 to fill a 26th symbol; chunked(4) then gives six
        // groups of four and one of two.
        if (bits > 0) code.append(ALPHABET[(buffer shl (5 - bits)) and 31])
        val recoveryCode = code.chunked(4).joinToString("-")

        // The recovery code is stored sealed as IV followed by the GCM output.
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, box.keyFor(true))
        // loadState reads the first 12 bytes back as the IV, so the IV must stay in front of the
        // ciphertext and tag.
        val sealed = cipher.iv + cipher.doFinal(recoveryCode.toByteArray(Charsets.UTF_8))
        writeAtomic(recoveryFile, sealed)

        // Key and code are now consistent, so the pairing note is no longer
        // needed.
        Files.delete(pairingFile.toPath())

        return PointMessage(id, recoveryCode, point)
    }

    /**
     * Writes to a .tmp sibling in dir and moves it over the target, so readers see either the old
     * content or the new content in full; if the atomic move is refused, a plain replacing move is
     * tried instead.
     */
    fun writeAtomic(file: File, bytes: ByteArray) {
        // Creates dir on the first write.
        dir.mkdirs()
        val temp = File(dir, "${file.name}.tmp")
        Files.write(temp.toPath(), bytes)
        try {
            Files.move(
                temp.toPath(),
                file.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING
            )
        } catch (e: Exception) {
            Files.move(
                temp.toPath(),
                file.toPath(),
                StandardCopyOption.REPLACE_EXISTING
            )
        }
    }

    /**
     * Reads the contributor id, device key, recovery code and pairing note
     * and tells which state they form together.
     */
    fun loadState(): EventBridge {
        // Each piece can be present, absent, or present but unreadable, and
        // an unreadable piece is never treated as absent.
        val recovery: ReadResult = when (val raw = readState(recoveryFile)) {
            is Found -> try {
                // GCM rejects data sealed under another key instead of
                // decrypting it into garbage.
                val sealed = raw.value as ByteArray
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                cipher.init(
                    Cipher.DECRYPT_MODE,
                    box.keyFor(false),
                    GCMParameterSpec(128, sealed, 0, 12)
                )
                // Decrypts everything after the 12-byte IV, with the 128-bit tag at the end.
                val code = cipher.doFinal(sealed, 12, sealed.size - 12).toString(Charsets.UTF_8)
                // Text that decrypts but does not normalize as a code counts as unreadable, not
                // absent.
                if (Helpers.normalizeCode(code) != null) Found(code) else BufferedPayload()
            } catch (e: Exception) {
                BufferedPayload()
            }
            is Absent -> Absent.INSTANCE
            is BufferedPayload -> raw
        }
        val recoveryCode = if (recovery is Found) recovery.value as String else null

        // The id is checked first, then the key and the code, then the pairing note; a matching
        // note wins even when key and code both exist.
        return when (val id = readContributorId()) {
            is Found -> {
                val contributorId = id.value as String
                when (val key = readDeviceKey(contributorId)) {
                    is BufferedPayload -> KeyValueMessage("the device key cannot be read", recoveryCode)
                    else -> if (recovery is BufferedPayload) {
                        // recoveryCode is already null here because the recovery read failed.
                        KeyValueMessage("the recovery code cannot be read", null)
                    } else {
                        when (val pairing = readState(pairingFile)) {
                            is Absent -> {}
                            is BufferedPayload -> return KeyValueMessage(
                                "the pairing note cannot be read",
                                recoveryCode
                            )
                            is Found -> {
                                // The pairing note must name this contributor.
                                return if (String(pairing.value as ByteArray, Charsets.UTF_8)
                                        .trim() == contributorId
                                ) {
                                    IdFlagMessage(contributorId, true)
                                } else {
                                    KeyValueMessage(
                                        "the pairing note names another contributor",
                                        recoveryCode
                                    )
                                }
                            }
                        }
                        if (key is Found && recovery is Found) {
                            return PointMessage(contributorId, recovery.value as String, key.value as ByteArray)
                        }
                        // An id with no key and no code is the state getContributorId leaves
                        // behind.
                        if (key is Absent && recovery is Absent) {
                            // Neither key nor code exists yet; both get
                            // created for this id.
                            return IdFlagMessage(contributorId, false)
                        }
                        KeyValueMessage(
                            when (key) {
                                is Found -> "the recovery code is not there beside the device key"
                                else -> "the device key is not there beside the recovery code"
                            },
                            recoveryCode
                        )
                    }
                }
            }
            is BufferedPayload -> KeyValueMessage("the contributor id cannot be read", recoveryCode)
            is Absent -> if (recovery is Absent) {
                // The pairing note and key store are not read when there is no id.
                EmptyMessage.DEFAULT
            } else {
                // A recovery code without a contributor id is not adopted.
                KeyValueMessage("the contributor id is not there beside a recovery code", recoveryCode)
            }
        }
    }

    /**
     * After trimming, an id must be exactly 32 characters of 0-9 or a-f; for example an uppercase
     * id counts as unreadable.
     */
    fun readContributorId(): ReadResult = when (val raw = readState(contributorFile)) {
        is Found -> {
            String(raw.value as ByteArray, Charsets.UTF_8).trim().let {
                if (it.length == 32 && it.all { ch -> ch in '0'..'9' || ch in 'a'..'f' })
                    Found(it) else BufferedPayload()
            }
        }
        is BufferedPayload -> raw
        is Absent -> Absent.INSTANCE
    }

    fun readDeviceKey(id: String): ReadResult = try {
        // A null entry means absent; any exception means unreadable.
        keys.loadEntry(keyAlias(id))?.let(::Found) ?: Absent.INSTANCE
    } catch (e: Exception) {
        // A failed read is reported as unreadable, not as absent.
        BufferedPayload()
    }

    /**
     * Removes local credentials only.
     */
    fun reset() {
        synchronized(lock) {
            // The key entry is deleted only if the id file can be read; the three files are
            // deleted either way, and failed deletions are ignored.
            val id = try { contributorFile.readText(Charsets.UTF_8).trim() } catch (e: Exception) { null }
            if (id != null) {
                try {
                    KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                        .deleteEntry(keyAlias(id))
                } catch (e: Exception) {
                }
            }
            contributorFile.delete()
            recoveryFile.delete()
            pairingFile.delete()
        }
    }

    /**
     * Only NoSuchFileException counts as absence; every other read failure is unreadable.
     */
    fun readState(file: File): ReadResult {
        return try {
            Found(Files.readAllBytes(file.toPath()))
        } catch (ignored: NoSuchFileException) {
            Absent.INSTANCE
        } catch (ignored: Exception) {
            // Any other failure is not the same thing as absence.
            BufferedPayload()
        }
    }

    companion object {

        /**
         * Holds 32 symbols, so each 5-bit value indexes it directly; I, L, O and U are left out.
         */
        const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

        /**
         * Creation, loading and deletion all derive the key entry name from the id through this
         * method, so the id alone picks the key.
         */
        @JvmStatic
        fun keyAlias(id: String): String {
            return "quaroren.contributor.$id"
        }
    }
}
