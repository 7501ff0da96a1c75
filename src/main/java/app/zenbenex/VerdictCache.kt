package app.zenbenex

import ai.quaroren.tajweedformer.core.CipherEngine
import b.VerdictFlags
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap

/**
 * Verdicts of manifests checked in full, so an unchanged manifest is not checked again: in memory
 * by "sha256 version", and on disk as `.manifest.verdict` next to the manifest, sealed by [signer].
 */
class VerdictCache(@JvmField val signer: CipherEngine?) {

    /** Records [flags] for the manifest with [sha256] under [config]'s version, in memory and in [folder]. */
    fun writeVerdict(folder: File, sha256: String, config: ManifestVerifierConfig, flags: VerdictFlags) {
        verdicts["$sha256 ${config.version}"] = flags
        val signer = signer ?: return
        val text = "quaroren-manifest-verdict 1\n$sha256\n${config.version}\n" +
            (if (flags.tolerance) "1" else "0") + "\n" + (if (flags.raw) "1" else "0") + "\n"
        // A verdict that cannot be written only costs a full check next time.
        try {
            val tmp = File(folder, ".manifest.verdict.tmp")
            tmp.writeBytes(signer.encrypt(text.toByteArray(Charsets.US_ASCII)))
            Files.move(tmp.toPath(), File(folder, ".manifest.verdict").toPath(), StandardCopyOption.REPLACE_EXISTING)
        } catch (e: Exception) {
        }
    }

    companion object {
        @JvmField
        val verdicts = ConcurrentHashMap<String, VerdictFlags>()
    }
}
