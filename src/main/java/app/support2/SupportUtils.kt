/*
 * Collects support code for the app: an abstract base for building typefaces on different platform
 * levels, plus a companion of static helpers for downloads, model manifests, native library
 * caching, credentials, media and WorkManager start-up. Downloads go through fetchWithRetry, which
 * checks stored Retry-After holds via freshHold, loads the URL, caps error bodies with readUpTo64K
 * and ends in failWithStatus; most failures are labelled through classifyRequestKind and
 * AppUtils.setFailure before they are thrown. Manifest bytes flow from parseManifestFromBytes into
 * parseManifest, which uses requireSha256, requireNonBlankField and isValidVersion. Library copies
 * live in CRC-and-size folders from buildCacheFile, and cleanupOldVersions then prunes the folders
 * its filter selects. createWorkRuntime builds, in a fixed order, the task executor, the work
 * database, the constraint trackers and the schedulers.
 */
package app.support2

import ai.quaroren.tajweedformer.core.CallbackDispatch
import ai.quaroren.tajweedformer.core.CloseableConsumer
import ai.quaroren.tajweedformer.core.FailoverEvent
import ai.quaroren.tajweedformer.core.DispatchLibraryFilter
import ai.quaroren.tajweedformer.core.FolderInfo
import androidx.work.impl.constraints.trackers.Trackers as TrackerSet
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemjob.SystemJobService
import app.codec.ActionTask
import app.arch.IoExecutors
import app.cloud.CountingInputStream
import app.cloud.DailyStore
import app.cloud.ErrorClassifier
import app.cloud.Hold
import app.cloud.DailyStore as Store
import app.collect.ImmutableMaps
import app.compat.PlatformCompat
import app.constraints.BroadcastTracker
import androidx.work.impl.constraints.trackers.NetworkStateTracker
import app.credentials.CredentialRequest
import androidx.credentials.CustomCredential as UnsupportedCredential
import androidx.credentials.internal.FrameworkClassParsingException as UnsupportedCredentialException
import androidx.credentials.exceptions.NoCredentialException as RestoreCredentialException
import androidx.media3.exoplayer.dash.manifest.Representation as DashRepresentation
import androidx.media3.exoplayer.dash.manifest.RangedUri as RangedUriSegment
import androidx.media3.datasource.DataSpec as DataRequest
import androidx.room.RoomDatabase as BaseDatabase
import androidx.room.RoomConnectionManager as ConnectionManager
import androidx.room.RoomDatabase.Builder as DatabaseBuilder
import androidx.room.DatabaseConfiguration as DatabaseSettings
import androidx.room.DelegatingOpenHelper
import androidx.room.RoomDatabase.JournalMode as JournalingMode
import androidx.room.RoomOpenDelegate as OpenDelegate
import androidx.work.impl.CleanupCallback as PruneCallback
import app.db.QueuedExecutor
import androidx.room.support.AutoClosingRoomOpenHelper as AutoClosingOpenHelper
import androidx.room.support.PrepackagedCopyOpenHelper as PrepackagedOpenHelper
import androidx.exifinterface.media.ExifInterface as ExifReader
import androidx.core.provider.FontsContractCompat.FontInfo
import androidx.concurrent.futures.CallbackToFutureAdapter as FutureHelpers
import com.google.android.gms.tasks.TaskCompletionSource as CompletionSource
import app.gms.MainThreadExecutor
import com.google.android.gms.common.internal.ApiExceptionUtil as ApiErrors
import androidx.work.impl.background.greedy.GreedyScheduler as InProcessScheduler
import androidx.media3.common.ParserException as DecodeFailures
import androidx.work.impl.background.systemjob.SystemJobScheduler as PlatformJobScheduler
import util.Helpers
import androidx.work.impl.WorkLauncherImpl as WorkStarter
import app.mediautil.UriHelpers
import androidx.work.impl.utils.PackageManagerHelper as ComponentToggles
import androidx.sqlite.SQLiteStatement as DriverStatement
import androidx.sqlite.db.SupportSQLiteOpenHelper.Factory as OpenHelperFactory
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory as PlatformOpenHelperFactory
import app.zenbenex.CacheStore
import app.zenbenex.CancelCallback
import app.zenbenex.CloseableFactory
import app.zenbenex.ConfigSnapshot
import app.zenbenex.DecodedFile
import app.zenbenex.DownloadFailedException
import app.zenbenex.EncryptionInfo
import app.zenbenex.EventBuilder
import app.zenbenex.FileEncoding
import app.zenbenex.FileEntry
import app.zenbenex.HttpResponse
import app.zenbenex.HttpStatusException
import app.zenbenex.IllegalInputException
import app.zenbenex.InvalidArgumentException
import app.zenbenex.InvalidModelError
import app.zenbenex.IoFailure
import app.zenbenex.IsAndroidCheck
import app.zenbenex.ListenerRegistry
import app.zenbenex.ManifestJson
import app.zenbenex.ZenbenexError as ModelError
import app.zenbenex.ReportableException
import app.zenbenex.RetryableFailure
import app.zenbenex.ZenbenexResult
import app.zenbenex.TaskLoader
import app.zenbenex.VerificationIOException
import app.zenbenex.ResponseChecksKt.invalidAnswer
import app.tasks.BaseDirectory
import app.tasks.DatabaseLambda
import app.tasks.DownloadTask
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry as FontFamilyEntry
import app.usage.UsageEventRecord
import app.util.AppUtils
import app.workcore.OperationResolver
import androidx.work.Tracer as TraceClock
import androidx.work.impl.OperationImpl as TracedOperation
import androidx.work.Logger as WorkLog
import androidx.work.Configuration as WorkSettings
import androidx.work.impl.WorkManagerImpl as WorkRuntime
import androidx.work.impl.Processor as WorkProcessor
import androidx.work.impl.Scheduler as WorkScheduler
import androidx.work.impl.Schedulers as SchedulerFactory
import app.db.WorkMigrations
import app.db.ContextMigration
import app.workdb.OpenHelperFactoryLambda
import com.obbelor.masahiflibya.R
import com.google.android.gms.common.api.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import recorder.RecorderBridge
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.URLDecoder
import java.nio.file.Paths
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlin.math.floor
import kotlin.reflect.KClass

/**
 * Subclasses supply the flag setters, the activity-result handler and the typeface factories for
 * font families and font info arrays; the open members give defaults that a subclass may replace.
 */
abstract class SupportUtils {
  constructor() {
    ConcurrentHashMap<Any, Any>()
  }

  constructor(variant: Int)

  abstract fun setFlagEnabled(enabled: Boolean)

  abstract fun setFlagActive(active: Boolean)

  abstract fun applyTypeface(typeface: Typeface?)

  /**
   * Posting to the main looper's queue means the task runs later on the main thread, even when
   * this is called from the main thread itself, so it never runs inside the caller's stack.
   */
  open fun scheduleCallback() {
    Handler(Looper.getMainLooper())
      .post(ActionTask(6, this))
  }

  abstract fun handleActivityResult(data: Intent, resultCode: Int): Any?

  open fun createTypefaceWithFallback(context: Context, fonts: List<*>, style: Int): Typeface? {
    // The default always throws, so any caller that reaches the base version gets an
    // IllegalStateException; only an override can return a typeface built from a fallback font
    // list.
    throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
  }

  /**
   * Copies the raw resource into a temporary file and loads the typeface from that path; it
   * returns null when no temp file can be made, when the copy reports failure, or when the load
   * throws a RuntimeException.
   */
  open fun createTypefaceFromResource(context: Context, resources: Resources, resId: Int, cookie: String, style: Int): Typeface? {
    val tempFile: File = AppUtils.createTempFontFile(context) ?: return null
    try {
      if (!AppUtils.copyRawResourceToFile(tempFile, resources, resId)) return null
      return Typeface.createFromFile(tempFile.path)
    } catch (e: RuntimeException) {
      return null
    } finally {
      // Runs on every path, including the early null return, so the temporary file is removed once
      // the typeface has been created from it or the attempt has failed.
      tempFile.delete()
    }
  }

  abstract fun createTypefaceFromFamily(context: Context, family: FontFamilyEntry, resources: Resources, style: Int): Typeface?

  abstract fun createTypefaceFromFontInfo(context: Context, fonts: Array<FontInfo>, styleValue: Int): Typeface?

  companion object {
    @JvmField
    var reflectedClass: Class<*>? = null

    @JvmField
    var firstReflectedMethod: Method? = null

    @JvmField
    var secondReflectedMethod: Method? = null

    @JvmField
    var thirdReflectedMethod: Method? = null

    // Works out the expected body length in a fixed order: the response Content-Length (either
    // casing), then the span of the request's Range header, then the request's
    // Known-Content-Length (either casing); -1 means none of them gave a number.
    @JvmStatic
    fun resolveContentLength(responseHeaders: Map<String, List<String>>, task: DownloadTask): Long {
      val tag = "TaskRunner"
      val taskId = task.taskId
      val rHeaders = task.headers
      // Only the first value of the header list is read, and a value that is not a whole number
      // counts as missing, so the lowercase key is tried next.
      var contentLength = (responseHeaders["Content-Length"]?.get(0))?.toLongOrNull()
      if (contentLength == null) {
        contentLength = (responseHeaders["content-length"]?.get(0))?.toLongOrNull()
      }
      // -1 is the "unknown" marker that each later step tests for and that is returned when every
      // source fails.
      if (contentLength == null) contentLength = -1
      if (contentLength != -1L) {
        return contentLength
      }

      val byteRange = rHeaders["Range"] ?: rHeaders["range"] ?: ""
      // parseRangeHeader gives start 0 when the start is empty and a null end for an open range
      // such as "bytes=500-", so an open range falls through to the next source.
      val (start, end) = parseRangeHeader(byteRange)
      if (end != null) {
        // Range ends are inclusive, hence the +1: "bytes=0-1023" gives 1023 - 0 + 1 = 1024 bytes,
        // and "bytes=100-199" gives 100.
        contentLength = (end - start) + 1
        Log.d(tag, "TaskId $taskId contentLength set to $contentLength based on Range header")
        return contentLength
      }

      contentLength = rHeaders["Known-Content-Length"]?.toLongOrNull()
        ?: rHeaders["known-content-length"]?.toLongOrNull()
        ?: -1L
      if (contentLength != -1L) {
        Log.d(tag, "TaskId $taskId contentLength set to $contentLength based on Known-Content-Length header")
        return contentLength
      }

      Log.d(tag, "TaskId $taskId contentLength undetermined")
      return contentLength
    }

    @JvmStatic
    fun getIconResId(icon: Any): Int {
      if (Build.VERSION.SDK_INT >= 28) {
        return PlatformCompat.getIconResId(icon)
      }
      try {
        val m = icon.javaClass.getMethod("getResId")
        return m.invoke(icon) as Int
      } catch (e: IllegalAccessException) {
        Log.e("IconCompat", "Unable to get icon resource", e)
      } catch (e: InvocationTargetException) {
        Log.e("IconCompat", "Unable to get icon resource", e)
      } catch (e: NoSuchMethodException) {
        Log.e("IconCompat", "Unable to get icon resource", e)
      }
      return 0
    }

    @JvmStatic
    fun getIconResPackage(icon: Any): String? {
      if (Build.VERSION.SDK_INT >= 28) {
        return PlatformCompat.getIconResPackage(icon)
      }
      try {
        val m = icon.javaClass.getMethod("getResPackage")
        return m.invoke(icon) as String?
      } catch (e: IllegalAccessException) {
        Log.e("IconCompat", "Unable to get icon package", e)
      } catch (e: InvocationTargetException) {
        Log.e("IconCompat", "Unable to get icon package", e)
      } catch (e: NoSuchMethodException) {
        Log.e("IconCompat", "Unable to get icon package", e)
      }
      return null
    }

    @JvmStatic
    fun getIconType(icon: Any): Int {
      if (Build.VERSION.SDK_INT >= 28) {
        return PlatformCompat.getIconType(icon)
      }
      try {
        val m = icon.javaClass.getMethod("getType")
        return m.invoke(icon) as Int
      } catch (e: IllegalAccessException) {
        Log.e("IconCompat", "Unable to get icon type $icon", e)
      } catch (e: InvocationTargetException) {
        Log.e("IconCompat", "Unable to get icon type $icon", e)
      } catch (e: NoSuchMethodException) {
        Log.e("IconCompat", "Unable to get icon type $icon", e)
      }
      return -1
    }

    @JvmStatic
    fun getIconUri(icon: Any): Uri? {
      if (Build.VERSION.SDK_INT >= 28) {
        return PlatformCompat.getIconUri(icon)
      }
      try {
        val m = icon.javaClass.getMethod("getUri")
        return m.invoke(icon) as Uri?
      } catch (e: IllegalAccessException) {
        Log.e("IconCompat", "Unable to get icon uri", e)
      } catch (e: InvocationTargetException) {
        Log.e("IconCompat", "Unable to get icon uri", e)
      } catch (e: NoSuchMethodException) {
        Log.e("IconCompat", "Unable to get icon uri", e)
      }
      return null
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun fetchWithRetry(
      transport: TaskLoader, url: String, modelName: String, headers: Map<String, String>,
      cache: CacheStore?, successCodes: Set<Int>, listener: ListenerRegistry?, counter: EventBuilder?,
    ): HttpResponse {
      // attempt is 0 on the first pass and becomes 1 before the single repeat, which is what
      // limits the loop to two passes.
      var attempt = 0
      var code = 0
      var bodyBytes = ByteArray(0)
      var json: Map<*, *>? = null
      var errorCode: String? = null
      while (true) {
        // Headers are rebuilt on each pass so the second pass picks up whatever metadata the cache
        // holds after it was closed; caller headers are added last and so win over cached ones on
        // the same key.
        val effectiveHeaders = HashMap<String, String>()
        cache?.getMetadata(url)?.let { effectiveHeaders.putAll(it) }
        effectiveHeaders.putAll(headers)
        // A stored Retry-After hold is answered without opening a connection.
        val held: Hold? = freshHold(counter)
        // A hold for any status other than 429 fails at once, for example a stored 503 is thrown
        // as a retryable http failure; a 429 hold instead becomes a synthetic response below.
        if (held != null) {
          val heldStatus = held.status
          if (heldStatus != 429) {
            val failure = DownloadFailedException(
              modelName, "HTTP $heldStatus (held by its Retry-After)", RetryableFailure(heldStatus),
            )
            AppUtils.setFailure(failure, classifyRequestKind(modelName), "http", heldStatus, null, 0)
            throw failure
          }
        }
        val preStartTime = System.nanoTime()
        var response: HttpResponse
        if (held != null) {
          // The non-null assertion holds because freshHold returns null whenever counter is null,
          // so a hold implies a counter.
          val bridge = counter!!.uptime as RecorderBridge?
          val nowMs = if (bridge != null) (bridge.webView as () -> Number)().toLong() else 0L
          // Rounds the remaining wait up to whole seconds with a floor of 1: 1500 ms left gives
          // (1500 + 999) / 1000 = 2, and a hold already past its end gives 1.
          val delaySeconds = maxOf(1L, (held.untilMs - nowMs + 999) / 1000)
          // Stored header names are lowercased so the added "retry-after" entry cannot sit beside
          // a differently cased copy, and the lowercase lookups further down find it.
          val lowered = LinkedHashMap<String, Any?>()
          for ((name, value) in held.headers) {
            lowered[name.lowercase()] = value
          }
          // The synthetic answer replays the stored status and body through the same status
          // handling as a real answer, but the timing record and the hold storage are skipped
          // because held is not null.
          response = HttpResponse(
            held.status, lowered + ("retry-after" to delaySeconds.toString()),
            ByteArrayInputStream(held.body), "unknown", null, IsAndroidCheck.DEFAULT,
          )
        } else {
          // The inner catch turns a SecurityException into a VerificationIOException, so the outer
          // IOException catch handles the permission case as well.
          response = try {
            try {
              transport.load(url, effectiveHeaders, listener)
            } catch (e: SecurityException) {
              throw VerificationIOException("the system does not let this app use the network: ${e.message}", e)
            }
          } catch (e: IOException) {
            // For ordinary network failures the counter's metadata function runs and the host's
            // entry in the daily store is updated with a null duration; errors in this bookkeeping
            // are swallowed so the download failure itself is still thrown.
            if (e !is VerificationIOException && counter != null) {
              try { (counter.autoMetadata as () -> Any?)() } catch (_: Exception) {}
              try {
                val store = counter.encodedPayload as Store?
                if (store != null) {
                  val host = counter.transportName as String
                  (store as DailyStore).update(host, false, CallbackDispatch(12, null))
                }
              } catch (_: Exception) {}
            }
            // The failure is labelled "timeout" when ErrorClassifier sees a timeout and "network"
            // otherwise, with no status code because no answer arrived.
            val failure = DownloadFailedException(modelName, "network: ${e.message}", e)
            AppUtils.setFailure(
              failure, classifyRequestKind(modelName), if (ErrorClassifier.isTimeout(e)) "timeout" else "network", null, null, 0
            )
            throw failure
          }
        }
        val responseHeaders = response.headers
        val postEndTime = System.nanoTime()

        // Only real network answers are timed; nanoTime differences are divided by 1_000_000 to
        // get milliseconds, so 250_000_000 ns is recorded as 250.
        if (held == null && counter != null) {
          val elapsed = postEndTime - preStartTime
          try { (counter.autoMetadata as () -> Any?)() } catch (_: Exception) {}
          try {
            val store = counter.encodedPayload as Store?
            if (store != null) {
              val host = counter.transportName as String
              (store as DailyStore).update(host, false, CallbackDispatch(12, elapsed / 1_000_000))
            }
          } catch (_: Exception) {}
        }

        code = response.statusCode
        val inputStream = response.body
        // Success is whatever the caller lists, so 206 can count as success for a ranged request;
        // the cache is cleared because a good answer ends any earlier failure state.
        if (code in successCodes) {
          cache?.clear()
          // The body is wrapped so bytes are counted as the caller reads them, with postEndTime as
          // the start; status, headers and message are kept, and the extra callbacks refer to the
          // original response.
          if (counter != null) {
            val original = response
            // The body is counted while it is read.
            val observed = CountingInputStream(counter, inputStream, postEndTime)
            response = HttpResponse(
              original.statusCode, responseHeaders, observed, original.message,
              CancelCallback(original, 1), FailoverEvent(8, original, observed),
            )
          }
          return response
        }
        // An error body is read only up to 64 KiB; a read error leaves an empty body, and the
        // response is closed in every case because nothing past this point hands it on.
        bodyBytes = try {
          inputStream.readUpTo64K()
        } catch (_: IOException) {
          ByteArray(0)
        } finally {
          response.close()
        }
        // Remember a valid Retry-After of a 429 or 503 answer.
        if (held == null && counter != null) {
          val status = response.statusCode
          val key = counter.secondary as String?
          if (key != null) {
            try {
              val bridge = counter.uptime as RecorderBridge?
              if (bridge != null) {
                val retryAfter = responseHeaders["retry-after"] as String?
                val contentTypes = LinkedHashMap<String, String>()
                for ((name, value) in responseHeaders) {
                  if (name.equals("content-type", true)) contentTypes[name] = value
                }
                if (retryAfter != null) {
                  val seconds = retryAfter.trim().toLongOrNull()?.takeIf { it in 1L..21_600L }
                  if (seconds != null && (status == 429 || status == 503)) {
                    bridge.storeHold(key, status, seconds, contentTypes, bodyBytes)
                  }
                }
              }
            } catch (_: Exception) {}
          }
        }
        // A 2xx that the caller did not list as success, such as 204 when only 200 is expected, is
        // treated as an invalid answer rather than an HTTP failure.
        if (code in 200..299) throw invalidAnswer(modelName, "HTTP $code", code)
        // Redirects are not followed here; any 3xx fails at once with the "redirect" label.
        if (code in 300..399) {
          val failure = DownloadFailedException(modelName, "HTTP $code", HttpStatusException(code))
          AppUtils.setFailure(failure, classifyRequestKind(modelName), "redirect", code, null, 0)
          throw failure
        }

        // The body is read as a JSON object only; a body that is not JSON, or is JSON but not an
        // object, leaves json null.
        json = try {
          Helpers.parseJson(String(bodyBytes, Charsets.UTF_8)) as? Map<*, *>
        } catch (e: Exception) {
          null
        }
        errorCode = json?.get("error") as? String
        // A 4xx other than 429 with no string "error" field fails straight away; a 429, or a 4xx
        // carrying an error field, goes on to the cache check and failWithStatus.
        if (code in 400..499 && code != 429 && errorCode == null) {
          val failure = DownloadFailedException(modelName, "HTTP $code", HttpStatusException(code))
          AppUtils.setFailure(failure, classifyRequestKind(modelName), "http", code, null, 0)
          throw failure
        }

        // The cache may ask for one repeat of the request.
        if (cache == null || attempt != 0 || !cache.contains(code, bodyBytes)) break
        cache.close()
        attempt = 1
      }

      // failWithStatus returns Nothing, so the loop's exit always ends in an exception built from
      // the last pass's code, body, json and error code.
      failWithStatus(modelName, cache, code, bodyBytes, json, errorCode)
    }

    // Needs a counter with a non-null secondary key; any exception from the bridge lookup is
    // treated as no hold, so hold bookkeeping can never block a request.
    private fun freshHold(counter: EventBuilder?): Hold? {
      if (counter == null) return null
      val key = counter.secondary as String? ?: return null
      return try {
        (counter.uptime as RecorderBridge?)?.getActiveHold(key)
      } catch (_: Exception) {
        null
      }
    }

    // Always throws. Order: a 5xx fails at once unless it is a 503 with error "network_blocked";
    // then a cached error for this code and body is rethrown; otherwise a new failure is built
    // from the ErrorClassifier kind.
    private fun failWithStatus(
      modelName: String, cache: CacheStore?, code: Int, bodyBytes: ByteArray,
      json: Map<*, *>?, errorCode: String?,
    ): Nothing {
      // A 5xx fails at once, except a 503 whose body says "network_blocked".
      if (code >= 500) {
        val isNetworkBlocked = if (code != 503) {
          false
        } else {
          // The body is parsed again here and only its "error" field is compared, so a 503 with
          // any other error value, or none, fails in the 5xx branch.
          val parsed = try {
            Helpers.parseJson(String(bodyBytes, Charsets.UTF_8)) as? Map<*, *>
          } catch (e: Exception) { null }
          parsed?.get("error") == "network_blocked"
        }
        if (!isNetworkBlocked) {
          val failure = DownloadFailedException(modelName, "HTTP $code", ReportableException("HTTP $code"))
          AppUtils.setFailure(failure, classifyRequestKind(modelName), "http", code, null, 0)
          throw failure
        }
      }
      // The "reason" field feeds ErrorClassifier.httpReason together with the status and error
      // code to pick the failure kind.
      val reason = json?.get("reason") as? String
      val kind = ErrorClassifier.httpReason(code, errorCode, reason)
      if (cache != null) {
        // When the cache has an exception for this code and body it is stored again and rethrown;
        // 401 and 403 are labelled "refused" whatever the classifier said, and the detail is the
        // reason, falling back to the error code.
        val cachedErr = cache.get(code, bodyBytes)
        if (cachedErr != null) {
          cache.put(code, bodyBytes)
          val cachedKind = if (code == 401 || code == 403) "refused" else kind
          AppUtils.setFailure(cachedErr, classifyRequestKind(modelName), cachedKind, code, reason ?: errorCode, 0)
          throw cachedErr
        }
      }
      // At this point a code of 500 or more can only be a 503 "network_blocked", so only that case
      // carries an HttpStatusException cause.
      val cause = if (code >= 500) HttpStatusException(code) else null
      val failure = DownloadFailedException(modelName, "HTTP $code", cause)
      AppUtils.setFailure(failure, classifyRequestKind(modelName), kind, code, errorCode, 0)
      throw failure
    }

    // 64 * 1024 = 65536 bytes, the most readUpTo64K keeps from an error body.
    private const val MAX_ERROR_BODY = 64 * 1024

    @JvmStatic
    @Throws(IOException::class)
    fun InputStream.readUpTo64K(): ByteArray {
      val out = ByteArrayOutputStream()
      val buf = ByteArray(DEFAULT_BUFFER_SIZE)
      var total = 0
      while (total < MAX_ERROR_BODY) {
        val n = this.read(buf, 0, minOf(buf.size, MAX_ERROR_BODY - total))
        if (n < 0) break
        out.write(buf, 0, n)
        total += n
      }
      return out.toByteArray()
    }

    @JvmStatic
    fun classifyRequestKind(modelName: String): String =
      if (modelName == "manifest.json" || modelName.endsWith("/manifest.json")) {
        "manifest"
      } else {
        "download"
      }

    // Opens the resource on the IO dispatcher; it is closed again if anything fails before the hand-over.
    @JvmStatic
    suspend fun useCloseableSuspend(factory: CloseableFactory, consumer: CloseableConsumer): AutoCloseable {
      // The reference holds the resource until it has been handed over; the resource is stored
      // inside the IO block, so even if the coroutine is cancelled while resuming, the finally
      // block still sees and closes it.
      val closeableRef = AtomicReference<AutoCloseable?>()
      try {
        val closeable = withContext(Dispatchers.IO) { factory.open().also { closeableRef.set(it) } }
        consumer.accept(closeable)
        // Clearing the reference after a successful accept is what keeps finally from closing a
        // resource the caller now owns.
        closeableRef.set(null)
        return closeable
      } finally {
        val leftover = closeableRef.getAndSet(null)
        if (leftover != null) {
          try {
            // A failure while closing is swallowed so that the exception which caused the cleanup
            // is the one that propagates.
            leftover.close()
          } catch (_: Exception) {}
        }
      }
    }

    // Labels an already built download failure, checking in order: a "cancelled" reason, a full
    // disk, a non-storage cause, and finally storage. For example, why "cannot write file" with a
    // null cause is recorded as "storage" with no errno.
    @JvmStatic
    fun reportDownloadError(
      u2: DownloadFailedException, modelName: String,
      why: String, cause: Throwable?,
    ) {
      val kind = classifyRequestKind(modelName)
      if (why == "cancelled") {
        AppUtils.setFailure(u2, kind, "aborted", null, null, 0)
        return
      }
      // A full disk wins over the storage label and records the errno taken from the cause.
      if (cause != null && ErrorClassifier.isDiskFull(cause)) {
        AppUtils.setFailure(u2, kind, "quota", null, ErrorClassifier.errnoCodeOf(cause), 0)
        return
      }
      // Failures that are not storage-related are labelled "timeout" or "network" only when the
      // cause is an IOException; any other cause returns without recording anything.
      if (cause !is IoFailure && !why.startsWith("cannot write") && !why.startsWith("cannot keep")) {
        if (cause is IOException) {
          AppUtils.setFailure(u2, kind, if (ErrorClassifier.isTimeout(cause)) "timeout" else "network", null, null, 0)
        }
        return
      }
      AppUtils.setFailure(u2, kind, "storage", null, if (cause != null) ErrorClassifier.errnoCodeOf(cause) else null, 0)
    }

    // Returns the first row's value of the one requested column; no rows, a null value, a null
    // cursor (the assertion throws) or any query error all give null, and the cursor is closed on
    // every path.
    @JvmStatic
    fun queryDisplayName(
      context: Context, documentUri: Uri,
      column: String,
    ): String? {
      val resolver = context.contentResolver
      var cursor: Cursor? = null
      try {
        cursor = resolver.query(documentUri, arrayOf(column), null, null, null)
        return if (cursor!!.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
      } catch (e: Exception) {
        Log.w("DocumentFile", "Failed query: $e")
        return null
      } finally {
        closeQuietly(cursor)
      }
    }

    // A query failure, including a null cursor, is logged and treated as "does not exist";
    // otherwise any row at all means the document exists.
    @JvmStatic
    fun documentExists(context: Context, documentUri: Uri): Boolean {
      val resolver = context.contentResolver
      var cursor: Cursor? = null
      try {
        cursor = resolver.query(documentUri, arrayOf("document_id"), null, null, null)
        return cursor!!.count > 0
      } catch (e: Exception) {
        Log.w("DocumentFile", "Failed query: $e")
        return false
      } finally {
        closeQuietly(cursor)
      }
    }

    // Runtime exceptions from close are rethrown so programming errors stay visible; only checked
    // exceptions are dropped.
    @JvmStatic
    fun closeQuietly(cursor: Cursor?) {
      if (cursor != null) {
        try {
          cursor.close()
        } catch (e: RuntimeException) {
          throw e
        } catch (_: Exception) {
        }
      }
    }

    // Runs the probe and logs the method name when it reports false; a missing class or method is
    // logged and answered with false, while any other exception from the probe propagates.
    @JvmStatic
    fun checkReflectionAvailable(forMethodName: String?, getter: () -> Boolean): Boolean {
      try {
        val available = getter()
        if (!available && forMethodName != null) {
          Log.e("ReflectionGuard", forMethodName)
        }
        return available
      } catch (e: ClassNotFoundException) {
        Log.e("ReflectionGuard", "ClassNotFound: " + (forMethodName ?: ""))
      } catch (e: NoSuchMethodException) {
        Log.e("ReflectionGuard", "NoSuchMethod: " + (forMethodName ?: ""))
      }
      return false
    }

    // The live state starts at 0, and the future comes from CallbackToFutureAdapter with a
    // resolver that is given the executor, tracer, label, block and state; the returned operation
    // pairs that state with that future.
    @JvmStatic
    fun launchTracedFuture(
      tracer: TraceClock, label: String, executor: Executor,
      block: () -> Unit,
    ): TracedOperation {
      val state = androidx.lifecycle.MutableLiveData(0)
      val future = FutureHelpers.getFuture(OperationResolver(executor, tracer, label, block, state))
      return TracedOperation(state, future)
    }

    // Follows the contract of Kotlin's use: with no earlier error, a close failure propagates;
    // with one, the close failure is added as suppressed so the original error stays the one
    // thrown.
    @JvmStatic
    fun closeFinally(resource: DriverStatement?, cause: Throwable?) {
      if (resource == null) return
      if (cause == null) {
        resource.close()
        return
      }
      try {
        resource.close()
      } catch (closeException: Throwable) {
        cause.addSuppressed(closeException)
      }
    }

    // Text after the first dash is ignored and the rest must be whole numbers separated by dots:
    // "1.20.3-beta" gives [1, 20, 3], while "" or "1.x" gives null.
    @JvmStatic
    fun parseVersionNumbers(version: String): ArrayList<Int>? {
      val numbers = ArrayList<Int>()
      val splitDash = version.split("-", limit = 2)
      // With limit 6 the sixth piece keeps any further dots, so "1.2.3.4.5.6.7" ends with the
      // piece "6.7", which is not a number, and the whole parse returns null.
      val components = splitDash[0].split(".", limit = 6)

      for (comp in components) {
        val num = comp.toIntOrNull()
        if (num == null) return null
        numbers.add(num)
      }
      if (numbers.isEmpty()) return null
      return numbers
    }

    // Accepts 1 to 64 characters, each between '!' and '~' (0x21 to 0x7E), so spaces, control
    // characters and non-ASCII characters all fail.
    @JvmStatic
    fun isAsciiPrintableHeader(name: String): Boolean {
      val len = name.length
      if (len !in 1..64) return false
      return name.all { it in '!'..'~' }
    }

    // Builds a typed credential from the bundle; when a known type has missing or malformed
    // fields, or the type is unknown, the inner UnsupportedCredentialException is caught below and
    // a generic custom credential carrying the raw type and bundle is returned instead.
    @JvmStatic
    fun createCredential(type: String, data: Bundle): androidx.credentials.Credential {
      return try {
        when (type) {
          "androidx.credentials.TYPE_DIGITAL_CREDENTIAL" -> {
            try {
              // The request JSON may arrive as a UTF-8 byte array or as a string; a missing value
              // or any other type goes to the generic fallback.
              val o = data.get("androidx.credentials.BUNDLE_KEY_REQUEST_JSON")!!
              val requestJson =
                if (o is ByteArray) String(o, Charsets.UTF_8)
                else o as String
              CredentialRequest(requestJson, 0, data)
            } catch (_: Exception) {
              throw UnsupportedCredentialException()
            }
          }
          "androidx.credentials.TYPE_RESTORE_CREDENTIAL" -> {
            // Unlike the other branches, a missing restore response throws NoCredentialException
            // and an empty or non-object JSON throws IllegalArgumentException; neither is caught
            // here, so both reach the caller.
            val restoreJson =
              data.getString("androidx.credentials.BUNDLE_KEY_GET_RESTORE_CREDENTIAL_RESPONSE")
                ?: throw RestoreCredentialException("The device does not contain a restore credential.")
            val cred = CredentialRequest("androidx.credentials.TYPE_RESTORE_CREDENTIAL", data)
            if (restoreJson.isEmpty() || !tryJson(restoreJson)) {
              throw IllegalArgumentException(
                "authenticationResponseJson must not be empty, and must be a valid JSON")
            } else cred
          }
          "android.credentials.TYPE_PASSWORD_CREDENTIAL" -> {
            try {
              // Both the id and the password must be present; the id is only checked for null, and
              // a missing one sends the bundle to the generic fallback.
              val id = data.getString("androidx.credentials.BUNDLE_KEY_ID")
              val password = data.getString("androidx.credentials.BUNDLE_KEY_PASSWORD")
              id!!
              CredentialRequest(password!!, 1, data)
            } catch (_: Exception) {
              throw UnsupportedCredentialException()
            }
          }
          "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL" -> {
            try {
              // A missing authentication response JSON sends the bundle to the generic fallback.
              val responseJson = data.getString("androidx.credentials.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON")!!
              CredentialRequest(responseJson, 2, data)
            } catch (_: Exception) {
              throw UnsupportedCredentialException()
            }
          }
          else -> throw UnsupportedCredentialException()
        }
      } catch (_: UnsupportedCredentialException) {
        UnsupportedCredential(type, data)
      }
    }

    @JvmStatic
    fun cleanupOldVersions(libDir: File, keepCacheDir: File) {
      // Only the directories picked by DispatchLibraryFilter are touched; a null listing (missing
      // directory or I/O error) does nothing.
      val versionDirs = libDir.listFiles(DispatchLibraryFilter(keepCacheDir)) ?: return
      for (versionDir in versionDirs) {
        // Only direct children are deleted, so a version folder that holds a subdirectory keeps it
        // and the folder delete that follows fails, leaving the folder in place.
        versionDir.listFiles()?.forEach { it.delete() }
        versionDir.delete()
      }
    }

    // Appends every readable file whose name contains "libLiteRtDispatch" and ends in ".so";
    // starting at depth 0, directories are entered while depth is below 4, so the deepest listed
    // directory sits four levels down.
    @JvmStatic
    fun collectDispatchLibraries(out: ArrayList<File>, dir: File, depth: Int) {
      // An unreadable directory or a listing error skips that directory instead of aborting the
      // whole search.
      val files = try {
        dir.listFiles()
      } catch (_: Exception) {
        null
      } ?: return
      for (file in files) {
        if (file.isFile && file.canRead()) {
          val name = file.name
          if (name.contains("libLiteRtDispatch") && name.endsWith(".so")) {
            out.add(file)
            continue
          }
        }
        if (file.isDirectory && depth < 4) {
          collectDispatchLibraries(out, file, depth + 1)
        }
      }
    }

    // Keeps only the text after the last '/' of the last path segment, and gives an empty string
    // when the URI has no path segment.
    @JvmStatic
    fun getLastPathSegmentName(uri: Uri): String =
      uri.lastPathSegment?.substringAfterLast("/") ?: ""

    // Decodes the first length bytes and then rotates by the EXIF orientation read from the whole
    // array; a decode failure is raised as a malformed-input ParserException.
    @JvmStatic
    @Throws(IOException::class)
    fun decodeBitmapWithOrientation(length: Int, data: ByteArray): Bitmap {
      val bitmap = BitmapFactory.decodeByteArray(data, 0, length, null)
        ?: throw DecodeFailures.malformed(IllegalStateException(), "Could not decode image data")
      val exif = ByteArrayInputStream(data).use { ExifReader(it) }
      val attribute = exif.getExifAttribute("Orientation")
      // A missing or non-numeric orientation is treated as 1, which leads to no rotation.
      val orientation = if (attribute != null) {
        try {
          attribute.intValue(exif.byteOrder)
        } catch (_: NumberFormatException) {
          1
        }
      } else {
        1
      }
      // Only the rotation part of each orientation is applied, so for example 6 and 7 both turn by
      // 90 degrees; the mirroring that 2, 4, 5 and 7 also describe is not applied.
      val rotation = when (orientation) {
        3, 4 -> 180
        5, 8 -> 270
        6, 7 -> 90
        else -> 0
      }
      if (rotation != 0) {
        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())
        // Rotation creates a new bitmap of the full source area without filtering; with rotation 0
        // the decoded bitmap is returned as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
      }
      return bitmap
    }

    @JvmStatic
    fun copyStream(input: InputStream, output: OutputStream): Long {
      var bytesCopied: Long = 0
      val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
      var bytes = input.read(buffer)
      while (bytes >= 0) {
        output.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = input.read(buffer)
      }
      return bytesCopied
    }

    // Compares bytes as unsigned values, so "é" (first byte 0xC3 = 195) sorts after "z" (0x7A =
    // 122) with result 73, whereas signed bytes would put it first; when one string is a prefix of
    // the other the shorter sorts first, "ab" against "abc" giving -1.
    @JvmStatic
    fun compareUtf8Bytes(a: String, b: String): Int {
      val ab = a.toByteArray(Charsets.UTF_8)
      val bb = b.toByteArray(Charsets.UTF_8)
      val min = minOf(ab.size, bb.size)
      for (i in 0 until min) {
        val cmp = (ab[i].toInt() and 0xFF) - (bb[i].toInt() and 0xFF)
        if (cmp != 0) return cmp
      }
      return ab.size - bb.size
    }

    @JvmStatic
    fun isValidVersion(v: String?): Boolean =
      v != null && ConfigSnapshot.VERSION_PATTERN.matches(v)

    // Uses find, so the pattern may sit anywhere in the text; an empty start becomes 0 and an
    // empty end null: "bytes=10-" gives (10, null), "bytes=-500" gives (0, 500), and text with no
    // match gives (0, null).
    @JvmStatic
    fun parseRangeHeader(byteRange: String): Pair<Long, Long?> {
      val byteRangePattern = Pattern.compile("bytes=(\\d*)-(\\d*)")
      val matcher = byteRangePattern.matcher(byteRange)
      if (matcher.find()) {
        val parsedStart = matcher.group(1)?.toLongOrNull() ?: 0L
        val parsedEnd = matcher.group(2)?.toLongOrNull()
        return Pair(parsedStart, parsedEnd)
      } else {
        return Pair(0L, null)
      }
    }

    // Tries the RFC 5987 filename* parameter, then the plain filename parameter, then the URL's
    // last path segment; any exception along the way moves on to the URL step, and a failure there
    // gives "".
    @JvmStatic
    fun suggestFilename(url: String, responseHeaders: Map<String, List<String>>): String {
      try {
        val disposition = (responseHeaders["Content-Disposition"] ?: responseHeaders["content-disposition"])?.get(0)
        if (disposition != null) {
          val encoded = Regex("filename\\*=\\s*([^']+)'([^']*)'\"?([^\"]+)\"?", RegexOption.IGNORE_CASE)
            .find(disposition)
          // For the parameter value filename*=UTF-8''my%20file.txt the groups are "UTF-8", an
          // empty language and "my%20file.txt", which decodes to "my file.txt"; other charsets are
          // returned without decoding.
          if (encoded != null && encoded.groupValues[1].isNotEmpty() && encoded.groupValues[3].isNotEmpty()) {
            try {
              val charset = encoded.groupValues[1].uppercase()
              return if (charset == "UTF-8") {
                URLDecoder.decode(encoded.groupValues[3], "UTF-8")
              } else {
                encoded.groupValues[3]
              }
            } catch (e: IllegalArgumentException) {
              // A malformed percent escape is logged and the plain filename parameter is tried
              // next.
              Log.d("TaskRunner", "Could not interpret suggested filename (UTF-8 url encoded) ${encoded.groupValues[3]}")
            }
          }
          // A quoted value such as filename="report.pdf" yields report.pdf; this pattern does not
          // match the text "filename*=", so it only picks up a plain parameter.
          val plain = Regex("filename=\\s*\"?([^\"]+)\"?.*\$", RegexOption.IGNORE_CASE).find(disposition)
          if (plain != null && plain.groupValues[1].isNotEmpty()) {
            return plain.groupValues[1]
          }
        }
      } catch (_: Throwable) {
      }
      return try {
        getLastPathSegmentName(Uri.parse(url))
      } catch (_: Throwable) {
        ""
      }
    }

    @JvmStatic
    fun getBaseDirectoryPath(context: Context, baseDirectory: BaseDirectory): String? {
      // External storage is used only when the stored setting is exactly 0; the default of -1 and
      // any other value keep the app-internal directories.
      val isExternal =
        AppUtils.getAppPreferences(context)
          .getInt("com.bbflight.background_downloader.config.useExternalStorage", -1) == 0
      if (!isExternal) {
        return when (baseDirectory) {
          BaseDirectory.applicationDocuments -> Paths.get(context.dataDir.path, "app_flutter").toString()
          BaseDirectory.temporary -> context.cacheDir.path
          BaseDirectory.applicationSupport -> context.filesDir.path
          BaseDirectory.applicationLibrary -> Paths.get(context.filesDir.path, "Library").toString()
          // Root maps to the empty string, so callers join paths onto "" in both storage modes.
          BaseDirectory.root -> ""
        }
      }
      // external storage requested
      val externalFilesDir = context.getExternalFilesDir(null)
      val externalCacheDir = context.externalCacheDir
      // Both external directories must be available; if either is missing, null is returned even
      // for a base directory that only needs the other one.
      if (externalFilesDir == null || externalCacheDir == null) {
        Log.e("TaskRunner", "Could not access external storage")
        return null
      }
      return when (baseDirectory) {
        BaseDirectory.applicationDocuments -> externalFilesDir.path
        BaseDirectory.temporary -> externalCacheDir.path
        BaseDirectory.applicationSupport -> "${externalFilesDir.path}/Support"
        BaseDirectory.applicationLibrary -> "${externalFilesDir.path}/Library"
        BaseDirectory.root -> ""
      }
    }

    @JvmStatic
    fun buildDataSpec(
      representation: DashRepresentation, baseUrl: String, rangedUri: RangedUriSegment, flags: Int,
    ): DataRequest {
      // The segment's reference URI is resolved against the chosen base URL; the cache key comes
      // from the representation or, failing that, from resolving the reference against the first
      // listed base URL, so it does not depend on which base URL was chosen.
      val uri = UriHelpers.resolveToUri(baseUrl, rangedUri.referenceUri)
      val start = rangedUri.start
      val length = rangedUri.length
      val cacheKey = representation.cacheKey()
        ?: UriHelpers.resolveToUri(representation.baseUrls[0].url, rangedUri.referenceUri).toString()
      UriHelpers.checkNotNull(uri, "The uri must be set.")
      // The request covers start and length from the ranged URI, with empty extra headers and the
      // caller's flags.
      return DataRequest(uri, 1, null, ImmutableMaps.EMPTY, start, length, cacheKey, flags)
    }

    @JvmStatic
    fun setResultOrApiException(status: Status, result: Any?, source: CompletionSource<Any?>) {
      // A successful status completes the task with the given result; any other status fails it
      // with the ApiException built from that status.
      if (status.isSuccess) {
        source.setResult(result)
        return
      }
      source.setException(ApiErrors.fromStatus(status))
    }

    // Hashes the source with CRC-32 in 64 KiB chunks and keeps the copy in a folder named from the
    // base name, CRC and size. For "libfoo.so", CRC 0x1a2b and 4096 bytes the folder is
    // "libfoo-00001a2b-4096" and the extraction path "lib:00001a2b:4096".
    @JvmStatic
    @Throws(IOException::class)
    fun cacheFileByCrc(
      sourceFile: File, libDir: File, fileName: String,
    ): FolderInfo? {
      val crc = CRC32()
      sourceFile.inputStream().use { input ->
        val buf = ByteArray(65536)
        var n: Int
        while (input.read(buf).also { n = it } >= 0) crc.update(buf, 0, n)
      }
      val cacheFile = buildCacheFile(libDir, fileName, crc.value, sourceFile.length())
      val crcHex = java.lang.String.format("%08x", crc.value)
      val extractionPath = "lib:$crcHex:${sourceFile.length()}"
      // An existing file in the CRC-named folder with the right length is reused without copying
      // or hashing it again.
      if (!cacheFile.isFile || cacheFile.length() != sourceFile.length()) {
        cacheFile.parentFile!!.mkdirs()
        // The copy is written to a .tmp sibling and then renamed, so a partly copied file never
        // carries the final name; if the rename fails, the temp file is removed and null is
        // returned.
        val tmp = File(cacheFile.parentFile, "$fileName.tmp")
        sourceFile.copyTo(tmp, overwrite = true)
        if (!tmp.renameTo(cacheFile)) {
          tmp.delete()
          return null
        }
        // The cached copy is made non-writable for every user so later runs find it unchanged.
        cacheFile.setWritable(false, false)
      }
      // Cleanup runs after the new folder exists, and the filter receives that folder, so what it
      // removes is decided relative to the current version.
      cleanupOldVersions(libDir, cacheFile.parentFile!!)
      return FolderInfo(cacheFile.parentFile!!, fileName, extractionPath, true)
    }

    // Trusts the CRC and size stored in the ZIP entry: an unknown CRC (-1) or a size of 0 or less
    // returns null. The copy is checked against both while it is written, and the extraction path
    // has the form "apk:<crc hex>:<size>".
    @JvmStatic
    @Throws(IOException::class)
    fun extractZipEntryToCache(
      zipFile: ZipFile, entry: ZipEntry, fileName: String,
      libDir: File,
    ): FolderInfo? {
      val expectedCrc = entry.crc
      val expectedSize = entry.size
      if (expectedCrc < 0 || expectedSize <= 0) return null
      val cacheFile = buildCacheFile(libDir, fileName, expectedCrc, expectedSize)
      val crcHex = java.lang.String.format("%08x", expectedCrc)
      val extractionPath = "apk:$crcHex:$expectedSize"
      // A cached file with the expected length is reused without reading the entry again.
      if (cacheFile.isFile && (cacheFile.length() == expectedSize)) {
        return FolderInfo(cacheFile.parentFile!!, fileName, extractionPath, true)
      }
      cacheFile.parentFile!!.mkdirs()
      val tmp = File(cacheFile.parentFile, "$fileName.tmp")
      val crc = CRC32()
      zipFile.getInputStream(entry).use { input ->
        tmp.outputStream().use { output ->
          val buf = ByteArray(65536)
          var n: Int
          // The CRC is computed over exactly the bytes written to the temp file, so the check
          // below covers what was actually stored.
          while (input.read(buf).also { n = it } >= 0) {
            crc.update(buf, 0, n)
            output.write(buf, 0, n)
          }
        }
      }
      // A CRC or length mismatch deletes the temp file and returns null rather than leaving a bad
      // copy.
      if ((crc.value != expectedCrc) || (tmp.length() != expectedSize)) {
        tmp.delete()
        return null
      }
      if (!tmp.renameTo(cacheFile)) {
        tmp.delete()
        return null
      }
      // The file stays readable for its owner only and becomes non-writable for everyone before
      // old versions are cleaned.
      cacheFile.setReadable(true, true)
      cacheFile.setWritable(false, false)
      cleanupOldVersions(libDir, cacheFile.parentFile!!)
      return FolderInfo(cacheFile.parentFile!!, fileName, extractionPath, true)
    }

    // Validates a manifest against format 3 and builds the snapshot; every IllegalInputException
    // raised while checking is turned into an InvalidModelError with the same message, and the
    // format check throws InvalidModelError directly.
    @JvmStatic
    fun parseManifest(text: String, sha1Hex: String): ConfigSnapshot =
      try {
        val m = ManifestJson.asObject(Helpers.parseJson(text), "manifest.json")
        val fmt: Int = ManifestJson.requireInt("format", m)
        if (fmt != 3) throw InvalidModelError("format $fmt is not supported (SDK 4.0.3 reads format 3)")
        val goldenRawTolerance = m["golden_raw_tolerance"]
        // version is optional, but when the key is present its value must be a string matching the
        // x.y.z pattern.
        val manifestVersion: String? =
          if (m.containsKey("version")) {
            val s = m["version"] as? String
            if (s == null || !isValidVersion(s)) throw IllegalInputException("version is not x.y.z", 0)
            s
          } else null
        if (!isValidVersion(m["min_sdk_version"] as? String)) {
          throw IllegalInputException("min_sdk_version is not x.y.z", 0)
        }
        // Each file entry gets a label such as "files[2]", so every error names the entry and
        // field that failed.
        val entries = ManifestJson.requireList("files", m).mapIndexed { i, o ->
          val w = "files[$i]"
          val f = o as? Map<*, *> ?: throw IllegalInputException("$w is not an object")
          // platforms is "*" or a non empty list of known platform names.
          val platformsRaw = f["platforms"]
          // platforms must be either the string "*" or a non-empty list of strings, each of them
          // one of ConfigSnapshot.PLATFORMS; a value of any other type is rejected.
          val platforms = when {
            platformsRaw == "*" -> listOf("*")
            platformsRaw is List<*> -> platformsRaw.map { it as? String ?: throw IllegalInputException("$w.platforms") }
            else -> throw IllegalInputException("$w.platforms is neither \"*\" nor a list")
          }
          if (platforms.isEmpty() || (platforms != listOf("*") && platforms.any { it !in ConfigSnapshot.PLATFORMS })) {
            throw IllegalInputException("$w.platforms $platforms")
          }
          val enc = ManifestJson.parseEncoding(ManifestJson.requireString("encoding", "$w.encoding", f))
          // The decoded block is read only when it is a JSON object; its path, size and SHA-256
          // are checked like the entry's own fields.
          val decoded = (f["decoded"] as? Map<*, *>)?.let {
            val decodedPath = requireNonBlankField("path", "$w.decoded.path", it)
            val decodedSize = ManifestJson.requireSize("$w.decoded.size", it)
            val decodedSha = requireSha256("sha256", "$w.decoded.sha256", it)
            DecodedFile(decodedSize, decodedPath, decodedSha)
          }
          // A decoded block must be present exactly when the encoding is not identity: a gzip file
          // without one, or an identity file with one, is rejected.
          if ((enc != FileEncoding.IDENTITY) != (decoded != null)) {
            throw IllegalInputException("$w: a gzip or qle1 file has a decoded entry, an identity one none")
          }
          val path = requireNonBlankField("path", "$w.path", f)
          val size = ManifestJson.requireSize("$w.size", f)
          val sha256 = requireSha256("sha256", "$w.sha256", f)
          val soc = requireNonBlankField("soc", "$w.soc", f)
          val context = requireNonBlankField("context", "$w.context", f)
          val role = requireNonBlankField("role", "$w.role", f)
          val need = ManifestJson.parseNeed(ManifestJson.requireString("need", "$w.need", f))
          FileEntry(path, size, sha256, platforms, soc, context, role, need, enc, decoded)
        }
        val contexts = ManifestJson.requireList("contexts", m).map {
          it as? String ?: throw IllegalInputException("contexts", 0)
        }
        // encryption is optional, but when present it must be an object with exactly the keys
        // scheme, key_id and root.
        val enc: EncryptionInfo? = m["encryption"]?.let { raw ->
          val e = raw as? Map<*, *> ?: throw IllegalInputException("encryption is not an object", 0)
          if (e.keys != setOf("scheme", "key_id", "root")) {
            throw IllegalInputException("encryption has other keys than scheme, key_id and root", 0)
          }
          val scheme = e["scheme"] as? String
          val keyId = e["key_id"] as? String
          // root must be a whole number from 1 to 9 parsed as a Double: 3.0 becomes 3, while 3.5
          // or 10.0 becomes null and is rejected.
          val root = (e["root"] as? Double)?.takeIf { it == floor(it) && 1.0 <= it && it <= 9.0 }?.toInt()
          if (scheme != "qle1" || keyId == null || !ConfigSnapshot.KEY_ID_PATTERN.matches(keyId) || root == null) {
            throw IllegalInputException("encryption is not {qle1, 32 lowercase hex, 1 to 9}", 0)
          }
          EncryptionInfo(root, scheme, keyId)
        }
        // A qle1 file needs an encryption entry.
        if (enc == null && entries.any { it.encoding == FileEncoding.QLE1 }) {
          throw IllegalInputException("a qle1 file in a manifest without encryption", 0)
        }
        // The remaining top-level fields are checked in argument order, so the first invalid one
        // decides the message; signature, golden_tolerance and golden_raw_tolerance are passed on
        // without checks.
        ConfigSnapshot(
          fmt, requireNonBlankField("model_id", "model_id", m), requireNonBlankField("family", "family", m),
          requireNonBlankField("revision", "revision", m),
          requireNonBlankField("min_sdk_version", "min_sdk_version", m),
          ManifestJson.requireInt("engine_format", m), ManifestJson.requireInt("coreml_format", m),
          requireNonBlankField("tokens", "tokens", m), requireSha256("tokens_sha256", "tokens_sha256", m),
          requireNonBlankField("default_context", "default_context", m),
          contexts, entries, m["signature"] as? String,
          m["golden_tolerance"], manifestVersion, goldenRawTolerance,
          sha1Hex, enc,
        )
      } catch (e: IllegalInputException) {
        throw InvalidModelError(e.message ?: "not JSON")
      }

    @JvmStatic
    fun parseManifestFromBytes(manifestBytes: ByteArray): ConfigSnapshot {
      // decodeToString replaces malformed UTF-8 instead of failing, but the hash is taken over the
      // raw bytes, so two inputs that decode to the same text can still get different identifiers.
      val text = manifestBytes.decodeToString()
      // The SHA-256 digest is 32 bytes, or 64 hex characters; only the first 40 are kept and
      // passed as the sha1Hex argument.
      return parseManifest(text, MessageDigest.getInstance("SHA-256").digest(manifestBytes).toHexString().take(40))
    }

    @JvmStatic
    fun requireSha256(key: String, what: String, map: Map<*, *>): String {
      val value = map[key] as? String ?: throw IllegalInputException("$what is missing or not a string")
      if (!ConfigSnapshot.SHA256_PATTERN.matches(value)) throw IllegalInputException("$what is not 64 hex digits")
      return value
    }

    @JvmStatic
    fun requireNonBlankField(key: String, what: String, map: Map<*, *>): String {
      val value = map[key] as? String ?: throw IllegalInputException("$what is missing or not a string")
      if (!ConfigSnapshot.NON_BLANK_PATTERN.matches(value)) throw IllegalInputException("$what has white space or is empty")
      return value
    }

    @JvmStatic
    @Throws(InvalidArgumentException::class)
    fun createResultFromMistakesAndRules(mistakes: Int?, rules: List<String>): ZenbenexResult {
      if (mistakes != null && (mistakes < 1 || mistakes > 1000)) throw InvalidArgumentException("mistakes", "$mistakes is not 1..1000")
      // The count is checked before duplicates are removed, so nine entries that hold only three
      // distinct rules are still rejected.
      if (rules.size > 8) throw InvalidArgumentException("rules", "${rules.size} rules: at most 8")
      for (r in rules) {
        if (!ZenbenexResult.USERNAME_PATTERN.matches(r)) throw InvalidArgumentException("rules", "$r is not a rule id (^[a-z][a-z0-9_]{0,23}\$)")
      }
      // toSet keeps first-seen order, so ["b", "a", "b"] becomes ["b", "a"].
      return ZenbenexResult(false, mistakes, rules.toSet().toList())
    }

    @JvmStatic
    fun resultToMap(result: ZenbenexResult): LinkedHashMap<String, Any?> =
      linkedMapOf("correct" to result.correct, "mistakes" to result.mistakes, "rules" to result.rules)

    @JvmStatic
    fun buildGoogleIdRequestBundle(serverClientId: String, nonceToUse: String?, hasFilter: Boolean, autoSelectEnabled: Boolean): Bundle {
      // The nonce, linked service, deposition scopes and hosted-domain filter are written as
      // explicit nulls, and phone-number verification is always off.
      return Bundle().apply {
        putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId)
        putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE", nonceToUse)
        putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS", hasFilter)
        putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_LINKED_SERVICE_ID", null)
        putStringArrayList("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN_DEPOSITION_SCOPES", null)
        putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_REQUEST_VERIFIED_PHONE_NUMBER", false)
        putBoolean("com.google.android.libraries.identity.googleid.BUNDLE_KEY_AUTO_SELECT_ENABLED", autoSelectEnabled)
        putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_HOSTED_DOMAIN_FILTER", null)
      }
    }

    @JvmStatic
    fun readAllBytes(stream: InputStream): ByteArray {
      // available() is only a size hint for the first buffer, which is never smaller than the
      // default buffer size; the copy still reads to end of stream.
      val expectedSize = stream.available()
      val initialSize = maxOf(DEFAULT_BUFFER_SIZE, expectedSize)
      val buffer = ByteArrayOutputStream(initialSize)

      stream.copyTo(buffer, DEFAULT_BUFFER_SIZE)
      return buffer.toByteArray()
    }

    @JvmStatic
    fun toEventBundles(events: ArrayList<*>): ArrayList<Bundle> {
      val bundles = ArrayList<Bundle>()
      for (item in events) {
        // Each element must be a UsageEventRecord; any other element stops the conversion with a
        // ClassCastException.
        val event = item as UsageEventRecord
        val bundle = Bundle()
        bundle.putInt("event_type", event.eventType)
        bundle.putLong("event_timestamp", event.timestamp)
        bundles.add(bundle)
      }
      return bundles
    }

    @JvmStatic
    fun roundToInt(value: Double): Int {
      if (value.isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
      if (value > 2.147483647E9) return Int.MAX_VALUE
      if (value < -2.147483648E9) return Int.MIN_VALUE
      return Math.round(value).toInt()
    }

    @JvmStatic
    fun roundToInt(value: Float): Int {
      if (value.isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
      return Math.round(value)
    }

    @JvmStatic
    fun readTypedObject(parcel: Parcel, creator: Parcelable.Creator<*>): Any? {
      if (parcel.readInt() != 0) {
        return creator.createFromParcel(parcel)
      }
      return null
    }

    @JvmStatic
    fun writeTypedObject(parcel: Parcel, parcelable: Parcelable?, flags: Int) {
      if (parcelable != null) {
        parcel.writeInt(1)
        parcelable.writeToParcel(parcel, flags)
        return
      }
      parcel.writeInt(0)
    }

    @JvmStatic
    fun buildCacheFile(libDir: File, fileName: String, crcValue: Long, fileSize: Long): File {
      val baseName = fileName.removeSuffix(".so")
      val crcHex = java.lang.String.format("%08x", crcValue)
      val folderName = "$baseName-$crcHex-$fileSize"
      return File(File(libDir, folderName), fileName)
    }

    @JvmStatic
    fun ByteArray.toHexString(): String {
      val hexChars = "0123456789abcdef"
      val result = CharArray(size * 2)
      for (i in indices) {
        val v = this[i].toInt() and 0xFF
        result[i * 2] = hexChars[v shr 4]
        result[i * 2 + 1] = hexChars[v and 0x0F]
      }
      return String(result)
    }

    // Compares lengths first and then each character; equal characters pass, and unequal ones pass
    // only when both fold to the same ASCII letter.
    @JvmStatic
    fun CharSequence.equalsIgnoreAsciiCase(other: String): Boolean {
      val n = length
      if (this === other) return true
      if (n != other.length) return false

      for (i in 0 until n) {
        val charCodeA = this[i]
        val charCodeB = other[i]
        if (charCodeA == charCodeB) continue
        // to lower-case ASCII
        val lowerCodeA = charCodeA.code or 0x20
        val lowerCodeB = charCodeB.code or 0x20
        // Setting bit 0x20 turns 'A' (0x41) into 0x61, equal to 'a'; '@' (0x40) and '`' (0x60)
        // both fold to 0x60 but are not letters, so the range test rejects them.
        if ((lowerCodeA - 'a'.code !in 0..25) || (lowerCodeA != lowerCodeB)) return false
      }
      return true
    }

    @JvmStatic
    fun toLowerCaseAscii(value: String): String {
      val length = value.length
      var i = 0
      while (i < length) {
        if (value[i] in 'A'..'Z') {
          val chars = value.toCharArray()
          while (i < length) {
            val ch = chars[i]
            if (ch in 'A'..'Z') chars[i] = (ch.code xor 0x20).toChar()
            i++
          }
          return String(chars)
        }
        i++
      }
      return value
    }

    @JvmStatic
    fun toUpperCaseAscii(value: String): String {
      val length = value.length
      var i = 0
      while (i < length) {
        if (value[i] in 'a'..'z') {
          val chars = value.toCharArray()
          while (i < length) {
            val ch = chars[i]
            if (ch in 'a'..'z') chars[i] = (ch.code xor 0x20).toChar()
            i++
          }
          return String(chars)
        }
        i++
      }
      return value
    }

    @JvmStatic
    fun wrapJson(value: Any?): Any? {
      if (value == null) {
        return JSONObject.NULL
      }
      if (value is JSONArray || value is JSONObject) {
        return value
      }
      if (value == JSONObject.NULL) {
        return value
      }
      try {
        if (value is Collection<*>) {
          val array = JSONArray()
          for (item in value) {
            array.put(wrapJson(item))
          }
          return array
        }
        // Java arrays of any element type, primitives included, are read through reflection, so an
        // int[] becomes a JSONArray of its numbers.
        if (value.javaClass.isArray) {
          val array = JSONArray()
          val length = java.lang.reflect.Array.getLength(value)
          for (i in 0 until length) {
            array.put(wrapJson(java.lang.reflect.Array.get(value, i)))
          }
          return array
        }
        if (value is Map<*, *>) {
          val obj = JSONObject()
          for ((key, item) in value) {
            // Map keys are cast to String; a non-string key throws, the catch below swallows it,
            // and the whole map converts to null.
            obj.put(key as String, wrapJson(item))
          }
          return obj
        }
        if (value is Boolean || value is Byte || value is Char || value is Double ||
          value is Float || value is Int || value is Long || value is Short
        ) {
          return value
        }
        if (value is String) {
          return value
        }
        if (value.javaClass.getPackage().name.startsWith("java.")) {
          return value.toString()
        }
      } catch (_: Exception) {
      }
      return null
    }

    @JvmStatic
    fun currentThreadId(): Long = Thread.currentThread().id

    @JvmStatic
    fun hasReturnType(method: Method, type: KClass<*>): Boolean =
      method.returnType == type.java

    @JvmStatic
    fun createWorkRuntime(context: Context, configuration: WorkSettings): WorkRuntime {
      val executorService = configuration.executor
      val taskExecutor = RecorderBridge()
      taskExecutor.mainHandler = Handler(Looper.getMainLooper())
      taskExecutor.mainExecutor = MainThreadExecutor(3, taskExecutor)
      // The serial executor wraps the configuration's executor and also serves as the task
      // executor's coroutine dispatcher, so database queries and background tasks share one queue.
      val serialExecutor = QueuedExecutor(executorService, 1)
      taskExecutor.serialExecutor = serialExecutor
      taskExecutor.source = serialExecutor.asCoroutineDispatcher()
      val applicationContext = context.applicationContext
      val serialTaskExecutor = taskExecutor.serialExecutor as QueuedExecutor
      val clock = configuration.clock
      // The boolean resource picks an in-memory database with main-thread queries allowed;
      // otherwise the named file database opens through the app's own open helper factory.
      val useTestDatabase = context.resources.getBoolean(R.bool.workmanager_test_configuration)

      // Database builder set up.
      val builder: DatabaseBuilder
      if (useTestDatabase) {
        builder = DatabaseBuilder(applicationContext, null)
        builder.allowMainThreadQueries = true
      } else {
        if ("androidx.work.workdb".isBlank()) {
          throw IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder")
        }
        builder = DatabaseBuilder(applicationContext, "androidx.work.workdb")
        builder.openHelperFactory = OpenHelperFactoryLambda(applicationContext, 4)
      }
      // Database queries run on the same serial executor as the task executor.
      builder.queryExecutor = serialTaskExecutor
      val callbacks = builder.callbacks
      // The prune callback gets the configuration's clock, so age checks in it follow that clock
      // instead of the system time.
      callbacks.add(PruneCallback(clock))
      builder.addMigration(WorkMigrations.MIGRATION_1_2)
      builder.addMigration(ContextMigration(applicationContext, 2, 3))
      builder.addMigration(WorkMigrations.MIGRATION_3_4)
      builder.addMigration(WorkMigrations.MIGRATION_4_5)
      builder.addMigration(ContextMigration(applicationContext, 5, 6))
      builder.addMigration(WorkMigrations.MIGRATION_6_7)
      builder.addMigration(WorkMigrations.MIGRATION_7_8)
      builder.addMigration(WorkMigrations.MIGRATION_8_9)
      builder.addMigration(ContextMigration(applicationContext))
      builder.addMigration(ContextMigration(applicationContext, 10, 11))
      builder.addMigration(WorkMigrations.MIGRATION_11_12)
      builder.addMigration(WorkMigrations.MIGRATION_12_13)
      builder.addMigration(WorkMigrations.MIGRATION_15_16)
      builder.addMigration(WorkMigrations.MIGRATION_16_17)
      builder.addMigration(ContextMigration(applicationContext, 21, 22))
      // With migrations not required and both destructive flags set, Room may drop and recreate
      // the tables when it finds no migration path or a downgrade, instead of failing to open.
      builder.requireMigration = false
      builder.allowDestructiveMigrationOnDowngrade = true
      builder.allowDestructiveMigrationForAllTables = true

      // Database build.
      val configuredQueryExecutor = builder.queryExecutor
      if (configuredQueryExecutor == null && builder.transactionExecutor == null) {
        builder.transactionExecutor = IoExecutors.DEFAULT
        builder.queryExecutor = builder.transactionExecutor
      } else if (configuredQueryExecutor != null && builder.transactionExecutor == null) {
        builder.transactionExecutor = configuredQueryExecutor
      } else if (configuredQueryExecutor == null) {
        builder.queryExecutor = builder.transactionExecutor
      }
      val migrationStartAndEndVersions = builder.migrationStartAndEndVersions
      val migrationsNotRequiredFrom = builder.migrationsNotRequiredFrom
      // A version that is both a migration start or end and a version from which migrations are
      // not required is rejected as inconsistent.
      if (!migrationStartAndEndVersions.isEmpty()) {
        for (version in migrationStartAndEndVersions) {
          if (migrationsNotRequiredFrom.contains(version)) {
            throw IllegalArgumentException("Inconsistency detected. A Migration was supplied to addMigration() that has a start or end version equal to a start version supplied to fallbackToDestructiveMigrationFrom(). Start version is: $version")
          }
        }
      }
      // The test path sets no factory, so it falls back to the framework SQLite open helper
      // factory.
      val openHelperFactory: OpenHelperFactory = builder.openHelperFactory ?: PlatformOpenHelperFactory()
      if (builder.autoCloseTimeout > 0L) {
        if (builder.name != null) {
          throw IllegalArgumentException("Required value was null.")
        }
        throw IllegalArgumentException("Cannot create auto-closing database for an in-memory database.")
      }
      val allowMainThreadQueries = builder.allowMainThreadQueries
      var journalMode = builder.journalMode
      val builderContext = builder.context
      // AUTOMATIC becomes write-ahead logging unless the ActivityManager is unavailable or reports
      // a low-RAM device, in which case it becomes TRUNCATE.
      if (journalMode == JournalingMode.AUTOMATIC) {
        val manager = builderContext.getSystemService("activity") as? ActivityManager
        journalMode = if (manager != null && !manager.isLowRamDevice) {
          JournalingMode.WRITE_AHEAD_LOGGING
        } else {
          JournalingMode.TRUNCATE
        }
      }
      val queryExecutor = builder.queryExecutor ?: throw IllegalArgumentException("Required value was null.")
      val transactionExecutor = builder.transactionExecutor ?: throw IllegalArgumentException("Required value was null.")
      val settings = DatabaseSettings(
        builderContext, builder.name, openHelperFactory, builder.migrationRegistry, callbacks,
        allowMainThreadQueries, journalMode, queryExecutor, transactionExecutor, null,
        builder.requireMigration, builder.allowDestructiveMigrationOnDowngrade, migrationsNotRequiredFrom,
        null, null, null, builder.typeConverters, builder.autoMigrationSpecs,
        builder.allowDestructiveMigrationForAllTables, null, null,
      )
      settings.queryCoroutineContext = builder.queryCoroutineContext

      // The generated implementation is named after the database class.
      val databaseClass = builder.databaseClass.java
      val packageName = databaseClass.getPackage()?.name ?: ""
      var canonicalName = databaseClass.canonicalName!!
      if (packageName.isNotEmpty()) {
        canonicalName = canonicalName.substring(packageName.length + 1)
      }
      val implName = canonicalName.replace('.', '_') + "_Impl"
      val instance = try {
        Class.forName(
          if (packageName.isEmpty()) implName else "$packageName.$implName", true, databaseClass.classLoader,
        ).getDeclaredConstructor().newInstance()
      } catch (e: ClassNotFoundException) {
        // Each reflection failure is wrapped in a RuntimeException that names the database class,
        // so the cause stays attached.
        throw RuntimeException(
          "Cannot find implementation for ${databaseClass.canonicalName}. $implName does not exist. Is Room annotation processor correctly configured?",
          e,
        )
      } catch (e: IllegalAccessException) {
        throw RuntimeException("Cannot access the constructor ${databaseClass.canonicalName}", e)
      } catch (e: InstantiationException) {
        throw RuntimeException("Failed to create an instance of ${databaseClass.canonicalName}", e)
      }

      // Database initialisation.
      val database = instance as BaseDatabase
      database.queryCoroutineContext = settings.queryCoroutineContext
      // A NotImplementedError from createOpenDelegate is treated as "no delegate".
      val openDelegate: OpenDelegate? = try {
        database.createOpenDelegate()
      } catch (_: NotImplementedError) {
        null
      }
      if (openDelegate == null) {
        ConnectionManager(settings, DatabaseLambda(database))
        throw NullPointerException()
      }
      // The invalidation tracker is created after the connection manager is set.
      database.connectionManager = ConnectionManager(settings, openDelegate)
      database.invalidationTracker = database.createInvalidationTracker()

      val autoMigrationSpecs = LinkedHashMap<KClass<*>, Any>()
      val requiredSpecs = database.getRequiredAutoMigrationSpecClasses()
      val usedSpecs = BooleanArray(requiredSpecs.size)
      val providedSpecs = settings.autoMigrationSpecs
      // Each required spec class is matched against the provided instances from the last one
      // backwards, so the last matching instance wins; a required class with no instance is
      // rejected.
      for (spec in requiredSpecs) {
        var index = providedSpecs.size - 1
        while (index >= 0) {
          if (spec.isInstance(providedSpecs[index])) {
            usedSpecs[index] = true
            break
          }
          index--
        }
        if (index < 0) {
          throw IllegalArgumentException("A required auto migration spec (${spec.qualifiedName}) is missing in the database configuration.")
        }
        autoMigrationSpecs[spec] = providedSpecs[index]
      }
      // Every provided spec must have been claimed by some required class; an unclaimed one is
      // rejected as unexpected.
      var specIndex = providedSpecs.size - 1
      while (specIndex >= 0) {
        if (specIndex >= usedSpecs.size || !usedSpecs[specIndex]) {
          throw IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.")
        }
        specIndex--
      }
      // Generated auto migrations are added only where the registry has none for the same start
      // and end versions, so a manual migration for that step takes precedence.
      for (migration in database.createAutoMigrations(autoMigrationSpecs)) {
        val registry = settings.migrationRegistry
        val known = registry.migrations
        val alreadyAdded = if (known.containsKey(migration.startVersion)) {
          (known[migration.startVersion] ?: emptyMap()).containsKey(migration.endVersion)
        } else {
          false
        }
        if (!alreadyAdded) {
          registry.add(migration)
        }
      }

      val requiredConverters = database.getRequiredTypeConverterClasses()
      val usedConverters = BooleanArray(requiredConverters.size)
      val providedConverters = settings.typeConverters
      // Each required converter class is matched from the last provided converter backwards and
      // stored in the database's converter map under that class; a class with no instance is
      // rejected.
      for ((owner, converterClasses) in requiredConverters) {
        for (converterClass in converterClasses) {
          var index = providedConverters.size - 1
          while (index >= 0) {
            if (converterClass.isInstance(providedConverters[index])) {
              usedConverters[index] = true
              break
            }
            index--
          }
          if (index < 0) {
            throw IllegalArgumentException("A required type converter (${converterClass.qualifiedName}) for ${owner.qualifiedName} is missing in the database configuration.")
          }
          database.typeConverters[converterClass] = providedConverters[index]
        }
      }
      // Every provided converter must have been used by some required class; an unused one is
      // rejected.
      var converterIndex = providedConverters.size - 1
      while (converterIndex >= 0) {
        if (!usedConverters[converterIndex]) {
          throw IllegalArgumentException("Unexpected type converter ${providedConverters[converterIndex]}. Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.")
        }
        converterIndex--
      }

      database.internalQueryExecutor = settings.queryExecutor
      // Transactions go through their own queued wrapper around the transaction executor.
      database.internalTransactionExecutor = QueuedExecutor(settings.transactionExecutor, 0)
      // The SupervisorJob keeps one failing child coroutine from cancelling the database's whole
      // scope.
      database.coroutineScope = CoroutineScope(database.internalQueryExecutor.asCoroutineDispatcher() + SupervisorJob())
      database.coroutineScope.coroutineContext + database.internalTransactionExecutor.asCoroutineDispatcher()
      database.allowMainThreadQueries = settings.allowMainThreadQueries

      var autoClosingHelper = database.connectionManager.currentOpenHelper()
      while (autoClosingHelper != null && autoClosingHelper !is AutoClosingOpenHelper) {
        autoClosingHelper = if (autoClosingHelper is DelegatingOpenHelper) autoClosingHelper.wrapped() else null
      }
      autoClosingHelper as AutoClosingOpenHelper?
      var prepackagedHelper = database.connectionManager.currentOpenHelper()
      while (prepackagedHelper != null && prepackagedHelper !is PrepackagedOpenHelper) {
        prepackagedHelper = if (prepackagedHelper is DelegatingOpenHelper) prepackagedHelper.wrapped() else null
      }
      prepackagedHelper as PrepackagedOpenHelper?

      // Trackers and schedulers.
      val workDatabase = database as WorkDatabase
      val appContext = context.applicationContext
      val batteryChargingTracker = BroadcastTracker(appContext.applicationContext, taskExecutor, 0)
      val batteryNotLowTracker = BroadcastTracker(appContext.applicationContext, taskExecutor, 1)
      val networkStateTracker = NetworkStateTracker(appContext.applicationContext, taskExecutor)
      val storageNotLowTracker = BroadcastTracker(appContext.applicationContext, taskExecutor, 2)
      // The four trackers are gathered into one set that the in-process scheduler receives.
      val trackers = TrackerSet()
      trackers.context = appContext
      trackers.batteryChargingTracker = batteryChargingTracker
      trackers.batteryNotLowTracker = batteryNotLowTracker
      trackers.networkStateTracker = networkStateTracker
      trackers.storageNotLowTracker = storageNotLowTracker
      val processor = WorkProcessor(context.applicationContext, configuration, taskExecutor, workDatabase)
      val systemScheduler = PlatformJobScheduler(context, workDatabase, configuration)
      // The platform job service component is enabled before the schedulers are created, so the
      // job scheduler has an enabled service to run its jobs in.
      ComponentToggles.setEnabled(context, SystemJobService::class.java, true)
      WorkLog.get().debug(SchedulerFactory.TAG, "Created SystemJobScheduler and enabled SystemJobService")
      // The platform job scheduler comes first, then the in-process greedy scheduler, which shares
      // the processor, the task executor and a launcher built from both.
      val schedulers = listOf<WorkScheduler>(
        systemScheduler,
        InProcessScheduler(context, configuration, trackers, processor, WorkStarter(processor, taskExecutor), taskExecutor),
      )
      return WorkRuntime(context.applicationContext, configuration, taskExecutor, workDatabase, schedulers, processor, trackers)
    }

    private fun tryJson(toString: String): Boolean {
      // Only a JSON object counts; an array or a bare value makes the constructor throw and the
      // result false.
      return try { JSONObject(toString); true } catch (_: Exception) { false }
    }

    @JvmStatic
    fun parseResultMap(raw: Any?): ZenbenexResult? {
      @Suppress("UNCHECKED_CAST")
      val m = raw as? Map<String, Any?> ?: return null
      if (m["correct"] == true) return ZenbenexResult.CORRECT
      return try {
        // mistakes must be a Double and is truncated, so 3.9 becomes 3; a missing or non-Double
        // value becomes null.
        val mistakes = (m["mistakes"] as? Double)?.toInt()
        // Non-string rules are dropped: ["rule_a", 5] becomes ["rule_a"]; any validation failure
        // from the factory is turned into a null result.
        val rules = (m["rules"] as? List<Any?>)?.mapNotNull { it as? String } ?: emptyList()
        createResultFromMistakesAndRules(mistakes, rules)
      } catch (_: Exception) {
        null
      }
    }
  }
}
