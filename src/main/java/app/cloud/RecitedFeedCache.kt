/*
 * Caches one still-open recited take and a queue of take records waiting to be reported, and
 * persists both, together with the next id, as JSON in recited.json. The init block restores that
 * state. flushReportsOnOpen moves a leftover open take into the queue, finishing it in the engine
 * when the flags and sessionReady allow, and adds finished engine takes it does not already know.
 * It then calls flushPendingRecitedReports, which trims the queue, saves it and passes the removed
 * records to reportRecited. In the methods shown, the queue and open take change only inside
 * synchronized(lock), and each change is followed by saveToStore.
 */
package app.cloud

import ai.quaroren.tajweedformer.core.CoreException
import ai.quaroren.tajweedformer.core.CoreNative
import ai.quaroren.tajweedformer.core.CoreSession
import ai.quaroren.tajweedformer.core.NamedThreadFactory
import app.zenbenex.Provider
import app.zenbenex.Session
import util.Helpers
import ai.quaroren.tajweedformer.core.RecitedResult
import app.zenbenex.get
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture

/**
 * Recited-take cache and reporter.
 *
 * Keeps the take that is still open and the takes waiting to be reported,
 * stores both in `recited.json` under [dir], and reports finished takes to
 * the engine.
 */
@Suppress("UNCHECKED_CAST")
class RecitedFeedCache(
    private val dir: File,
    private val telemetry: DailyStore,
    @JvmField val clock: () -> Long,
    @JvmField val reportEnabled: Provider<Boolean>,
    @JvmField val feedEnabled: Provider<Boolean>,
    private val useLocalFilter: Provider<Boolean>,
    @JvmField val coreProvider: Provider<CoreSession?>,
    private val streamEnabled: Provider<Boolean>
) {
    /** ModelClient's form: the flags and the core lookup are its ServiceProbe lambdas. */
    constructor(
        dir: File, telemetry: DailyStore, clock: () -> Long, reportEnabled: app.zenbenex.ServiceProbe,
        feedEnabled: app.zenbenex.ServiceProbe, useLocalFilter: app.zenbenex.ServiceProbe,
        coreProvider: app.zenbenex.ServiceProbe, streamEnabled: app.zenbenex.ServiceProbe,
    ) : this(
        dir, telemetry, clock, { reportEnabled.invoke() as Boolean }, { feedEnabled.invoke() as Boolean },
        { useLocalFilter.invoke() as Boolean }, { coreProvider.invoke() as CoreSession? }, { streamEnabled.invoke() as Boolean },
    )

    @JvmField val storeFile = File(dir, "recited.json")

    // Guards `openRecited`, `pendingRecitedReports` and `nextRecitedId`.
    @JvmField val lock = Any()
    /**
     * Restored from the "next" key. flushReportsOnOpen ignores engine takes whose id is not below
     * this value.
     */
    @JvmField var nextRecitedId = 1L
    @JvmField val pendingRecitedReports = ArrayList<TakeRecord>()
    @JvmField var openRecited: TakeRecord? = null

    val storeExecutor = Executors.newSingleThreadScheduledExecutor(
        NamedThreadFactory(4)
    )
    var storeFlushTask: ScheduledFuture<*>? = null

    /**
     * This field is volatile because finishOpenTake reads it without taking lock. It must equal
     * openRecited's id for the stream to be fed.
     */
    @Volatile @JvmField var openRecitedId: Long? = null
    var activeSession: Session? = null
    /**
     * While this is true, flushReportsOnOpen leaves openRecited in place instead of queueing it.
     */
    var openInProgress = false
    /**
     * Gates every engine session lookup in flushReportsOnOpen.
     */
    @Volatile var sessionReady = false

    init {
        try {
            if (storeFile.isFile) {
                val decoded = Helpers.parseJson(storeFile.readText(Charsets.UTF_8)) as Map<String, Any?>
                // The number is read as a Double and truncated. A missing or non-Double value
                // falls back to 1.
                nextRecitedId = (decoded["next"] as? Double)?.toLong() ?: 1L
                openRecited = parseRecord(decoded["open"])
                (decoded["pending"] as? List<*>)?.forEach { item ->
                    parseRecord(item)?.let(pendingRecitedReports::add)
                }
            }
        } catch (e: Exception) {
            // Any failure deletes the file so the next start begins empty. Fields already parsed
            // before the failure keep their values.
            storeFile.delete()
            telemetry.withPage { }
        }
    }

    /** Feeds [sizeCheck] into the engine stream of the take that is still open. */
    fun finishOpenTake(
        session: CoreSession,
        sizeCheck: Long
    ) {
        // Both guards make the stream feed only the take that openRecitedId and the cached
        // openRecited agree on.
        val id = openRecitedId ?: return
        if (openRecited?.id != id) return
        try {
            // The closed and handle check and the native call run under the same read lock, so the
            // handle checked is the one passed.
            val readLock = session.lock.readLock()
            readLock.lock()
            try {
                val handle = session.handle
                if (session.closed || handle == 0L) {
                    // A closed session or a zero handle becomes a CoreException with code -100,
                    // which the outer catch swallows.
                    throw CoreException("qlc_recited_feed_stream", -100, 0)
                }
                CoreSession.checkResult(
                    handle,
                    "qlc_recited_feed_stream",
                    CoreNative.recitedFeedStream(handle, sizeCheck)
                )
            } finally {
                readLock.unlock()
            }
        } catch (e: Exception) {
            // best-effort.
        }
    }

    /**
     * Drains [pendingRecitedReports]. While reporting is enabled, records that
     * are not yet known to [telemetry] and still within the retention window
     * stay queued; everything else is removed and reported.
     */
    fun flushPendingRecitedReports() {
        synchronized(lock) {
            if (pendingRecitedReports.isEmpty()) return
            val toReport = ArrayList<TakeRecord>()
            for (record in pendingRecitedReports) {
                // reportEnabled is re-read for every record. While it is true,
                // telemetry.recordTake is called on each record.
                if (reportEnabled.get()) {
                    // A record stays queued only if telemetry did not accept it and it is at most
                    // 7 days old. With today at day 20000, a record from day 19995 stays and one
                    // from day 19990 is reported.
                    if (!telemetry.recordTake(record) && clock() / DAY_MS - record.day <= RETENTION_DAYS) {
                        continue
                    }
                }
                toReport.add(record)
            }
            // Removal matches records by equality against the set built above.
            pendingRecitedReports.removeAll(toReport.toSet())
            // Saving happens before reporting, so the file holds the trimmed queue even if
            // reporting fails. Records removed here are not re-queued afterwards.
            saveToStore()
            if (toReport.isNotEmpty()) {
                reportRecited(toReport)
            }
        }
    }

    /** Tells the engine about every record in [records] that has an outcome. */
    fun reportRecited(records: ArrayList<TakeRecord>) {
        // An exception from the provider counts as having no session, and then nothing is
        // reported.
        val session = try {
            coreProvider.get()
        } catch (e: Exception) {
            null
        }
        if (session != null) {
            for (record in records) {
                // Records with no outcome are skipped.
                if (record.found != null) {
                    try {
                        val id = record.id
                        val readLock = session.lock.readLock()
                        readLock.lock()
                        try {
                            val handle = session.handle
                            if (session.closed || handle == 0L) {
                                throw CoreException("qlc_recited_reported", -100, 0)
                            }
                            CoreNative.recitedReported(handle, id)
                        } finally {
                            readLock.unlock()
                        }
                    } catch (e: Exception) {
                        // best-effort.
                    }
                }
            }
        }
    }

    /**
     * Moves the take left open into the pending queue (finishing it in the
     * engine when possible), queues finished takes the engine lists, and
     * then flushes the pending reports.
     */
    fun flushReportsOnOpen() {
        synchronized(lock) {
            val open = openRecited
            if (open != null && !openInProgress) {
                openRecited = null
                val today = clock() / DAY_MS
                val day = open.day
                // The take's day must lie from 7 days before today to 1 day after it. With today
                // at 100, days 93 to 101 pass.
                if (today - day <= RETENTION_DAYS && day - clock() / DAY_MS <= 1L) {
                    // The engine is consulted only when feedEnabled, streamEnabled and
                    // sessionReady are all true.
                    val session = if (feedEnabled.get() && sessionReady && streamEnabled.get()) {
                        coreProvider.get()
                    } else {
                        null
                    }
                    // Without an engine result, the queued record is this copy of the open take.
                    var record = TakeRecord.copy(open, 0L, null, false, 0, 0, 0, false, 0, 886)
                    if (session != null) {
                        try {
                            val active = session.openRecited()
                            // By operator precedence this reads (active is this id) ||
                            // hasRecitedBegin(id).
                            if (active != null && active == open.id || session.hasRecitedBegin(open.id)) {
                                // The first argument to finishRecited is 0 when the local filter
                                // is enabled and 2 otherwise.
                                record = open.withResult(
                                    session.finishRecited(if (useLocalFilter.get()) 0 else 2, open.id)
                                ).let { TakeRecord.copy(it, 0L, null, null, 0, 0, 0, false, 0, 1022) }
                            }
                        } catch (e: Exception) {
                            // keep the record without an engine result.
                        }
                    }
                    // The take is queued whether or not the engine finished it.
                    pendingRecitedReports.add(record)
                    saveToStore()
                } else {
                    // openRecited is already null here, so this save drops the out-of-window take.
                    saveToStore()
                    telemetry.withPage { }
                }
            }
        }
        // This second phase runs outside lock and does not check streamEnabled.
        val session = if (feedEnabled.get() && sessionReady) coreProvider.get() else null
        if (session != null) {
            val finished = try {
                session.listRecitedDone() as List<Pair<Long, RecitedResult>>
            } catch (e: Exception) {
                // Even if listing fails, the pending queue is still flushed.
                flushPendingRecitedReports()
                return
            }
            synchronized(lock) {
                // The ids already pending or still open are collected so that engine takes are
                // never queued twice.
                val known = pendingRecitedReports.map { it.id }.toSet() + listOfNotNull(openRecited?.id)
                for ((id, result) in finished) {
                    if (!result.reported && id !in known && id < nextRecitedId) {
                        var day = result.day
                        // A day of zero or less is replaced with today.
                        if (day <= 0L) {
                            day = clock() / DAY_MS
                        }
                        if (clock() / DAY_MS - day <= RETENTION_DAYS) {
                            pendingRecitedReports.add(
                                TakeRecord(id, day, result.found, 0).withResult(result)
                            )
                        }
                    }
                }
                saveToStore()
            }
        }
        // Every path that reaches the end, with or without a session, flushes the queue.
        flushPendingRecitedReports()
    }

    /**
     * Reads the shared fields without locking, so callers hold lock. It writes a temporary file
     * and then renames it over recited.json, so a partly written store never replaces the old one.
     */
    fun saveToStore() {
        try {
            dir.mkdirs()
            val tmpFile = File(dir, "recited.json.tmp")
            FileOutputStream(tmpFile).use { output ->
                val storeJson = Helpers.toJson(
                    linkedMapOf(
                        "next" to nextRecitedId,
                        "open" to openRecited?.toMap(),
                        "pending" to pendingRecitedReports.map { it.toMap() }
                    )
                )
                output.write(storeJson.toByteArray(Charsets.UTF_8))
                // Forces the bytes to disk before the rename publishes the file.
                output.fd.sync()
            }
            // If the rename fails, the old store is deleted and the rename is tried once more.
            if (!tmpFile.renameTo(storeFile)) {
                storeFile.delete()
                tmpFile.renameTo(storeFile)
            }
        } catch (e: Exception) {
            // best-effort.
        }
    }

    companion object {
        /**
         * Day numbers throughout are clock() / DAY_MS, rounded down.
         */
        private const val DAY_MS = 86_400_000L

        /** Days a take is kept before it is no longer queued. */
        private const val RETENTION_DAYS = 7L
    }
}
