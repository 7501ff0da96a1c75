/*
 * Obtains, renews and stores a lease for a native core session bound to this install's key, and
 * attests the install to the server first when no usable install certificate is on disk.
 * obtainLease chooses one of three paths: it reuses the held session, it calls awaitLease, or it
 * calls requestLease. awaitLease waits for running exchanges, renews on a background executor and
 * falls back to the session's grace period. requestLease wraps runLeaseExchange with in-flight
 * counting, failure memory and retry scheduling. runLeaseExchange has the native core sign an
 * answer to a server challenge, posts it, and retries once for each recoverable refusal, attesting
 * again when the certificate is gone. Shared state sits behind stateLock (the held session),
 * waitLock (in-flight count and last failure) and directoryLock (the lease record, shared by every
 * client of the same directory), while per-thread state lives in ThreadLocals that requestLease
 * sets and clears.
 */
package ai.quaroren.tajweedformer.core

import app.zenbenex.media.DownloadCoordinator
import app.util.AppUtils
import app.cloud.ApiError
import app.cloud.ApiException
import app.cloud.ApiKey
import app.cloud.AppIdentity
import app.cloud.base64UrlEncode
import app.cloud.hex
import app.cloud.parseTokenResponse
import app.cloud.sha256
import app.cloud.ErrorClassifier
import app.cloud.ErrorCause
import app.cloud.HttpResponse
import app.cloud.KeyAuth
import app.cloud.AccessErrors
import app.cloud.TokenPolicy
import app.cloud.HostRules
import app.cloud.WrappedException
import diagnostics.attachCause
import integrity.IntegrityClient
import util.Helpers
import app.filepicker.AppServices
import app.zenbenex.DetailedException
import app.zenbenex.DownloadFailedException
import app.zenbenex.ZenbenexError as ModelError
import app.zenbenex.ZenbenexError
import app.zenbenex.ModelUnavailableException
import app.zenbenex.NeedsConnectionException
import app.zenbenex.NetworkNotPermittedException
import app.zenbenex.ServerRejectedException
import app.zenbenex.StorageFailedException
import app.zenbenex.VerificationIOException
import strings.integrityNonce
import strings.sanitizeToken
import java.io.File
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SignatureException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Attests the install, obtains and renews the lease, and keeps the install certificate and the
 * lease record under [stateDir].
 */
class LeaseClient(
    @JvmField val stateDir: File,
    @JvmField val identity: KeyManager,
    @JvmField val vault: CipherEngine,
    private val api: MediaShareApiHandler,
    private val key: ApiKey,
    private val app: AppIdentity,
    private val tokenSource: () -> Any?,
    private val tokenInvalidator: () -> Any?,
    private val onAttested: (Any?) -> Any?,
    private val integrityClient: IntegrityClient?,
    private val projectNumber: () -> Any?,
    @JvmField val challengeSource: () -> Any?,
    private val leaseListener: (String, String) -> Any?,
    private val leaseListener2: (Any?) -> Any?,
    @JvmField val bootId: ByteArray,
    private val clock: () -> Long,
    private val leaseListener3: (Any?) -> Any?,
) : AutoCloseable {
    /**
     * Supplies the value in [0, 1) that scheduleRetry scales into its jitter; the loader's result
     * is cast to Double, so any other type throws ClassCastException.
     */
    private val random: () -> Double = { NativeLoader.RANDOM_DOUBLE.invoke() as Double }
    /**
     * Process-wide cache of core sessions; its own monitor guards entries, waiters and the
     * per-directory lock map.
     */
    @JvmField val registry = CoreCache.INSTANCE
    /**
     * Guards lease, shutDown and the read of leaseListenerRef, and is held while attestInstall
     * replaces the certificate files.
     */
    @JvmField val stateLock = Any()
    @JvmField val installCertFile = File(stateDir, "install_cert.txt")
    private val previousCertFile = File(stateDir, "previous_cert.txt")
    private val leaseFile = File(stateDir, "lease.json")
    @JvmField val stateFile = File(stateDir, "state.bin")

    /** Time of the last attestation retried through Play Integrity. */
    private val playRetryFile = File(stateDir, "play_retry")

    /**
     * Session opened lazily by currentSession; attestInstall and close release it and set it back
     * to null.
     */
    private var lease: CoreSession? = null

    /**
     * While above zero, attestInstall refuses to replace an existing install key, and
     * notifyObserver passes sessions to leaseListenerRef.
     */
    @Volatile
    @JvmField var activeModels = 0
    /**
     * Set by close after in-flight exchanges end; from then on failures are not recorded or
     * reported, and attestInstall aborts before it writes a certificate.
     */
    @Volatile private var shuttingDown = false
    /**
     * Once true, currentSession stops opening sessions and returns null.
     */
    @Volatile private var shutDown = false
    /**
     * Makes close run its body at most once; it is read and written only under waitLock.
     */
    private var closeStarted = false

    /**
     * Observer that notifyObserver calls with the current session, only while activeModels is
     * above zero.
     */
    @Volatile
    @JvmField var leaseListenerRef: ((CoreSession) -> Any?)? = null

    // One lock per state directory, shared by every client working on it.
    @JvmField val directoryLock: Any = synchronized(registry) {
        // Keyed by canonical path, so two spellings of the same directory map to one lock object,
        // which is created on first use and kept in the registry.
        val locks = registry.pending
        val dirKey = CoreCache.canonicalPath(stateDir)
        locks[dirKey] ?: Any().also { locks[dirKey] = it }
    }
    /**
     * Outcome of the latest HTTP attempt on this thread, written by recordAttempt; requestLease
     * reads it for the retry delay and recordFailure reads it for status, reason and refusal.
     */
    private val attemptState = ThreadLocal<AttemptState?>()
    /**
     * Monitor for inFlight and the failure fields below; notifyAll on it wakes awaitLease and
     * close when an exchange ends.
     */
    private val waitLock = Object()
    /**
     * Number of requestLease calls still running; awaitLease and close wait for it to reach zero.
     */
    private var inFlight = 0
    /**
     * Clock time of the last recorded failure, 0 when there is none; a successful exchange resets
     * it.
     */
    private var failureAt: Long = 0L
    /**
     * True when the last failed attempt was not retryable; only such failures stop awaitLease from
     * starting a new exchange.
     */
    private var failureFinal = false
    private var lastFailure: ProbeException? = null
    /**
     * Status, reason and refusal flag of the last failure, copied into the grace report that
     * graceLease sends.
     */
    private var lastStatus = 0
    private var lastReason = "network"
    private var lastFailureRefused = false
    /**
     * Runs the renewals that awaitLease starts, so the caller can stop waiting at its deadline.
     */
    private val executor = Executors.newCachedThreadPool(NamedThreadFactory(0))
    /**
     * Sessions whose registry refCount runLeaseExchange raised on this thread; requestLease
     * releases each of them when it finishes.
     */
    private val pendingLeases = ThreadLocal<MutableList<CoreSession>>()

    companion object {
        // Within 60 s of a final failure, awaitLease reuses that failure or the grace session
        // instead of sending another exchange.
        const val RECENT_FAILURE_WINDOW_MS = 60_000L
        // Total budget of awaitLease, split between waiting for running exchanges and waiting for
        // its own renewal.
        private const val WAIT_BUDGET_MS = 10_000L

        // Failure reasons reported as they are; any other reason is derived from the HTTP status.
        val RETRYABLE_REASONS = "network timeout http rate_limited redirect invalid_answer invalid lease_unavailable".split(
            ' '
        ).toSet()

        // Never returns: it throws a non-retryable "other" ProbeException for the model-key stage,
        // wrapped in WrappedException so it can pass through code that does not declare
        // ProbeException.
        @JvmStatic
        fun throwModelKeyError(message: String): Nothing =
            throw WrappedException(ProbeException(DownloadFailedException("model-key", message, null), "other", false))
    }

    /**
     * The callback receives the held session before any renewal, and runLeaseExchange calls it
     * again on each pass, so one call can invoke it several times. status!! cannot fail, because
     * it is read whenever current is not null.
     */
    @Throws(ProbeException::class)
    fun obtainLease(request: MediaShareApiHandler, callback: (CoreSession) -> Unit): CoreSession {
        try {
            val current = currentSession()
            if (current != null) {
                callback(current)
            }
            // The recorded build must equal request.cache for the held lease to be kept; with a
            // different build, the code goes straight to a new exchange.
            val record = readLeaseFile()
            val status = current?.readLeaseStatus()
            if (current != null && status!!.valid && record?.build == request.cache) {
                return current
            }
            // A lease that is held but no longer valid renews behind the wait for running exchanges.
            if (current != null && status!!.hasLease && !status.stopped && record?.build == request.cache) {
                return awaitLease(current, request, callback)
            }
            // No session, a stopped lease or a build mismatch: a new exchange starts at once,
            // without waiting for others.
            return requestLease(request, callback)
        } catch (e: CoreException) {
            // The code -100 comes from runLeaseExchange when the session is closed or has no
            // native handle; every other CoreException passes through unchanged.
            if (e.code != -100) throw e
            throw ProbeException(e.toPublicException(), "other", false)
        } finally {
            // The observer is notified whatever the outcome, including a thrown failure, as long
            // as a session is held.
            val held = synchronized(stateLock) { lease }
            if (held != null) notifyObserver(held)
        }
    }

    /**
     * Overwrites the thread's previous outcome, so recordFailure sees only the latest attempt,
     * whichever call made it.
     */
    fun recordAttempt(status: Int, retryAfter: Int, retryable: Boolean, refused: Boolean) {
        attemptState.set(AttemptState(status, retryAfter, retryable, refused))
    }

    /**
     * The parameter is a Retry-After value in seconds and counts only from 1 to 21600 (six hours).
     * The jitter lies between 600 and 1799 seconds, and the larger of the two sets the next try.
     * With random 0.5, jitter = 1200; with attempt 30 the next try is now + 1,200,000 ms, and with
     * attempt 3600 it is now + 3,600,000 ms. Nothing happens when no lease record exists.
     */
    fun scheduleRetry(attempt: Int) {
        synchronized(directoryLock) {
            val record = readLeaseFile() ?: return
            val step = record.failures + 1
            val now = clock()
            val jitter = (random().coerceIn(0.0, 0.999999) * 1_200L).toLong() + 600L
            // Failures grows by one on each call, and awaitLease and needsRefresh compare the new
            // nextTryMs with the clock; force is false, so a newer record written meanwhile is not
            // replaced.
            writeLeaseFile(
                LeaseRecord.copyWith(
                    record, step,
                    maxOf(
                        jitter, if (attempt in 1..21600) attempt.toLong() else 0L
                    ) * 1_000L + now, 2
                ), false
            )
        }
    }

    /**
     * Maps a transport failure to a non-retryable ProbeException. The stage is the given reason,
     * else the stage of the failing endpoint, else "lease". A verification I/O cause becomes a
     * network refusal and no HTTP status becomes a connection need, both in category "offline";
     * otherwise the category is surface.
     */
    fun resolveErrorReason(error: ApiException, surface: String, reason: String?): ProbeException {
        val status = error.error
        val stage = reason ?: ErrorClassifier.endpointStage(error.source) ?: "lease"
        val publicCause = AppServices.toErrorCause(error, stage)
        if (error.cause is VerificationIOException) {
            val refusal = NetworkNotPermittedException(error)
            refusal.attachCause(publicCause)
            return ProbeException(refusal, "offline", false)
        }
        if (status == null) {
            val offline = NeedsConnectionException(error)
            offline.attachCause(publicCause)
            return ProbeException(offline, "offline", false)
        }
        // Uses the public error for the server's code when one is known, else a generic download
        // failure that names status and code.
        val publicReason: DetailedException = ModelError.fromErrorCode(status.publicCode(), status.userMessage(), app.bundleId)
            ?: DownloadFailedException("lease", "HTTP ${status.status} ${status.code}", null)
        publicReason.attachCause(publicCause)
        return ProbeException(publicReason, surface, false)
    }

    @Throws(ProbeException::class)
    fun requestLease(request: MediaShareApiHandler, callback: (CoreSession) -> Unit): CoreSession {
        synchronized(waitLock) {
            inFlight++
        }
        attemptState.set(null)
        val created = ArrayList<CoreSession>(1)
        pendingLeases.set(created)
        try {
            val lease = runLeaseExchange(request, callback)
            // A success clears the failure memory, so awaitLease stops short-circuiting to the old
            // failure.
            synchronized(waitLock) {
                failureAt = 0L
                lastFailure = null
            }
            return lease
        } catch (e: ProbeException) {
            if (!shuttingDown) {
                recordFailure(e)
                if (!e.retryable) {
                    val outcome = attemptState.get()
                    scheduleRetry(outcome?.retryAfter ?: 0)
                }
            }
            throw e
        } finally {
            pendingLeases.remove()
            // Drops the extra reference runLeaseExchange took on each pinned session, waiting up
            // to 3000 ms per release.
            for (partial in created) registry.release(partial, 3000L)
            attemptState.set(null)
            // Waiters are woken only after the decrement, so awaitLease and close see the new
            // count.
            synchronized(waitLock) {
                inFlight--
                waitLock.notifyAll()
            }
        }
    }

    /** Waits for running exchanges, then renews on the executor; falls back to grace on failure. */
    fun awaitLease(session: CoreSession, request: MediaShareApiHandler, callback: (CoreSession) -> Unit): CoreSession {
        // During backoff, with failures recorded and nextTryMs still ahead, a session in grace is
        // returned without any network call; without grace, the code goes on and tries anyway.
        val record = readLeaseFile()
        if (record != null && record.failures > 0 && clock() < record.nextTryMs) {
            val grace = graceLease(session)
            if (grace != null) return grace
        }
        // The deadline is in nanoseconds: 10,000 ms × 1,000,000 added to now; the wait below and
        // the future's timeout both draw on it.
        val deadline = WAIT_BUDGET_MS * 1_000_000 + System.nanoTime()
        synchronized(waitLock) {
            while (inFlight > 0) {
                val remaining = (deadline - System.nanoTime()) / 1_000_000
                if (remaining <= 0L) break
                // The wait can end early on notifyAll or spuriously; the loop checks inFlight and
                // the remaining time again each round.
                waitLock.wait(remaining)
            }
            val failure = lastFailure
            // A final failure less than 60 s old is not retried: grace is returned if the session
            // has it, otherwise the same failure is thrown again.
            if (failureAt > 0L && failureFinal && failure != null && clock() - failureAt < RECENT_FAILURE_WINDOW_MS) {
                return graceLease(session) ?: throw failure
            }
        }
        val future = executor.submit(CallableTask(this, request, callback, 0))
        try {
            // At least 1 ms, so a deadline already spent still lets a finished renewal be
            // collected instead of being treated as a timeout.
            return future.get(maxOf(1L, (deadline - System.nanoTime()) / 1_000_000), TimeUnit.MILLISECONDS) as CoreSession
        } catch (e: ExecutionException) {
            // Failures other than ProbeException pass through unchanged, and the
            // ExecutionException itself when it has no cause.
            val failure = e.cause as? ProbeException ?: throw (e.cause ?: e)
            return graceLease(session) ?: throw failure
        } catch (e: TimeoutException) {
            try {
                // Errors from attemptLease are ignored; the timeout is handled below.
                session.attemptLease(false)
            } catch (_: Exception) {
            }
            synchronized(waitLock) {
                // Records status 0 and reason "timeout" so that the grace report below names the
                // timeout.
                lastStatus = 0
                lastReason = "timeout"
            }
            val grace = graceLease(session)
            if (grace == null) {
                val offline = NeedsConnectionException(null)
                // With no grace left, the caller gets a connection failure tagged lease/timeout in
                // category "offline".
                AppUtils.setFailure(offline, "lease", "timeout", null, null, 0)
                throw ProbeException(offline, "offline", false)
            }
            return grace
        }
    }

    /**
     * True only when a session and a lease record exist, the lease is held and due for refresh,
     * and the backoff time in the record has passed; an error while reading the status counts as
     * false.
     */
    fun needsRefresh(): Boolean {
        val session = currentSession() ?: return false
        val record = readLeaseFile() ?: return false
        val status = try {
            session.readLeaseStatus()
        } catch (e: Exception) {
            return false
        }
        return status.hasLease && status.refreshDue && clock() >= record.nextTryMs
    }

    /**
     * Renews only when needsRefresh says so. Failures go to onError, whose own exceptions are
     * swallowed, and either way the observer then receives the held session.
     */
    fun refreshIfDue(request: MediaShareApiHandler, callback: (CoreSession) -> Unit, onError: (Any?) -> Any?) {
        if (!needsRefresh()) return
        try {
            requestLease(request, callback)
            val held = synchronized(stateLock) { lease }
            if (held != null) {
                notifyObserver(held)
                return
            }
        } catch (e: ProbeException) {
            try {
                onError.invoke(e)
            } catch (_: Exception) {
            }
            val held = synchronized(stateLock) { lease }
            if (held != null) notifyObserver(held)
        }
    }

    /**
     * Maps a non-200 response to a non-retryable ProbeException carrying a public error, a failure
     * category and a short detail. Statuses 429 and 500 and above go out as "offline", all others
     * as surface.
     */
    fun resolveHttpError(response: HttpResponse, surface: String, stage: String): ProbeException {
        val error = response.error()
        val body = response.json()
        val why = body?.get("why") as? String
        val integrityFailed = error.code == "lease_integrity_failed"
        var publicError: DetailedException?
        if (error.code == "sdk_too_old") {
            publicError = ModelError.fromErrorCode("sdk_too_old", error.userMessage(), app.bundleId)
        } else {
            val status = response.status
            // Client refusals other than 429 take the first branch, for example 403 or 404; 429,
            // 3xx and 5xx are reported as a generic download failure with status and code. For
            // example, 403 takes the first branch while 302, 429 and 502 do not.
            if (status != 429 && status < 500 && status !in 300..399) {
                if (integrityFailed) {
                    val check = body?.get("check") as? String
                    // Both tokens go through sanitizeToken before they pick a message or enter the
                    // detail.
                    val whyToken = sanitizeToken(why)
                    val checkToken = sanitizeToken(check)
                    val explanation = when (whyToken) {
                        "downgrade" -> "this install attested with a stronger check before and did not this time"
                        "verdict" -> when {
                            checkToken == "boot" ->
                                "this phone's bootloader is unlocked or its boot is not verified, and Acme Studio gives such a phone no lease"
                            checkToken == "digest" ->
                                "the app's signing certificate is not one declared for this app on sdk.acmestudio.example (a device lab that re-signs the APK needs its digest on a development key)"
                            checkToken == "software" -> "the phone's key attestation does not come from secure hardware"
                            checkToken == "origin" -> "the install's key was not made inside the phone's secure hardware"
                            checkToken == "purpose" -> "the install's key does not have the purpose the SDK made it with"
                            checkToken == "package" || checkToken == "package_mismatch" ->
                                "the attested package name is not this app's"
                            checkToken == "recorded" ->
                                "a failed check of this install, recorded in the last 24 hours, still stands"
                            checkToken == "device_integrity" -> "Play Integrity does not confirm this device's integrity"
                            checkToken == "unlicensed" -> "Google Play says this install is not licensed"
                            checkToken != null && checkToken.startsWith("app_") ->
                                "Play Integrity does not recognize this app as Google Play delivers it"
                            else -> "the install's attestation did not pass"
                        }
                        "core" -> "the Acme Studio Core in this app could not be verified"
                        else -> "the install could not be verified"
                    }
                    // The why and check tokens that are present are joined through
                    // StringLambda.PREFIX_COMMA and appended in parentheses after the code.
                    val message = explanation + " (lease_integrity_failed" + listOfNotNull(
                        whyToken?.let { "why $it" }, checkToken?.let { "check $it" }
                    ).joinToString("", transform = StringLambda.PREFIX_COMMA as (String) -> CharSequence) + ")"
                    publicError = ServerRejectedException(message, app.bundleId)
                } else {
                    publicError = ModelError.fromErrorCode(error.publicCode(), error.userMessage(), app.bundleId)
                }
            } else {
                publicError = DownloadFailedException("lease", "HTTP ${response.status} ${error.code}", null)
            }
        }
        // A code with no known public error becomes a server rejection named "code:why", or just
        // the code when the body has no why.
        if (publicError == null) {
            val message = if (why != null) "${error.code}:$why" else error.code
            publicError = ServerRejectedException(message, app.bundleId)
        }
        // Category: integrity_failed for lease_integrity_failed; the code itself for
        // attestation_failed and integrity_failed; lease_unavailable for a 503 of that code at the
        // lease stage; otherwise the category derived from status and code.
        var category = "integrity_failed"
        var detail: String? = "lease_unavailable"
        if (error.code != "lease_integrity_failed") {
            category = if (error.code != "attestation_failed" && error.code != "integrity_failed") {
                if (stage == "lease" && response.status == 503 && error.code == "lease_unavailable") {
                    "lease_unavailable"
                } else {
                    ErrorClassifier.httpReason(response.status, error.code, error.detail)
                }
            } else {
                error.code
            }
        }
        // Detail stays "lease_unavailable" only in the lease_unavailable category. For integrity
        // failures it is "why:check", for example "verdict:boot"; when that exceeds 32 characters
        // it falls back to the why token alone, and with no why token it falls back to the
        // code-based reason.
        if (category != "lease_unavailable") {
            if (integrityFailed) {
                val check = body?.get("check") as? String
                val whyToken = sanitizeToken(why)
                if (whyToken == null) {
                    detail = null
                } else {
                    detail = listOfNotNull(whyToken, sanitizeToken(check)).joinToString(":")
                    if (detail.length > 32) detail = null
                    if (detail == null) detail = whyToken
                }
                if (detail == null) detail = ErrorClassifier.httpErrorReason(error)
            } else {
                detail = ErrorClassifier.httpErrorReason(error)
            }
        }
        // The public error is tagged with stage, category, status and detail before it is wrapped.
        AppUtils.setFailure(publicError, stage, category, response.status, detail, 0)
        AppUtils.applyDefaultCause(publicError, "api", response.retryable)
        val status = response.status
        return ProbeException(publicError, if (status != 429 && status < 500) surface else "offline", false)
    }

    /** One lease round trip, retried once per recoverable refusal (token, certificate, challenge, core). */
    fun runLeaseExchange(request: MediaShareApiHandler, callback: (CoreSession) -> Unit): CoreSession {
        // Each flag allows one retry of its kind within this call. certRenewed carries over to the
        // next pass whether an attestation already happened; on that pass it becomes attested,
        // which blocks a second re-attestation after install_cert_invalid.
        var certRenewed = false
        var tokenRefreshed = false
        var coreReloaded = false
        var challengeRetried = false
        var coreRetried = false
        while (true) {
            val attested: Boolean
            // With both a certificate file and an install key present, no attestation runs on this
            // pass.
            if (readInstallCert() != null && identity.current() != null) {
                attested = certRenewed
            } else {
                // Attest again unless the stored certificate is valid for five more minutes and
                // names the current install key.
                val now = clock() / 1000
                var cert = readInstallCert()
                if (cert != null) {
                    // The exp claim is in seconds and is compared with clock()/1000; a missing or
                    // unparsable exp counts as 0, which means expired.
                    val expires = cert.claims["exp"]?.toLongOrNull() ?: 0L
                    if (expires - now > 300L && identity.current() != null) {
                        val installKey = identity.current()!!
                        if (sha256(installKey.data).hex() != cert.claims["install"]) {
                            cert = null
                        }
                    } else {
                        cert = null
                    }
                    if (cert == null) {
                        attestInstall(false)
                    }
                } else {
                    attestInstall(false)
                }
                attested = true
            }
            // No session means no install key or a closed client; this is reported as a connection
            // failure at the attestation stage.
            val session = currentSession() ?: throw ProbeException(NeedsConnectionException(null), "attestation", false)
            val pending = pendingLeases.get()
            // When the call comes through requestLease, the session's registry entry gains one
            // reference, once per call, so it stays open until requestLease releases it.
            if (pending != null && pending.none { it === session }) {
                val entry = synchronized(registry) {
                    registry.entries.values.firstOrNull { it.core === session }?.also { it.refCount++ }
                }
                if (entry != null) pending.add(session)
            }
            callback(session)
            // The token provider's result is cast to String. Provider failures end the exchange:
            // API errors in category "offline", SDK errors in "other".
            val token = try {
                tokenSource.invoke() as String
            } catch (e: ApiException) {
                recordTransportFailure(e)
                val failure = resolveErrorReason(e, "offline", null)
                reportStatus(failure.detail)
                throw failure
            } catch (e: ZenbenexError) {
                val failure = ProbeException(e, "other", false)
                reportStatus(failure.detail)
                throw failure
            }
            val challenge = try {
                api.fetchChallengeForToken(token)
            } catch (e: ApiException) {
                recordTransportFailure(e)
                val apiError = e.error
                // Only a bare invalid_token, one without detail, triggers a single token refresh;
                // then the loop starts over and may attest again.
                if (apiError?.code != "invalid_token" || apiError.detail != null || tokenRefreshed) {
                    val failure = resolveErrorReason(e, "offline", "lease")
                    reportStatus(failure.detail)
                    throw failure
                }
                tokenInvalidator.invoke()
                certRenewed = attested
                tokenRefreshed = true
                continue
            }
            // Marks the challenge fetch as successful, so a later failure in this pass is not
            // charged to an earlier attempt.
            recordAttempt(200, 0, false, false)
            val build = request.cache as String
            // The read lock spans both the closed/handle check and the native call, so the handle
            // that was checked is the one used.
            val readLock = session.lock.readLock()
            readLock.lock()
            val answer = try {
                val handle = session.handle
                if (session.closed || handle == 0L) {
                    throw CoreException("qlc_lease_ask", -100, 0)
                }
                // leaseAsk fills both error slots when it returns null, and they go into the
                // CoreException.
                val errors = IntArray(2)
                CoreNative.leaseAsk(handle, challenge, build, errors)
                    ?: throw CoreException("qlc_lease_ask", errors[0], errors[1])
            } finally {
                readLock.unlock()
            }
            // The native answer holds the core JSON first and the install signature second.
            val coreJson = answer[0]
            val installSig = answer[1]
            // The certificate can vanish between passes, for example through clearReferences; the
            // loop then runs again so that it attests.
            val cert = readInstallCert()
            if (cert == null) {
                certRenewed = attested
                continue
            }
            val body = LinkedHashMap<String, Any?>()
            body["v"] = 1
            body["platform"] = app.platform
            body["install_cert"] = cert.value
            body["install_key"] = base64UrlEncode(session.owner.data)
            body["install_sign_key"] = base64UrlEncode(identity.publicKey())
            body["challenge"] = challenge
            body["install_sig"] = installSig
            body["model"] = request.applicationContext
            body["version"] = request.activity
            body["build"] = request.cache
            body["key_id"] = request.inner
            // The native core's JSON must be an object, or the cast throws.
            val core = (Helpers.parseJson(coreJson) as Map<String, Any?>).toMutableMap()
            // Whole numbers parsed as doubles go out as integers.
            for (name in core.keys.toList()) {
                val value = core[name]
                // 3.0 is sent as 3, while 3.5 stays a double.
                if (value is Double && value == Math.floor(value)) {
                    core[name] = value.toLong()
                }
            }
            body["core"] = core
            // A positive piece value enables the one retry after a lease_integrity_failed refusal
            // whose why is core.
            val piece = core["piece"] as? Number
            val corePieced = (piece?.toLong() ?: 0L) > 0L
            val projectId = projectNumber.invoke() as Long?
            if (cert.claims["recheck"] == "1") {
                val client = integrityClient
                if (client != null && projectId != null) {
                    val nonce = try {
                        integrityNonce(challenge, sha256(session.owner.data).hex())
                    } catch (e: Exception) {
                        null
                    }
                    if (nonce != null) {
                        try {
                            body["integrity_token"] = client.requestToken(nonce, projectId)
                        } catch (_: Exception) {
                        }
                    }
                }
            }
            // The registry's reference count for this directory is captured before the request and
            // handed to the answer handler; addDirRef below changes that count.
            val generation = registry.dirRefCount(stateDir)
            val response = try {
                api.requestModelKey(token, body, LeaseAnswerHandler(this, session, request, generation))
            } catch (e: ApiException) {
                recordTransportFailure(e)
                val failure = resolveErrorReason(e, "offline", null)
                reportStatus(failure.detail)
                throw failure
            } catch (e: ProbeException) {
                // The flag that api.callInfo keeps on this thread becomes the refused flag of the
                // recorded attempt.
                recordAttempt(200, 0, false, (api.callInfo as ThreadLocal<*>).get() == true)
                reportStatus(e.detail)
                throw e
            } catch (e: ZenbenexError) {
                recordAttempt(200, 0, false, (api.callInfo as ThreadLocal<*>).get() == true)
                val category = if (e !is NeedsConnectionException && e !is NetworkNotPermittedException) "other" else "offline"
                val failure = ProbeException(e, category, false)
                reportStatus(failure.detail)
                throw failure
            } catch (e: CoreException) {
                recordAttempt(200, 0, false, (api.callInfo as ThreadLocal<*>).get() == true)
                // Only core error -10 gets one retry: the certificate is deleted so the next pass
                // attests again.
                if (e.code != -10 || coreReloaded) {
                    val failure = ProbeException(e.toPublicException(), "other", false)
                    reportStatus(failure.detail)
                    throw failure
                }
                clearReferences()
                certRenewed = attested
                coreReloaded = true
                continue
            }
            val status = response.status
            // Retryable only for a non-200 status whose error the client marks as retryable;
            // Retry-After counts when it parses.
            val retryable = status != 200 && response.error().isRetryable()
            recordAttempt(status, response.parseRetryAfter() ?: 0, retryable, response.retryable)
            if (response.status == 200) {
                reportStatus(null)
                return session
            }
            val error = response.error()
            val refusedStatus = response.status
            // Only 401 and 403 can stop the lease, as TokenPolicy decides from the detail or, when
            // there is none, the code.
            val stop = if (refusedStatus == 401 || refusedStatus == 403) {
                TokenPolicy.shouldHold(error.detail ?: error.code, refusedStatus)
            } else {
                false
            }
            // Under directoryLock, a 4xx response other than 429 with a body is offered to the
            // session as a refusal signed under the API key. A signed refusal or a stop raises the
            // directory's reference count, and a stop also deletes the lease record.
            val signedStop = synchronized(directoryLock) {
                val current = response.status
                val signed = if (current in 400..499 && current != 429) {
                    val answerBody = response.body
                    if (answerBody.isNotEmpty()) {
                        try {
                            session.acceptRefusal(key.value, answerBody)
                        } catch (e: Exception) {
                            false
                        }
                    } else {
                        false
                    }
                } else {
                    false
                }
                if (signed || stop) {
                    registry.addDirRef(stateDir)
                }
                if (stop) {
                    writeLeaseFile(null, false)
                }
                signed
            }
            if (stop) {
                reportStatus("refused")
                val code = error.detail ?: error.code
                val publicError: DetailedException
                // A verified refusal yields an access error tagged "stopped"; an unverified one
                // yields a server rejection tagged "refused".
                if (signedStop) {
                    publicError = AccessErrors.forFailure(code, app.bundleId)
                    AppUtils.setFailure(publicError, "lease", "stopped", response.status, code, 0)
                } else {
                    val rejected = ServerRejectedException(code, app.bundleId)
                    AppUtils.setFailure(rejected, "lease", "refused", response.status, ErrorClassifier.httpErrorReason(error), 0)
                    publicError = rejected
                }
                AppUtils.applyDefaultCause(publicError, "api", response.retryable)
                // The retryable flag equals signedStop, so for a verified stop requestLease skips
                // recordFailure and scheduleRetry.
                throw ProbeException(publicError, "refused", signedStop)
            }
            if (response.status == 401 && error.code == "invalid_token" && !tokenRefreshed) {
                tokenInvalidator.invoke()
                certRenewed = attested
                tokenRefreshed = true
                continue
            }
            // After install_cert_invalid, re-attestation is allowed only if this call has not
            // attested yet; the certificate is deleted so the next pass attests.
            if (response.status == 401 && error.code == "install_cert_invalid" && !attested) {
                clearReferences()
                certRenewed = true
                continue
            }
            if (response.status == 401 && error.code == "challenge_invalid" && !challengeRetried) {
                certRenewed = attested
                challengeRetried = true
                continue
            }
            if (response.status == 403 && error.code == "lease_integrity_failed") {
                val answerJson = response.json()
                if (answerJson?.get("why") == "core" && corePieced && !coreRetried) {
                    certRenewed = attested
                    coreRetried = true
                    continue
                }
            }
            // An unknown build and any other 404 both report the model as unavailable.
            if (response.status == 404 && error.code == "build_unknown") {
                val failure = ProbeException(ModelUnavailableException(), "other", false)
                reportStatus(failure.detail)
                throw failure
            }
            val finalStatus = response.status
            if (finalStatus == 404) {
                val failure = ProbeException(ModelUnavailableException(), "other", false)
                reportStatus(failure.detail)
                throw failure
            }
            // A 403 is reported at the attestation surface, other statuses as "other"; a 400 also
            // notifies leaseListener before it is mapped.
            if (finalStatus != 400) {
                val failure = resolveHttpError(response, if (finalStatus == 403) "attestation" else "other", "lease")
                reportStatus(failure.detail)
                throw failure
            }
            leaseListener.invoke("other", "bad_request:model-key")
            val failure = resolveHttpError(response, "other", "lease")
            reportStatus(failure.detail)
            throw failure
        }
    }

    /**
     * Reads the observer under stateLock but calls it outside, and ignores anything it throws;
     * nothing is called while no model is open.
     */
    fun notifyObserver(c: CoreSession) {
        val observer = synchronized(stateLock) {
            if (activeModels > 0) leaseListenerRef else null
        } ?: return
        try {
            observer.invoke(c)
        } catch (_: Exception) {
        }
    }

    /** Writes [record] (or deletes the file for null); an older record never replaces a newer one unless [force]. */
    fun writeLeaseFile(record: LeaseRecord?, force: Boolean): Boolean {
        synchronized(directoryLock) {
            try {
                if (record != null) {
                    val stored = readLeaseFile()
                    // Records with equal issuedAt replace each other; only a strictly newer stored
                    // record blocks the write.
                    if (!force && stored != null && stored.issuedAt > record.issuedAt) {
                        return false
                    }
                    stateDir.mkdirs()
                    val temp = File(stateDir, "lease.json.tmp")
                    temp.writeText(Helpers.toJson(record.toMap()), Charsets.UTF_8)
                    // The record is written to a temp file and renamed over the target. If the
                    // rename fails, the target is deleted and the rename tried once more.
                    if (!temp.renameTo(leaseFile)) {
                        leaseFile.delete()
                        temp.renameTo(leaseFile)
                    }
                    return true
                }
                // Deleting an absent file still returns true.
                leaseFile.delete()
                return true
            } catch (e: Exception) {
                return false
            }
        }
    }

    /**
     * Exceptions reach the caller. Only stateDir is created, so file must lie in it; the temp file
     * is the target's path plus ".tmp".
     */
    fun writeFileAtomically(file: File, content: String) {
        stateDir.mkdirs()
        val temp = File("${file.path}.tmp")
        File(temp.path).writeText(content, Charsets.UTF_8)
        if (!temp.renameTo(file)) {
            file.delete()
            temp.renameTo(file)
        }
    }

    @Throws(
        ProbeException::class, IOException::class, InvalidAlgorithmParameterException::class,
        InvalidKeyException::class, KeyStoreException::class, NoSuchAlgorithmException::class,
        NoSuchProviderException::class, SignatureException::class, UnrecoverableKeyException::class,
        CertificateException::class
    )
    /**
     * Attests the install and returns its new certificate. It refuses while a model is open and a
     * key exists. The exchange is tried at most twice, the second time only after
     * challenge_invalid. A successful attestation that used no integrity token may lead to one
     * integrity-backed attestation a day.
     */
    fun attestInstall(renew: Boolean): DownloadCoordinator {
        var attempt: Int
        synchronized(stateLock) {
            if (activeModels > 0 && identity.current() != null) {
                throw ProbeException(
                    NeedsConnectionException(IllegalStateException("a model is open: the install key is renewed when it closes")),
                    "attestation", false
                )
            }
            attempt = 0
        }
        var response: HttpResponse
        var error: ApiError
        do {
            attempt++
            val challenge = try {
                // Each attempt fetches a fresh challenge, and the install key is created against
                // it.
                api.fetchChallenge(key)
            } catch (e: ApiException) {
                recordTransportFailure(e)
                throw resolveErrorReason(e, "attestation", null)
            }
            recordAttempt(200, 0, false, false)
            val installKey = try {
                identity.createKey(challenge)
            } catch (e: Exception) {
                throw ProbeException(
                    StorageFailedException("the key store did not make the install key: ".plus(e.javaClass.simpleName), null),
                    "attestation", false
                )
            }
            val installHash = sha256(installKey.data).hex()
            // The previous certificate comes from the current file or, failing that, from
            // previous_cert.txt, and is kept only if it parses.
            val current = readInstallCert()
            var previous: String?
            if (current != null) {
                previous = current.value
            } else {
                previous = null
                try {
                    previous = previousCertFile.readText(Charsets.UTF_8).trim()
                } catch (_: Exception) {
                }
            }
            if (previous == null || AppUtils.parseCertificate(previous) == null) {
                previous = null
            }
            val previousCert = AppUtils.parseCertificate(previous)
            // The att claim of the previous certificate, "none" when the claim is missing, and
            // null when there is no previous certificate.
            val previousAttestation: String? = if (previousCert != null) previousCert.claims["att"] ?: "none" else null
            val projectId = projectNumber.invoke() as Long?
            val useIntegrity = integrityClient != null && projectId != null &&
                (renew || !installKey.locked || installKey.certificates.isEmpty() || previousAttestation == "play")
            val body = LinkedHashMap<String, Any?>()
            body["platform"] = app.platform
            body["bundle_id"] = app.bundleId
            body["challenge"] = challenge
            body["install_key"] = base64UrlEncode(installKey.data)
            body["install_sign_key"] = base64UrlEncode(identity.publicKey())
            // The install key signs a text made of a fixed header line, the challenge and the new
            // key's hash, each ending in a newline.
            val signed = ("acmestudio-attest 1\n" + challenge + "\n" + installHash + "\n").toByteArray(Charsets.UTF_8)
            body["install_sig"] = base64UrlEncode(identity.sign(signed))
            body["install_hw"] = if (installKey.locked) 1 else 0
            // Key attestation, the previous certificate and the integrity token go only into
            // Android requests.
            if (app.platform == "android") {
                if (installKey.certificates.isNotEmpty()) {
                    body["key_attestation"] = installKey.certificates.map { base64UrlEncode(it) }
                }
                if (previous != null) {
                    body["previous_cert"] = previous
                }
                if (useIntegrity) {
                    try {
                        val nonce = integrityNonce(challenge, installHash)
                        body["integrity_token"] = integrityClient!!.requestToken(nonce, projectId!!)
                    } catch (_: Exception) {
                    }
                }
            }
            response = try {
                MediaShareApiHandler.sendRequest(api, "POST", "/v1/attest", KeyAuth(key), body, null, CallbackDispatch(10, "token"), 0)
            } catch (e: ApiException) {
                recordTransportFailure(e)
                identity.selectKey(installKey)
                throw resolveErrorReason(e, "attestation", null)
            }
            val status = response.status
            val retryable = status != 200 && response.error().isRetryable()
            recordAttempt(status, response.parseRetryAfter() ?: 0, retryable, false)
            if (response.status == 200) {
                val answer = response.json()
                var cert = AppUtils.parseCertificate(answer?.get("install_cert") as? String)
                // The certificate must name this attempt's key by its SHA-256 hex hash; otherwise
                // the attestation fails.
                if (cert == null || cert.claims["install"] != installHash) {
                    identity.selectKey(installKey)
                    throw ProbeException(
                        DownloadFailedException("attest", "the answer carries no certificate for this install key", null),
                        "attestation", false
                    )
                }
                if (shuttingDown) {
                    identity.selectKey(installKey)
                    throw ProbeException(NeedsConnectionException(null), "attestation", false)
                }
                // directoryLock is taken before stateLock; writeLeaseFile below takes
                // directoryLock again, which the thread already holds.
                synchronized(directoryLock) {
                    synchronized(stateLock) {
                        val existing = installCertFile.takeIf { it.isFile }
                        if (existing != null) {
                            try {
                                writeFileAtomically(previousCertFile, existing.readText(Charsets.UTF_8))
                            } catch (_: Exception) {
                            }
                        }
                        identity.deleteKey(installKey)
                        // Both certificate files end up holding the new certificate.
                        writeFileAtomically(installCertFile, cert.value)
                        writeFileAtomically(previousCertFile, cert.value)
                        val held = lease
                        if (held != null) {
                            registry.release(held, 3000L)
                        }
                        // The old session and lease record belong to the old key; currentSession
                        // opens a new session on its next call.
                        lease = null
                        writeLeaseFile(null, false)
                    }
                }
                try {
                    // The token response is handed to onAttested, and its errors do not affect the
                    // attestation.
                    onAttested.invoke(parseTokenResponse(response))
                } catch (_: Exception) {
                }
                // A plain attestation is retried once a day with a Play Integrity token.
                val attestation = cert.claims["att"]
                if ((attestation ?: "none") == "none" && !useIntegrity && !renew && integrityClient != null &&
                    projectId != null && app.platform == "android"
                ) {
                    // The marker holds the clock time of the last integrity retry; within
                    // 86,400,000 ms (24 h) the plain certificate is returned as it is.
                    val marker = playRetryFile
                    try {
                        if (marker.isFile && clock() - marker.readText(Charsets.UTF_8).trim().toLong() <= 86_400_000L) {
                            return cert
                        }
                    } catch (_: Exception) {
                    }
                    try {
                        // The marker is written before the retry, so a failing retry is not
                        // repeated within the next day.
                        writeFileAtomically(playRetryFile, clock().toString())
                    } catch (_: Exception) {
                    }
                    try {
                        // renew is true, so the nested call skips this block; if it fails, the
                        // plain certificate is kept.
                        cert = attestInstall(true)
                    } catch (_: ProbeException) {
                    }
                }
                return cert
            }
            // On a refusal, selectKey is called with this attempt's key before the loop decides
            // whether to try again.
            identity.selectKey(installKey)
            error = response.error()
        } while (error.code == "challenge_invalid" && attempt < 2)
        // Malformed signatures or bodies are also reported to leaseListener before the refusal is
        // mapped.
        if (error.code == "install_sig_invalid" || error.code == "invalid_body") {
            leaseListener.invoke("other", "bad_request:attest:" + error.code)
        }
        throw resolveHttpError(response, "attestation", "attest")
    }

    /**
     * A missing or unreadable file passes null to parseCertificate.
     */
    fun readInstallCert(): DownloadCoordinator? {
        var text: String? = null
        try {
            text = installCertFile.readText(Charsets.UTF_8)
        } catch (_: Exception) {
        }
        return AppUtils.parseCertificate(text)
    }

    /**
     * Any read or parse error returns null, as if there were no record.
     */
    fun readLeaseFile(): LeaseRecord? {
        try {
            val parsed = Helpers.parseJson(leaseFile.readText(Charsets.UTF_8))
            val record = Helpers.fromMap(parsed as? Map<String, *>)
            if (record != null) {
                val version = record.base
                // A record whose base is not an HTTPS URL is returned with failures and next try
                // zeroed and flags 16 or 32 set; the file is not rewritten.
                if (version != null && HostRules.parseHttpsUrl(version) == null) {
                    return LeaseRecord.copyWith(record, 0, 0L, 16 or 32)
                }
                return record
            }
        } catch (_: Exception) {
        }
        return null
    }

    /** Returns [session] when its lease is still in grace, reporting the grace use. */
    fun graceLease(session: CoreSession): CoreSession? {
        // An error while reading leaseGrace counts as not in grace.
        var inGrace = false
        try {
            inGrace = session.leaseGrace.first
        } catch (_: Exception) {
        }
        if (!inGrace) return null
        var status = 0
        var reason = ""
        var wasRefused = false
        // The last failure's status, reason and refusal flag are read together under waitLock.
        synchronized(waitLock) {
            status = lastStatus
            reason = lastReason
            wasRefused = lastFailureRefused
        }
        try {
            // The grace use is reported with a null status when none was recorded; errors from the
            // listener are ignored.
            leaseListener3.invoke(
                ErrorCause("lease", "grace", if (status > 0) status else null, null, reason, "api", wasRefused, 0)
            )
        } catch (_: Exception) {
        }
        return session
    }

    /**
     * A null reason means success and is passed on even during shutdown.
     */
    fun reportStatus(reason: String?) {
        // Failures are not reported once the client shuts down.
        if (reason != null && shuttingDown) return
        leaseListener2.invoke(reason)
    }

    /**
     * Takes this client off the session's waiters, wakes any waitForRelease and then drops one
     * reference with a 3000 ms limit.
     */
    fun forgetLease(session: CoreSession) {
        val registry = registry
        synchronized(registry) {
            val entry = registry.entries.values.firstOrNull { it.core === session }
            entry?.waiters?.remove(this)
        }
        synchronized(registry.monitor) {
            (registry.monitor as Object).notifyAll()
        }
        registry.release(session, 3000L)
    }

    /**
     * True when the second count that countWaiters reports is above zero; an unknown session
     * counts as zero.
     */
    fun isLeaseHeld(c: CoreSession): Boolean {
        val usage = registry.countWaiters(c, this)
        return (usage?.second?.toInt() ?: 0) > 0
    }

    /** Waits up to three seconds until no one else uses [session]. */
    fun waitForRelease(session: CoreSession): Boolean {
        // The deadline is 3000 ms in nanoseconds from now.
        val deadline = 3000L * 1_000_000 + System.nanoTime()
        synchronized(registry.monitor) {
            while (true) {
                val usage = registry.countWaiters(session, this) ?: return false
                // When the first count exceeds one, the method gives up at once; when the second
                // count reaches zero, the session is free.
                if (usage.first.toInt() > 1) return false
                if (usage.second.toInt() == 0) return true
                val remaining = (deadline - System.nanoTime()) / 1_000_000
                if (remaining <= 0L) return false
                try {
                    (registry.monitor as Object).wait(remaining)
                } catch (e: InterruptedException) {
                    // An interrupt is restored on the thread and counts as a failed wait.
                    Thread.currentThread().interrupt()
                    return false
                }
            }
        }
    }

    /**
     * Waits up to 3 s for running exchanges, stops the executor from taking new renewals, blocks
     * new sessions, and releases the held session within whatever remains of the 3 s.
     */
    override fun close() {
        val deadline = System.nanoTime() + 3_000_000_000L
        synchronized(waitLock) {
            if (closeStarted) return
            closeStarted = true
            while (inFlight > 0) {
                val remaining = (deadline - System.nanoTime()) / 1_000_000
                if (remaining <= 0) break
                try {
                    waitLock.wait(remaining)
                } catch (ignored: InterruptedException) {
                    // The interrupt flag is kept, and shutdown goes on without waiting further.
                    Thread.currentThread().interrupt()
                    break
                }
            }
        }
        shuttingDown = true
        executor.shutdown()
        synchronized(stateLock) {
            shutDown = true
            lease?.let {
                // The remaining budget is clamped to zero, so a spent deadline still releases the
                // session.
                registry.release(it, Math.max(0, (deadline - System.nanoTime()) / 1_000_000))
            }
            lease = null
        }
    }

    /**
     * Deleting the certificate makes the next pass of runLeaseExchange attest again; the key and
     * the held session stay untouched.
     */
    fun clearReferences() {
        synchronized(stateLock) {
            val did = installCertFile
            if (did.isFile) {
                try {
                    writeFileAtomically(previousCertFile, File(did.path).readText(Charsets.UTF_8))
                } catch (_: Exception) {}
            }
            // The certificate is kept as the previous one before it is deleted.
            installCertFile.delete()
        }
    }

    /**
     * Opens a session lazily through the registry for the current install key and keeps it; it
     * returns null when no key exists or after close.
     */
    fun currentSession(): CoreSession? {
        synchronized(stateLock) {
            val held = lease
            if (held == null) {
                if (shutDown) return null
                val installKey = identity.current() ?: return null
                val opened = registry.acquire(stateDir, installKey, FailoverEvent(0, this, installKey))
                lease = opened
                return opened
            }
            return held
        }
    }

    /**
     * Builds a snapshot for diagnostics and never throws: each read that fails becomes null.
     */
    fun status(): LinkedHashMap<String, Any?> {
        var core: String? = null
        var installKey: KeyEntry? = null
        try {
            installKey = identity.current()
        } catch (_: Exception) {
        }
        val secureKeyStore = if (installKey != null) {
            // The key store is strongbox when enabled, tee when the key is hardware-locked, and
            // software otherwise.
            if (installKey.enabled) "strongbox" else if (installKey.locked) "tee" else "software"
        } else {
            null
        }
        var current: CoreSession? = null
        try {
            current = currentSession()
        } catch (_: Throwable) {
        }
        val leaseStatus = if (current != null) {
            try {
                current.readLeaseStatus()
            } catch (_: Exception) {
                null
            }
        } else {
            null
        }
        val grace = if (current != null) {
            try {
                current.leaseGrace
            } catch (_: Exception) {
                null
            }
        } else {
            null
        }
        val leaseState = if (leaseStatus != null) {
            // The order decides the state: stopped before valid before grace before expired, so an
            // expired lease in grace reports "grace".
            when {
                leaseStatus.stopped -> "stopped"
                leaseStatus.valid -> "valid"
                grace != null && grace.first -> "grace"
                leaseStatus.hasLease -> "expired"
                else -> "none"
            }
        } else {
            "none"
        }
        // True only for a held lease that is not stopped; "valid", "grace" and "expired" all
        // count.
        val holdsLease = !(leaseStatus == null || !leaseStatus.hasLease || leaseState == "stopped" || leaseState == "none")
        val leaseClass = if (holdsLease) {
            try {
                // A certificate with an att claim other than "none" makes the lease "attested";
                // otherwise it is "standard".
                if ((readInstallCert()?.claims?.get("att") ?: "none") != "none") "attested" else "standard"
            } catch (_: Exception) {
                null
            }
        } else {
            null
        }
        val leaseExpires = leaseStatus?.takeIf { it.hasLease && it.exp > 0L }?.exp
        val refreshAfter = leaseStatus?.takeIf { holdsLease && it.refreshAfter > 0L }?.refreshAfter
        // The grace end is given only in the grace state and when it is positive.
        val graceUntil = grace?.takeIf { leaseState == "grace" && it.second > 0L }?.second
        try {
            // The core version is read only when the native library is loaded.
            if (NativeState.nativeLoaded.value as Boolean) core = CoreNative.version()
        } catch (_: Throwable) {
        }
        return linkedMapOf<String, Any?>(
            "keyStore" to secureKeyStore,
            "lease" to leaseState,
            "leaseExpires" to leaseExpires,
            "leaseClass" to leaseClass,
            "refreshAfter" to refreshAfter,
            "graceUntil" to graceUntil,
            "core" to core,
        )
    }

    /**
     * Does nothing without a recorded attempt or for a failure marked retryable. It tells the
     * session about the attempt, then stores the failure for awaitLease and graceLease.
     */
    fun recordFailure(e: ProbeException) {
        val outcome = attemptState.get()
        if (outcome == null || e.retryable) return
        try {
            val session = currentSession()
            session?.attemptLease(outcome.retryable)
        } catch (_: Exception) {
        }
        synchronized(waitLock) {
            failureAt = clock()
            // A failure whose last attempt could not be retried becomes final and short-circuits
            // awaitLease for 60 s.
            failureFinal = !outcome.retryable
            lastFailure = e
            val status = outcome.status
            lastStatus = status
            var code = ""
            try {
                code = e.cause.code
            } catch (_: Exception) {
            }
            // Reasons outside the known set are replaced from the status: 0 gives network, 429
            // rate_limited, 3xx redirect, 2xx invalid and anything else http; a 403 with code
            // "forbidden", for example, becomes "http".
            if (code !in RETRYABLE_REASONS) {
                code = when {
                    status == 0 -> "network"
                    status == 429 -> "rate_limited"
                    status in 300..399 -> "redirect"
                    status in 200..299 -> "invalid"
                    else -> "http"
                }
            }
            lastReason = code
            lastFailureRefused = outcome.refused
        }
    }

    /**
     * Without an HTTP status, the attempt is recorded as status 0 and not retryable; otherwise the
     * status, Retry-After and retryability of the error are used.
     */
    fun recordTransportFailure(error: ApiException) {
        val status = error.error
        if (status == null) {
            recordAttempt(0, error.retryAfter ?: 0, false, error.retryableFlag == true)
            return
        }
        recordAttempt(status.status, status.retryAfter ?: 0, status.isRetryable(), error.retryableFlag == true)
    }
}
