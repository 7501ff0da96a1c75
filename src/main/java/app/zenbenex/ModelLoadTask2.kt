package app.zenbenex

import ai.quaroren.tajweedformer.core.ContextFetchBlock
import ai.quaroren.tajweedformer.core.LoadPolicy
import ai.quaroren.tajweedformer.core.LoadPolicyScope
import b7.AudioLoader
import app.platform.ZenbenexBridge

/** Coroutine body shared by several suspend lambdas; [kind] selects which one runs. */
class ModelLoadTask2 : xc.h_2, fd.e_2 {
    @JvmField
    var label: Int = 0

    @JvmField
    var slot0: Any? = null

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

    constructor(previous: DecodedModel?, engine: ModelEngine?, contextName: String?, policy: LoadPolicy?, completion: vc.c_2?) : super(2, completion) {
        // Slot2 holds the previous model and slot1 the engine. Input0 is the context name and
        // input1 the load policy.
        kind = 0
        slot2 = previous
        slot1 = engine
        input0 = contextName
        input1 = policy
    }

    /**
     * Kind 1 passes p0 uncast because k stores it as the starting value in slot2.
     */
    override fun g(p0: Any?, p1: Any?): Any? = when (kind) {
        0 -> (k(p0 as sd.t_2?, p1 as vc.c_2?) as ModelLoadTask2).n(rc.u_2.a)
        1 -> (k(p0, p1 as vc.c_2?) as ModelLoadTask2).n(rc.u_2.a)
        else -> (k(p0 as sd.t_2?, p1 as vc.c_2?) as ModelLoadTask2).n(rc.u_2.a)
    }

    override fun k(value: Any?, completion: vc.c_2?): vc.c_2 = when (kind) {
        0 -> ModelLoadTask2(slot2 as DecodedModel?, slot1 as ModelEngine?, input0 as String?, input1 as LoadPolicy?, completion)
        1 -> {
            val task = ModelLoadTask2(input0 as List<*>?, input1 as ArrayList<*>?, completion, 1)
            // The starting value stays in slot2 and is what comes back when the list is empty.
            task.slot2 = value
            task
        }
        else -> ModelLoadTask2(input0 as fc.n_2?, input1 as ec.i_2?, completion, 2)
    }

    override fun n(result: Any?): Any? {
        return when (kind) {
            0 -> {
                // Closes the previous model, fetches the context if missing, then loads it under the given policy.
                var outcome: Any? = wc.a_2.COROUTINE_SUSPENDED
                val label = this.label
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    val engine = slot0 as ModelEngine
                    oc.c_2.C(result)
                    // On resume, the fetched config replaces the engine's config before loading,
                    // the same as the direct path.
                    engine.config = result as DownloadConfigRef
                } else {
                    oc.c_2.C(result)
                    // The previous model is closed and the engine's model cleared before any
                    // fetch. If fetching or loading throws, the engine is left with no model.
                    val previous = slot2 as DecodedModel?
                    previous?.close()
                    (slot1 as ModelEngine).model = null
                    // A fetch happens only when the config does not already list this context.
                    if (!(slot1 as ModelEngine).config.contexts.contains(input0 as String)) {
                        val engine = slot1 as ModelEngine
                        val source = engine.store.source
                        val name = input0 as String
                        // With no source, a missing context cannot be fetched, so it throws
                        // ModelMissingException naming the context.
                        if (source == null) {
                            throw ModelMissingException("context $name is not on this device")
                        }
                        val block = ContextFetchBlock(6, source, name)
                        // The engine is kept in slot0 so the label 1 resume can store the fetched
                        // config on it.
                        slot0 = engine
                        this.label = 1
                        val fetched = sd.v_2.x(block, this)
                        if (fetched === outcome) {
                            return outcome
                        }
                        engine.config = fetched as DownloadConfigRef
                    }
                }
                val policy = input1 as LoadPolicy
                val engine = slot1 as ModelEngine
                val name = input0 as String
                val current = LoadPolicyScope.current
                // The caller's policy is saved so it can be restored after this load.
                val previousPolicy = current.get() as LoadPolicy?
                current.set(policy)
                val model: DecodedModel
                try {
                    model = ModelLoader.load(engine.config, engine.store, name)
                    outcome = model
                } finally {
                    // The finally block restores the previous policy even when load throws, so
                    // later loads never inherit this policy.
                    current.set(previousPolicy)
                }
                (slot1 as ModelEngine).model = model
                outcome
            }
            1 -> {
                var value = result
                val label = this.label
                val iterator: Iterator<*>
                val list: MutableList<Any?>
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        iterator = slot0 as Iterator<*>
                        @Suppress("UNCHECKED_CAST")
                        list = slot2 as MutableList<Any?>
                        oc.c_2.C(value)
                    } else {
                        val saved = slot1
                        iterator = slot0 as Iterator<*>
                        @Suppress("UNCHECKED_CAST")
                        list = slot2 as MutableList<Any?>
                        oc.c_2.C(value)
                        if (value as Boolean) {
                            list.add(c1.e_2(1, null))
                            slot2 = list
                            slot0 = iterator
                            slot1 = null
                            this.label = 2
                            throw NullPointerException()
                        }
                        value = saved
                    }
                } else {
                    oc.c_2.C(value)
                    value = slot2
                    val iterable = input0 as List<*>
                    @Suppress("UNCHECKED_CAST")
                    list = input1 as ArrayList<Any?>
                    iterator = iterable.iterator()
                }
                // An empty list returns the starting value unchanged.
                if (!iterator.hasNext()) {
                    return value
                }
                if (iterator.next() != null) {
                    throw ClassCastException()
                }
                slot2 = list
                slot0 = iterator
                slot1 = value
                this.label = 1
                throw NullPointerException()
            }
            else -> {
                // Opens a recognizer for the requested context and starts its jobs; failures go to the reply.
                val reply = input1 as ec.i_2
                val call = input0 as fc.n_2
                val suspended = wc.a_2.COROUTINE_SUSPENDED
                val label = this.label
                var value = result
                if (label == 0) {
                    oc.c_2.C(value)
                } else if (label != 1 && label != 2) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    if (label != 2) {
                        val heads: List<String>
                        val backend: Backend
                        if (label == 1) {
                            backend = slot1 as Backend
                            @Suppress("UNCHECKED_CAST")
                            heads = slot0 as List<String>
                            oc.c_2.C(value)
                        } else {
                            @Suppress("UNCHECKED_CAST")
                            var requestedHeads = call.a("heads") as List<String>?
                            if (requestedHeads == null) {
                                // When the call gives no heads, these two are used.
                                requestedHeads = oa.d_2.B("log_probs", "inter1_log_probs")
                            }
                            heads = requestedHeads
                            val backendName = call.a("backend") as String?
                            backend = if (backendName == "auto") Backend.AUTO else Backend.CPU
                            // Heads and backend are kept in slots because they must survive the
                            // awaitEngine suspension.
                            slot0 = heads
                            slot1 = backend
                            this.label = 1
                            val awaited = ZenbenexBridge.awaitEngine(this)
                            if (awaited === suspended) {
                                return suspended
                            }
                            value = awaited
                        }
                        val engine = value as ModelEngine
                        ZenbenexBridge.prepare()
                        val contextName = call.a("context") as String?
                        val config = AudioLoader()
                        config.context = contextName
                        config.sampleRate = 16000
                        config.heads = heads
                        config.backend = backend
                        // The slots are cleared because the label 2 resume path reads nothing from
                        // them.
                        slot0 = null
                        slot1 = null
                        this.label = 2
                        value = engine.open(config, this)
                        if (value === suspended) {
                            return suspended
                        }
                    } else {
                        oc.c_2.C(value)
                    }
                    val recognizer = value as Recognizer
                    ZenbenexBridge.recognizer = recognizer
                    // The recognizer is published and the position reset before either job starts,
                    // so the jobs see the new recognizer.
                    ZenbenexBridge.position = 0
                    val scope = ZenbenexBridge.scope
                    ZenbenexBridge.primaryJob = sd.v_2.s(scope, null, null, RecognizerJob(recognizer, null, 2), 3)
                    ZenbenexBridge.secondaryJob = sd.v_2.s(scope, null, null, RecognizerJob(recognizer, null, 3), 3)
                    // Success is replied only after both jobs have been launched.
                    reply.a(null)
                } catch (e: Throwable) {
                    // Any throwable from any step goes to the reply through fail. Nothing
                    // propagates, and the result is unit either way.
                    ZenbenexBridge.fail(reply, e)
                }
                rc.u_2.a
            }
        }
    }

    constructor(first: Any?, second: Any?, completion: vc.c_2?, kind: Int) : super(2, completion) {
        this.kind = kind
        input0 = first
        input1 = second
    }
}
