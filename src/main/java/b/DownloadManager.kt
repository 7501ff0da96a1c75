/*
 * Fetches, verifies and caches one model build's manifest and downloads the build's files into a
 * folder. getManifest returns the manifest held in memory, or fetches it through pendingList and
 * fetchManifestBytes, checks it with parseManifest and swaps it into manifest.json, or parses the
 * copy already on disk. listFiles, getMissingActions and loadBuild pick a context's entries, drop
 * those the installer or the ResumableDownloader from getResolver already hold, and hand the rest
 * to downloadFiles, which runs DownloadTasks workers and rethrows their errors. The resolver and
 * manifest fields are volatile and shared across threads, and assigning a new baseUrl clears the
 * resolver so the next getResolver call rebuilds it. parseManifest skips its signature and
 * compatibility checks when VerdictCache holds a verdict for the same bytes and config version,
 * and stores one after each full check.
 */
package b

import ai.quaroren.tajweedformer.core.ModelInstaller
import android.support.v4.media.session.v_2
import ai.quaroren.tajweedformer.core.CallbackDispatch
import errors.ErrorDetails
import formatting.Decimals

import validation.Integrity
import app.util.AppUtils
import app.cloud.HostRules
import app.cloud.RouteManager
import app.zenbenex.ChecksumMismatchException
import app.zenbenex.ConfigSnapshot
import app.zenbenex.DownloadFailedException
import app.zenbenex.FileEncoding
import app.zenbenex.FileEntry
import app.zenbenex.InvalidModelError
import app.zenbenex.ModelAssetFilter
import app.zenbenex.ModelBundle2
import app.zenbenex.ModelIncompatibleError
import app.zenbenex.ModelMissingException
import app.zenbenex.PlayCoreLogger
import app.zenbenex.SymbolTable
import app.zenbenex.TaskLoader
import app.zenbenex.ZenbenexError
import app.zenbenex.DownloadObserver
import app.zenbenex.ListenerRegistry2
import app.zenbenex.Ed25519Verifier
import app.zenbenex.ListenerRegistry
import app.zenbenex.ResumableDownloader
import app.zenbenex.SizeLimit
import app.zenbenex.StorageQuota
import app.cloud.ErrorClassifier
import app.zenbenex.CacheStore
import app.zenbenex.DownloadResult
import app.cloud.CallResult
import app.cloud.ClaimOutcome
import app.zenbenex.ErrorResponseException
import app.zenbenex.ManifestVerifierConfig
import app.zenbenex.VerdictCache
import app.support2.SupportUtils.Companion.toHexString
import app.support2.SupportUtils.Companion.isValidVersion
import app.support2.SupportUtils.Companion.fetchWithRetry as openWithFallback
import app.support2.SupportUtils.Companion.parseManifest as parseManifestJson
import app.support2.SupportUtils.Companion.parseVersionNumbers as parseVersion
import app.support2.SupportUtils.Companion.reportDownloadError
import verification.Cache
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Fetches and verifies a model build's manifest and downloads the build's files
 * into [folder].
 */
class DownloadManager(
    @JvmField
    val folder: File,
    baseUrl: String,
    val transport: TaskLoader,
    val fallbackTransport: CacheStore,
    val config: ManifestVerifierConfig,
    val name: String,
    val configName: String?,
    val ranges: SizeLimit,
    val retry: StorageQuota,
    val mirror: RouteManager?,
    val verdictCache: VerdictCache?,
) {

    /**
     * Built lazily by getResolver under the instance lock; the baseUrl setter sets it back to null
     * so the next use picks up the new URL.
     */
    @Volatile
    private var resolver: ResumableDownloader? = null

    /**
     * Set only after a manifest has been parsed and checked; getManifest(false) returns it without
     * touching the disk or the network.
     */
    @Volatile
    private var manifest: ConfigSnapshot? = null

    /**
     * The constructor value is stored as given, because a property initializer bypasses the
     * setter; only later assignments get the trailing "/" added.
     */
    @Volatile
    var baseUrl: String = baseUrl
        /**
         * Re-points downloads at another base URL, which always ends with "/" unless empty.
         * A change drops the current [ResumableDownloader]; an unchanged value does nothing.
         */
        set(value) {
            // Example: "a/b" becomes "a/b/", so that "${baseUrl}manifest.json" in pendingList
            // joins into a path rather than "a/bmanifest.json"; "" stays empty.
            val url = if (value.isNotEmpty() && !value.endsWith("/")) {
                "$value/"
            } else {
                value
            }
            // The comparison runs after normalizing, so assigning "x" while the field holds "x/"
            // changes nothing and keeps the resolver.
            if (url != field) {
                field = url
                // Takes the same lock as getResolver, so a resolver that getResolver's block is
                // building from the old URL is cleared once that block ends.
                synchronized(this) { resolver = null }
            }
        }

    /**
     * The [ResumableDownloader] that downloads and checks the files, created on first use and
     * rebuilt after [baseUrl] changes.
     */
    fun getResolver(): ResumableDownloader = resolver ?: synchronized(this) {
        // Second read inside the lock, so two threads that both saw null build only one
        // downloader.
        resolver ?: run {
            val httpsUrl = mirror
            val currentUrl = baseUrl

            // The mirror is used only when the current URL parses through HostRules.parseHttpsUrl;
            // the v_2 value then receives the mirror, the URL's raw authority and raw path, and
            // otherwise null, the whole URL and an empty path.
            val p = if (httpsUrl != null) HostRules.parseHttpsUrl(currentUrl) else null
            val l =
                if (httpsUrl != null && p != null) {
                    v_2(httpsUrl, p.rawAuthority, p.rawPath, 4)
                } else {
                    v_2(null, currentUrl, "", 4)
                }
            // The new downloader is stored in resolver before it is returned, so later calls reuse
            // it until baseUrl changes.
            ResumableDownloader(
                folder,
                baseUrl,
                transport,
                fallbackTransport,
                ranges,
                retry,
                l,
            ).also { resolver = it }
        }
    }

    /**
     * Checks the manifest [bytes] against the expected build hash, parses them and
     * authenticates the result. A verdict that [verdictCache] holds for these exact bytes
     * and this version sets the metadata flags directly; otherwise the signature, the SDK
     * and format versions and the file list are checked in full, and the verdict is stored.
     * Returns the manifest with the SHA-256 of [bytes].
     */
    @Throws(ZenbenexError::class)
    fun parseManifest(bytes: ByteArray): Pair<ConfigSnapshot, String> {
        // The lowercase hex SHA-256 of the raw bytes serves as the verdict key, must match the
        // verdict file's second line, and is returned to the caller.
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)

        val sha256 = digest.toHexString()

        val verdictCache = verdictCache
        // The verdict file next to the manifest is read (and decrypted) locally; absent or
        // not matching these bytes and this version, the full checks below apply.
        var verdict: VerdictFlags? = null
        // A verdict is looked up first in the process-wide VerdictCache.verdicts map, then, only
        // when the cache has a signer, in the encrypted .manifest.verdict file in the folder.
        if (verdictCache != null) {
            val signer = verdictCache.signer
            // The key joins the hash and config.version with a space, so the same bytes checked
            // under another config version need their own verdict.
            val verdict_key = "$sha256 ${config.version}"

            val cached = VerdictCache.verdicts[verdict_key]
            if (cached != null) {
                verdict = cached
            } else if (signer != null) {
                // No decrypter in the cache → no cached verdict: the standard checks below apply.
                val verdict_file = File(folder, ".manifest.verdict")
                val verdict_bytes: ByteArray? = try {
                    // An empty file or one over 4096 bytes is skipped without being read.
                    if (verdict_file.isFile && verdict_file.length() in 1..4096) {
                        signer.decrypt(verdict_file.readBytes())
                    } else {
                        null
                    }
                } catch (e: Exception) { // tampered ciphertext / decrypt error → no cache
                    null
                }
                if (verdict_bytes != null) {
                    val parts = String(verdict_bytes, Charsets.US_ASCII).split('\n')
                    if (parts.size >= 5
                        && parts[0] == "quaroren-manifest-verdict 1"
                        && parts[1] == sha256
                        && parts[2] == config.version
                    ) {
                        verdict = VerdictFlags(
                            tolerance = parts[3] == "1",
                            raw = parts[4] == "1",
                        )
                        // Stored in the shared map so later calls in the same process skip the
                        // file read and decryption.
                        VerdictCache.verdicts[verdict_key] = verdict
                    }
                }
            }
        }

        val digest2 = MessageDigest.getInstance("SHA-256").digest(bytes)
        // Runs with or without a verdict: the hex hash must begin with the lowercased name, e.g.
        // name "AB12" accepts a hash starting "ab12" and anything else throws
        // ChecksumMismatchException.
        val corrected = digest2.toHexString().let { it.startsWith(name.lowercase()) }

        if (!corrected) {
            throw ChecksumMismatchException("manifest.json")
        }

        val manifest = parseManifestJson(String(bytes, Charsets.UTF_8), sha256.take(40))

        // Full-check path; config.verifications counts how many times it ran.
        if (verdict == null) {
            config.verifications.incrementAndGet()
            val signature = manifest.language
            if (signature != null) {
                // The signature is taken from manifest.language; bad Base64 or a length other than
                // 64 bytes (the Ed25519 signature size) both throw signature_invalid with code 6.
                val signatureBytes = try {
                    Base64.getDecoder().decode(signature)
                } catch (e: IllegalArgumentException) {
                    throw ErrorResponseException("signature_invalid", null, null, 6)
                }
                if (signatureBytes.size != 64) {
                    throw ErrorResponseException("signature_invalid", null, null, 6)
                }

                // The signed message is built with and without the golden tolerance and raw
                // sections; the first variant a trusted key verifies decides which of them
                // the manifest vouches for.
                val tried = ArrayList<String>()
                var verified = false
                // Variants are tried in the order both sections, tolerance only, raw only,
                // neither; the first one a key verifies decides the updating and loaded flags.
                for ((withTolerance, withRaw) in listOf(true to true, true to false, false to true, false to false)) {
                    // Each line is "key value\n" in a fixed order; the version and encryption
                    // lines appear only when those fields are non-null, so the signer must have
                    // built the message the same way.
                    val builder = StringBuilder("quaroren-model-manifest ${manifest.schemaVersion}\n")
                    builder.append("model_id ${manifest.title}\nfamily ${manifest.source}\nrevision ${manifest.description}\n")
                    val version = manifest.dialect
                    if (version != null) {
                        builder.append("version $version\n")
                    }
                    builder.append("min_sdk_version ${manifest.category}\n")
                    builder.append(
                        "engine_format ${manifest.minCount}\ncoreml_format ${manifest.maxCount}\ntokens ${manifest.name}\n"
                    )
                    builder.append("tokens_sha256 ${manifest.shortName.lowercase()}\ndefault_context ${manifest.build}\n")
                    builder.append("contexts ${manifest.entries.joinToString(",")}\n")
                    val encryption = manifest.metadata
                    if (encryption != null) {
                        builder.append("encryption ${encryption.scheme} ${encryption.keyId} ${encryption.root}\n")
                    }
                    if (withTolerance) {
                        // Keys are sorted so the message doesn't depend on the map's iteration
                        // order.
                        for (key in manifest.tokenDiffLabels.keys.sortedBy { it }) {
                            builder.append("golden_tolerance $key ${manifest.tokenDiffLabels[key]}\n")
                        }
                    }
                    if (withRaw) {
                        val rawLines = ArrayList<Pair<String, String>>()
                        for ((key, value) in manifest.tokenEdits) {
                            // Each metric becomes "token_edits=N lp_mean=X lp_spread=Y", with
                            // lp_spread taken from lpP99 and the decimals formatted by
                            // Decimals.format.
                            val metrics = value.metrics.mapValues { (_, metric) ->
                                "token_edits=" + metric.tokenEdits + " lp_mean=" + Decimals.format(metric.lpMean) +
                                    " lp_spread=" + Decimals.format(metric.lpP99)
                            }
                            val pMean = value.pMean
                            val attr: Map<String, String> = if (pMean != null) {
                                mapOf("attr" to "p_mean=" + Decimals.format(pMean.toDouble()))
                            } else {
                                emptyMap()
                            }
                            // Each line is keyed "$key $metric", plus "$key attr" when pMean is
                            // set; sorting by that key at the next loop gives lines such as
                            // "golden_raw k m1 token_edits=…".
                            rawLines += (metrics + attr).map { (metric, text) -> "$key $metric" to text }
                        }
                        for ((line, text) in rawLines.sortedBy { it.first }) {
                            builder.append("golden_raw $line $text\n")
                        }
                    }
                    for (file in manifest.extras.sortedBy { it.path }) {
                        val decoded = file.decoded
                        // A platform list of exactly ["*"] is written as "*"; otherwise the names
                        // are emitted in ConfigSnapshot.PLATFORMS order, so the file's own order
                        // is irrelevant and names outside that list drop out.
                        val targets = if (file.platforms == listOf("*")) {
                            "*"
                        } else {
                            ConfigSnapshot.PLATFORMS.filter { it in file.platforms }.joinToString(",")
                        }
                        builder.append("file ${file.sha256.lowercase()} ${file.size} ${file.path} $targets ${file.soc} ")
                        builder.append("${file.context} ${file.role} ${file.need.wireName} ${file.encoding.wireName} ")
                        // "- - -" keeps the same number of fields on the line when a file has no
                        // decoded form.
                        builder.append(
                            if (decoded == null) {
                                "- - -"
                            } else {
                                "${decoded.sha256.lowercase()} ${decoded.size} ${decoded.path}"
                            }
                        )
                        builder.append('\n')
                    }
                    val signed = builder.toString().toByteArray(Charsets.UTF_8)
                    val text = String(signed, Charsets.UTF_8)
                    // A manifest with no tolerance and no raw lines builds the same text for all
                    // four variants; the duplicates are skipped so each distinct message is
                    // verified only once.
                    if (text !in tried) {
                        tried.add(text)
                        if (config.publicKeys.any { key -> Ed25519Verifier.verify(key, signed, signatureBytes) }) {
                            // A flag needs both that the winning variant covered the section and
                            // that the manifest carries the data: diffsByWord non-null, or
                            // overrides being a Map.
                            manifest.updating = withTolerance && manifest.diffsByWord != null
                            manifest.loaded = withRaw && manifest.overrides is Map<*, *>
                            verified = true
                            break
                        }
                    }
                }
                if (!verified) {
                    throw ErrorResponseException("signature_invalid", null, null, 6)
                }
            } else if (config.requireSignature) {
                throw ErrorResponseException("signature_invalid", null, null, 6)
            }

            if (config.requireVersion && manifest.dialect == null) {
                throw ModelIncompatibleError(
                    "${manifest.title} ${manifest.description} has no version: it is a build for SDK 2.x (this is ${config.sdkVersion})"
                )
            }

            // Compares the SDK version with the minimum part by part; missing parts count as 0.
            val sdkVersion = config.sdkVersion
            val minSdk = manifest.category
            val sdkParts = parseVersion(sdkVersion)
            // minParts is parsed only when the SDK version parses; if either fails, sdkSupported
            // stays false and the manifest is rejected.
            val minParts = if (sdkParts != null) parseVersion(minSdk) else null
            var sdkSupported = false
            if (sdkParts != null && minParts != null) {
                sdkSupported = true
                // The first differing part decides. Example: SDK 2.1 against minimum 2.1.0
                // compares [2,1,0] with [2,1,0] and passes; 2.0.9 against 2.1 stops at index 1
                // with 0 < 1 and fails.
                for (i in 0 until maxOf(sdkParts.size, minParts.size)) {
                    val have = sdkParts.getOrElse(i) { 0 }
                    val need = minParts.getOrElse(i) { 0 }
                    if (have != need) {
                        sdkSupported = have > need
                        break
                    }
                }
            }
            if (!sdkSupported) {
                throw ModelIncompatibleError("${manifest.title} ${manifest.description} needs SDK $minSdk or newer (this is $sdkVersion)")
            }

            val engineFormat = manifest.minCount
            // The engine format must be exactly 3, and the CoreML format one of
            // FormatSupport.coreMlFormats.
            if (engineFormat != 3) {
                throw ModelIncompatibleError("engine format $engineFormat is not supported by this SDK (it reads 3)")
            }
            val coremlFormat = manifest.maxCount
            if (coremlFormat !in FormatSupport.coreMlFormats) {
                throw ModelIncompatibleError("CoreML format $coremlFormat is not supported by this SDK")
            }

            // seen collects stored and decoded paths alike, so a decoded path equal to any other
            // file's path is a duplicate, while a decoded path equal to its own stored path counts
            // once.
            val seen = HashSet<String>()
            for (file in manifest.extras) {
                for (path in listOfNotNull(file.path, file.decoded?.path)) {
                    // Both the stored path and the decoded path must pass Integrity.isSafePath.
                    if (!Integrity.isSafePath(path)) {
                        throw InvalidModelError("" + path)
                    }
                }
                if (!seen.add(file.path)) {
                    throw InvalidModelError(file.path + " is listed twice")
                }
                val decoded = file.decoded
                if (decoded != null && decoded.path != file.path && !seen.add(decoded.path)) {
                    throw InvalidModelError(decoded.path + " is listed twice")
                }
                // A context of "*" is accepted without being listed in manifest.entries.
                if (file.context != "*" && file.context !in manifest.entries) {
                    throw InvalidModelError("${file.path} names context ${file.context}, not one of ${manifest.entries}")
                }
            }

            // The tokens file is the first identity or QLE1 entry whose resolved path equals
            // manifest.name; its decoded hash is compared when it has one, otherwise its stored
            // hash, both lowercased.
            val tokensEntry = manifest.extras.firstOrNull {
                it.resolvedPath() == manifest.name &&
                    (it.encoding == FileEncoding.IDENTITY || it.encoding == FileEncoding.QLE1)
            } ?: throw InvalidModelError(manifest.name + " is not listed as an identity or qle1 file")
            val tokensDecoded = tokensEntry.decoded
            val tokensSha = (if (tokensDecoded != null) tokensDecoded.sha256 else tokensEntry.sha256).lowercase()
            if (tokensSha != manifest.shortName.lowercase()) {
                throw InvalidModelError("tokens_sha256 does not match " + manifest.name)
            }

            // In an encrypted build only the calibration file and self-test files stay plain.
            if (manifest.metadata != null) {
                // Plain files are the calibration role at "calibration.json", and selftest files
                // whose path starts with "selftest/" and has something after those 9 characters;
                // every other file must be QLE1 and no plain file may be.
                for (file in manifest.extras) {
                    val decodedPath = file.resolvedPath()
                    val plain = when {
                        file.role == "calibration" -> decodedPath == "calibration.json"
                        file.role == "selftest" && decodedPath.startsWith("selftest/") &&
                            decodedPath.length > 9 && Integrity.isSafePath(decodedPath) -> true
                        else -> false
                    }
                    if (plain == (file.encoding == FileEncoding.QLE1)) {
                        throw InvalidModelError(
                            file.path + ": role " + file.role + "" + (if (plain) "plain" else "encrypted") +
                                " in an encrypted build"
                        )
                    }
                    // Example: a QLE1 file resolving to "a.bin" must be stored as "a.bin.qle".
                    if (file.encoding == FileEncoding.QLE1 && file.path != file.resolvedPath() + ".qle") {
                        throw InvalidModelError(file.path + " is not its decoded path and .qle")
                    }
                }
            }

            // An empty context list always fails here, as does a default context that isn't in the
            // list.
            if (manifest.entries.isEmpty() || manifest.build !in manifest.entries) {
                throw InvalidModelError("default_context ${manifest.build} is not one of ${manifest.entries}")
            }

            val version = manifest.dialect
            if (version != null) {
                // Recorded in ModelRegistry.nameCache under manifest.script only on the full-check
                // path.
                ModelRegistry.nameCache[manifest.script] = version
            }
        } else {
            // Cached-verdict path: the flags come from the verdict but still need diffsByWord and
            // overrides to be present in these bytes.
            manifest.updating = verdict.tolerance && manifest.diffsByWord != null

            manifest.loaded = verdict.raw && manifest.overrides is Map<*, *>
        }

        // Applies on both paths: a named config version must equal the manifest's version, and a
        // manifest with none fails.
        if (configName != null && manifest.dialect != configName) {
            throw InvalidModelError("the manifest is version ${manifest.dialect}, the config named $configName")
        }

        // A verdict is written only after every full check above has passed, carrying the flags
        // just set.
        if (verdict == null && verdictCache != null) {
            verdictCache.writeVerdict(folder, sha256, config, VerdictFlags(manifest.updating, manifest.loaded))
        }

        return manifest to sha256
    }

    /**
     * Downloads the files [context] (by default the manifest's default context) still needs,
     * optionally re-checks the installed files when [openVerify] is set, and describes the
     * installed build: its calibration, its vocabulary and the contexts that are fully installed.
     */
    @Throws(app.zenbenex.DownloadFailedException::class)
    fun loadBuild(
        modelDir: ModelInstaller,
        context: String?,
        cancel: ListenerRegistry?,
        contextVersion: CallbackDispatch?,
        openVerify: Boolean
    ): ModelBundle2 {
        // Shadows the class's folder; everything below works in the installer's root.
        val folder = modelDir.root
        val getManifest = getManifest(false)
        // A null context means the manifest's default context, manifest.build.
        val fileEntries = ModelAssetFilter.selectRequiredFiles(getManifest, context ?: getManifest.build)

        val required = ArrayList<FileEntry>()
        for (fileEntry in fileEntries) {
            // && binds tighter than ||: an entry is skipped when it is QLE1 and already installed,
            // or when the resolver reports it complete whatever its encoding.
            if (fileEntry.encoding == FileEncoding.QLE1 && modelDir.isInstalled(fileEntry) || getResolver().isComplete(fileEntry)) {
                continue
            }
            required.add(fileEntry)
        }

        // downloadFiles returns at once when nothing is required.
        downloadFiles(required, cancel, contextVersion, getManifest.script)

        // With openVerify, installMissing receives every selected entry plus callbacks that ask
        // the resolver whether an entry is complete and where its file is.
        if (openVerify) {
            modelDir.installMissing(
                fileEntries,
                { entry -> getResolver().isComplete(entry as FileEntry) },
                { entry -> getResolver().fileFor(entry as FileEntry) })
        }

        // From here on the description reads modelDir.build, not the manifest returned by
        // getManifest.
        val build = modelDir.build
        val verifiedCache = Cache(File(folder, ".verified.json"))

        // The first calibration entry that isn't QLE1 is read only if its file exists and
        // .verified.json vouches for its size and hash; otherwise calibration is null.
        val calibrationEntry = build.extras.firstOrNull { fileEntry ->
            fileEntry.role == "calibration" && fileEntry.encoding != FileEncoding.QLE1
        }
        val calibrationFile = calibrationEntry?.let { File(folder, it.resolvedPath()) }
        val calibration = calibrationEntry?.let {
            // calibrationFile is non-null whenever calibrationEntry is, so the !! holds inside
            // this let.
            if (calibrationFile!!.isFile && verifiedCache.isVerified(calibrationFile, it.size, it.sha256)) {
                val b = calibrationFile.readBytes()
                PlayCoreLogger(it.sha256, b)
            } else {
                null
            }
        }

        val tokensSha256 = build.shortName
        // Vocabularies are looked up by the lowercased tokens hash, first in
        // SymbolTable.vocabCache, then among the bundled resources in SymbolTable.candidates.
        var config = when (val cached = SymbolTable.vocabCache[tokensSha256.lowercase()]) {
            null -> {

                val target = tokensSha256.lowercase()
                var resolvedConfig: SymbolTable? = null
                // The bundled vocabulary whose SHA-256 matches the manifest's tokens file.
                for (cfgName in SymbolTable.candidates) {
                    // A candidate with no matching resource is skipped.
                    val stream = SymbolTable::class.java.getResourceAsStream("/ai/quaroren/tajweedformer/$cfgName") ?: continue

                    val content = stream.use { it.readBytes() }

                    val sha256 = MessageDigest.getInstance("SHA-256").digest(content)
                        .joinToString("") { "%02x".format(it) }
                    // Only a resource whose own hex SHA-256 equals the manifest's tokens hash is
                    // used; the search stops at the first match.
                    if (sha256 != target) {
                        continue
                    }

                    val lines = String(content, Charsets.UTF_8).split('\n')
                    val pairs = ArrayList<Pair<String, Int>>()

                    // Each line splits at its first space into a symbol and an integer id, so "a
                    // 5" gives ("a", 5); lines without a space or starting with one are ignored,
                    // and a non-integer id throws NumberFormatException.
                    for (line in lines) {
                        val trimmed = line.trimEnd()
                        val sp = trimmed.indexOf(' ')
                        if (sp > 0) {
                            pairs.add(Pair(trimmed.substring(0, sp), trimmed.substring(sp + 1).toInt()))
                        }
                    }

                    if (pairs.isEmpty()) {
                        throw ModelMissingException("$cfgName has no tokens")
                    }

                    // The array spans ids 0 to the largest id; ids the file skips keep a "<i>"
                    // placeholder, e.g. ids 0 and 2 give ["x", "<1>", "y"].
                    val max = pairs.maxOf { pair -> pair.second } + 1

                    val arr = Array(max) { i -> "<$i>" }

                    for (entry in pairs) {
                        arr[entry.second] = entry.first
                    }

                    resolvedConfig = SymbolTable(0, arr)
                    break
                }
                resolvedConfig
            }

            else -> cached as SymbolTable
        }

        // With no match, 38 placeholder symbols are used so the size check below still passes.
        if (config == null) {
            // No bundled vocabulary matches: placeholder symbols of the V4 size.
            config = SymbolTable(0, Array(38) { i -> "<$i>" })
        }

        // A bundled vocabulary whose largest id isn't 37 fails here as model_invalid.
        if (config.symbols.size != 38) {
            throw ErrorResponseException(
                "model_invalid",
                mapOf("detail" to "the vocabulary has ${config.symbols.size} tokens, V4 has 38"),
                null, 0,
            )
        }

        val contextsAvailable = build.entries

        // A context counts as installed only when every entry it requires is installed in
        // modelDir; the list keeps build.entries order.
        val installed: List<String> = buildList {
            for (groupContext in contextsAvailable) {
                val contextEntries = ModelAssetFilter.selectRequiredFiles(build, groupContext)
                if (contextEntries.all { fileEntry -> modelDir.isInstalled(fileEntry) }) {
                    add(groupContext)
                }
            }
        }

        // No complete context throws ModelMissingException rather than returning an empty bundle.
        if (installed.isEmpty()) {
            throw ModelMissingException("no context is installed in ${folder.path}")
        }

        return ModelBundle2(
            folder,
            build,
            calibration,
            config,
            ArrayList(installed),
            modelDir,
        )
    }

    /** Downloads the entries of [list] that the resolver doesn't hold yet. */
    fun getMissingActions(list: List<FileEntry>, cancel: ListenerRegistry?) {
        val files = ArrayList<FileEntry>()
        for (fileEntry in list) {
            val cached = getResolver().isComplete(fileEntry)
            if (!cached) {
                files.add(fileEntry)
            }
        }

        // Loads the manifest through getManifest(false), fetching it when none is held yet, and
        // passes its description along.
        downloadFiles(files, cancel, null, getManifest(false).description)
    }

    /**
     * Downloads [data] on the task's workers, one thread each when there are several.
     * Rethrows the first worker error, then reports any file left unfinished as cancelled.
     */
    fun downloadFiles(
        data: ArrayList<FileEntry>,
        cancel: ListenerRegistry?,
        contextVersion: CallbackDispatch?,
        description: String?,
    ) {
        // An empty list returns before the base URL is checked.
        if (data.isEmpty()) return
        val currentValue = baseUrl
        // The lambda throws DownloadFailedException itself, so callers see that instead of
        // IllegalArgumentException.
        require(currentValue.isNotEmpty()) {
            throw DownloadFailedException(
                data.first().path,
                "no lease answer has named a valid folder for the build",
                null,
            )
        }
        // Files go to DownloadTasks largest first.
        val files = data.sortedByDescending { it.size }
        val dispatch = DownloadTasks(getResolver(), files, cancel, contextVersion, description)

        // With a single worker the task runs on the caller's thread and no thread or latch is
        // created.
        val numDownloads = dispatch.n

        // Registers dispatch::cancel with the caller's registry; the finally block closes the
        // registration on every outcome.
        val localCancel = if (cancel != null) {
            cancel.addListener(dispatch::cancel)
        } else null

        try {
            if (numDownloads == 1) {
                dispatch.task(0)
            } else {
                val latch = CountDownLatch(numDownloads)
                for (i in 0 until numDownloads) {
                    // The latch is counted down in finally, so await returns even when a task
                    // throws.
                    Thread({
                        try {
                            dispatch.task(i)
                        } finally {
                            latch.countDown()
                        }
                    }, "tajweedformer-file-$i").apply {
                        isDaemon = true
                    }.start()
                }
                try {
                    latch.await()
                } catch (_: InterruptedException) {
                    dispatch.cancel()
                    try {
                        latch.await(5000L, TimeUnit.MILLISECONDS)
                    } catch (_: InterruptedException) {
                    }
                    Thread.currentThread().interrupt()
                    throw DownloadFailedException(files.first().path, "cancelled", null).also { e ->
                        reportDownloadError(e, files.first().path, "cancelled", null)
                    }
                }
            }
        } finally {
            if (localCancel != null) {
                localCancel.close()
            }
        }

        // A worker error is rethrown before the queue is checked, so it takes precedence over the
        // cancelled report.
        val err = dispatch.error.get()
        if (err != null) {
            throw err
        }

        // An entry left in the queue means the workers stopped early; the head entry is reported
        // as cancelled.
        val unfinished = dispatch.queue.peek()
        if (unfinished != null) {
            throw DownloadFailedException(
                unfinished.path,
                "cancelled",
                null
            ).apply {
                reportDownloadError(this, unfinished.path, "cancelled", null)
            }
        }
    }

    /**
     * Fetches manifest.json from [baseUrl], through the [mirror]'s routes when it has one for
     * that URL, and hands the bytes to [onBytes].
     */
    @Throws(ZenbenexError::class)
    fun pendingList(onBytes: (ByteArray) -> Unit): ByteArray {
        val currentUrl = baseUrl
        val mirror = mirror

        // Derives the route the same way getResolver does.
        val parsed = if (mirror != null) HostRules.parseHttpsUrl(currentUrl) else null
        val s = if (mirror != null && parsed != null) {
            v_2(mirror, parsed.rawAuthority, parsed.rawPath, 4)
        } else {
            v_2(null, currentUrl, "", 4)
        }

        // Without a mirror, or when s.t is null, manifest.json is fetched directly from baseUrl.
        if (s.t == null || mirror == null) {
            val bytes = fetchManifestBytes("${baseUrl}manifest.json", null)
            onBytes(bytes)
            return bytes
        }

        var fetched: ByteArray? = null
        // Only DownloadFailedException is caught, becoming UNREACHABLE so selectRoute can try the
        // next base; anything else thrown by the fetch or by onBytes leaves the lambda.
        val r1 = mirror.selectRoute(
            mirror.modelSource,
            "manifest",
            s.u as String,
        ) { _, base ->
            // A transport failure moves on to the next models host; other errors end the fetch.
            try {
                fetched = fetchManifestBytes("$base${s.w}manifest.json", null).also(onBytes)
                CallResult(ClaimOutcome.TAKEN, null, null, null, null, null, true)
            } catch (e: DownloadFailedException) {
                CallResult(ClaimOutcome.UNREACHABLE, null, e, e.reason, null, null, true)
            }
        }

        // fetched is set only after a fetch and onBytes both succeeded for some base.
        val value = fetched
        if (value is ByteArray) {
            return value
        }

        // Otherwise the error from r1's result is thrown, marked as routed through "models" with
        // whether received holds more than one entry.
        val error = (r1.webView as CallResult).error as ZenbenexError
        ErrorReporter.markRouted(error, "models", (r1.received as List<*>).size > 1)
        throw error
    }

    /**
     * Reads manifest.json from [url]. An answer over 1 MiB is rejected; a transport failure
     * is reported and thrown as a [DownloadFailedException].
     */
    @Throws(DownloadFailedException::class)
    fun fetchManifestBytes(url: String, cancel: ListenerRegistry?): ByteArray {
        // A successful read returns from inside the try; an IOException becomes the value of
        // lastError and is rethrown below as a "network: …" DownloadFailedException.
        val lastError: IOException = try {
            // Asks for identity encoding and accepts only status 200; the body is later hashed
            // exactly as received.
            val response = openWithFallback(
                transport,
                url,
                "manifest.json",
                mapOf("Accept-Encoding" to "identity"),
                fallbackTransport,
                setOf(200),
                cancel,
                null,
            )

            return response.use {
                val b = it.body.readBytes()
                // The limit is 1048576 bytes; a body of exactly that size is accepted.
                if (b.size > 1048576) {
                    throw DownloadFailedException("manifest.json", "too large", ResponseTooLargeException("too large")).also { e ->
                        AppUtils.setFailure(
                            e,
                            "manifest",
                            "invalid_answer",
                            it.statusCode,
                            null, 0,
                        )
                    }
                }
                b
            }
        } catch (e: IOException) {
            e
        }
        throw DownloadFailedException(
            "manifest.json",
            "network: ${lastError.message}",
            lastError
        ).also { e ->
            reportDownloadError(e, "manifest.json", "network", lastError)
        }
    }

    /**
     * Returns the manifest, read once per instance unless [force] is set. When [force] is set
     * or no manifest.json is on disk, and a base URL is known, it is fetched, verified and
     * written in place of the old file; a failed fetch is reported to the listeners and falls
     * back to the file on disk only for download errors. Otherwise the file on disk is parsed
     * and verified.
     */
    @Throws(Exception::class)
    fun getManifest(force: Boolean): ConfigSnapshot {
        // Without force, a manifest already parsed by this instance is returned as is.
        if (!force) {
            manifest?.let { return it }
        }

        val file = File(folder, "manifest.json")

        // With neither a base URL nor a file on disk there is nothing to read or fetch.
        if (this.baseUrl == "" && !file.isFile) {
            throw DownloadFailedException(
                "manifest.json",
                "no lease has named the build's folder yet",
                null
            )
        }

        // The network is used only when forced or when the file is missing, and only with a
        // non-empty base URL.
        if ((force || !file.isFile) && baseUrl.isNotEmpty()) {
            try {
                var parsed: Pair<ConfigSnapshot, String>? = null
                // parseManifest runs inside onBytes, so the bytes are checked before anything is
                // written; pendingList always calls onBytes before returning bytes, so parsed!!
                // holds.
                val newBytes = pendingList { b -> parsed = parseManifest(b) }
                val (fetched, sha256) = parsed!!
                folder.mkdirs()
                // Writing to a .tmp file and moving it over manifest.json replaces the old file
                // whole; a failed write leaves the old one in place.
                val f1 = File(folder, "manifest.json.tmp")
                f1.writeBytes(newBytes)
                Files.move(f1.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)

                verdictCache?.writeVerdict(folder, sha256, config, VerdictFlags(fetched.updating, fetched.loaded))
                this.manifest = fetched
                return fetched
            } catch (e: ZenbenexError) {
                // The failure is reported before any fallback: configName is recorded under name
                // when it is a valid version, and each listener gets a DownloadResult; errors from
                // listeners and from this block are swallowed so e is what gets rethrown.
                try {
                    if (configName != null && isValidVersion(configName)) {
                        ModelRegistry.nameCache.putIfAbsent(name, configName)
                    }
                    val code = ErrorDetails.describe(e)
                    val stateLabel = ErrorClassifier.surfaceFor(code.stage, code.reason)
                    val em = DownloadResult(
                        file = "manifest.json",
                        action = "manifest",
                        total = 0,
                        done = 0,
                        from = 0,
                        ended = false,
                        code = e.code,
                        model = name,
                        state = stateLabel,
                    )
                    for (listener in ListenerRegistry2.listeners as List<DownloadObserver>) {
                        try {
                            listener.onFailure(em)
                        } catch (ignored: Throwable) {
                        }
                    }
                } catch (ignored: Exception) {
                }
                // Only a DownloadFailedException with a manifest on disk falls through to the disk
                // parse below; every other error is rethrown.
                if (e !is DownloadFailedException || !file.isFile) throw e
                // The fetch failed but a manifest is on disk: it is used instead.
                for (listener in ListenerRegistry2.listeners as List<DownloadObserver>) {
                    try {
                        listener.onReady(e)
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }

        // Logged with stage "verify" and reason "missing".
        if (!file.isFile) {
            throw ModelMissingException("no manifest.json in ${folder.path}").also { e ->
                AppUtils.setFailure(e, "verify", "missing", null, null, 0)
            }
        }

        // The disk copy goes through the full parseManifest, including the verdict cache; failures
        // are tagged with stage "verify".
        val parsed = try {
            parseManifest(file.readBytes()).first
        } catch (e: ZenbenexError) {
            throw tagError(e, "verify")
        }
        this.manifest = parsed
        return parsed
    }

    /** The files [parent] (by default the default context) needs that are not installed or held yet. */
    fun listFiles(modelDir: ModelInstaller, parent: String?): ArrayList<FileEntry> {
        // Same selection and skip rule as loadBuild, without downloading anything.
        val manifest = getManifest(false)

        val fileEntries = ModelAssetFilter.selectRequiredFiles(manifest, parent ?: manifest.build)

        val pending = ArrayList<FileEntry>()

        for (fileEntry in fileEntries) {
            if (fileEntry.encoding == FileEncoding.QLE1 && modelDir.isInstalled(fileEntry) || getResolver().isComplete(fileEntry)) {
                continue
            }
            pending.add(fileEntry)
        }

        return pending
    }

    /* ──── errors ──── */
    companion object {
        /**
         * Logs [e] under the stage [s] with a reason that follows its type, and returns it.
         */
        @JvmStatic
        fun tagError(e: ZenbenexError, s: String): ZenbenexError {
            // The reason follows the type: "signature", "parse" or "invalid" (only "parse" for
            // stage "manifest"), "incompatible" or "hash"; other types are returned unlogged.
            // Returning e lets callers write throw tagError(e, …).
            when (e) {
                is ErrorResponseException ->
                    AppUtils.setFailure(e, s, "signature", null, null, 0)

                is InvalidModelError ->
                    AppUtils.setFailure(e, s, if (s == "manifest") "parse" else "invalid", null, null, 0)

                is ModelIncompatibleError ->
                    AppUtils.setFailure(e, s, "incompatible", null, null, 0)

                is ChecksumMismatchException ->
                    AppUtils.setFailure(e, s, "hash", null, null, 0)

                else -> Unit
            }

            return e
        }
    }
}
