package app.zenbenex

import kotlinx.coroutines.runInterruptible
import ai.quaroren.tajweedformer.core.SuspendRunner
import ai.quaroren.tajweedformer.core.StatusHolder
import app.audio.AudioLoader
import app.platform.ZenbenexBridge
import app.platform.awaitEngine
import app.platform.session
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Body shared by several suspend jobs; [kind] selects which one runs. */
class ModelLoadTask2 {
    @JvmField
    val kind: Int

    @JvmField
    var slot2: Any? = null

    @JvmField
    var slot1: Any? = null

    @JvmField
    val input0: Any?

    @JvmField
    val input1: Any?

    constructor(previous: Model?, engine: ModelLoader?, contextName: String?, policy: StatusHolder?) {
        // Slot2 holds the previous model and slot1 the engine. Input0 is the context name and
        // input1 the load policy.
        kind = 0
        slot2 = previous
        slot1 = engine
        input0 = contextName
        input1 = policy
    }

    suspend fun run(): Any? {
        return when (kind) {
            0 -> {
                // Closes the previous model, fetches the context if missing, then loads it under the given policy.
                // The previous model is closed and the engine's model cleared before any
                // fetch. If fetching or loading throws, the engine is left with no model.
                val previous = slot2 as Model?
                previous?.close()
                (slot1 as ModelLoader).model = null
                // A fetch happens only when the config does not already list this context.
                if (!(slot1 as ModelLoader).config.files.contains(input0 as String)) {
                    val engine = slot1 as ModelLoader
                    val source = engine.settings.source
                    val name = input0 as String
                    // With no source, a missing context cannot be fetched, so it throws
                    // ModelMissingException naming the context.
                    if (source == null) {
                        throw ModelMissingException("context $name is not on this device")
                    }
                    // The fetched config replaces the engine's config before loading.
                    engine.config = coroutineScope { runInterruptible { source.invoke(name) } } as ModelBundle2
                }
                val policy = input1 as StatusHolder
                val engine = slot1 as ModelLoader
                val name = input0 as String
                val current = SuspendRunner.contextHolder
                // The caller's policy is saved so it can be restored after this load.
                val previousPolicy = current.get() as StatusHolder?
                current.set(policy)
                val model: Model
                try {
                    model = ModelLoader.load(engine.config, engine.settings, name)
                } finally {
                    // The finally block restores the previous policy even when load throws, so
                    // later loads never inherit this policy.
                    current.set(previousPolicy)
                }
                (slot1 as ModelLoader).model = model
                model
            }
            1 -> {
                // An empty list returns the starting value unchanged; an element stops it as in
                // the first commit (a dead any{} body the decompiler left).
                val iterator = (input0 as List<*>).iterator()
                if (!iterator.hasNext()) {
                    return slot2
                }
                if (iterator.next() != null) {
                    throw ClassCastException()
                }
                throw NullPointerException()
            }
            else -> {
                // Opens a recognizer for the requested context and starts its jobs; failures go to the reply.
                val reply = input1 as MethodChannel.Result
                val call = input0 as MethodCall
                try {
                    @Suppress("UNCHECKED_CAST")
                    var requestedHeads = call.argument<Any?>("heads") as List<String>?
                    if (requestedHeads == null) {
                        // When the call gives no heads, these two are used.
                        requestedHeads = listOf("log_probs", "inter1_log_probs")
                    }
                    val heads: List<String> = requestedHeads
                    val backendName = call.argument<Any?>("backend") as String?
                    val backend = if (backendName == "auto") ComputeMode.AUTO else ComputeMode.CPU
                    val engine = ZenbenexBridge.awaitEngine()
                    ZenbenexBridge.prepare()
                    val contextName = call.argument<Any?>("context") as String?
                    val config = AudioLoader()
                    config.context = contextName
                    config.sampleRate = 16000
                    config.heads = heads
                    config.backend = backend
                    val recognizer = engine.execute(config)
                    ZenbenexBridge.session = recognizer
                    // The recognizer is published and the position reset before either job starts,
                    // so the jobs see the new recognizer.
                    ZenbenexBridge.position = 0
                    val scope = ZenbenexBridge.coroutineScope
                    ZenbenexBridge.sessionJob = scope.launch { ModelLoadTask3(recognizer, 2).run() }
                    ZenbenexBridge.secondaryJob = scope.launch { ModelLoadTask3(recognizer, 3).run() }
                    // Success is replied only after both jobs have been launched.
                    reply.success(null)
                } catch (e: Throwable) {
                    // Any throwable from any step goes to the reply through fail. Nothing
                    // propagates, and the result is unit either way.
                    ZenbenexBridge.reportError(reply, e)
                }
                Unit
            }
        }
    }

    constructor(first: Any?, second: Any?, kind: Int) {
        this.kind = kind
        input0 = first
        input1 = second
    }
}
