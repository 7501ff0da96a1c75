// Stand-ins for the library roles app.coroutines.syncCounter (CounterSyncCoroutine.kt) uses, under the names its
// callers use (the library is not identified): ChannelState holds a shared counter slot and an event sink,
// HttpResponse is the channel the value is sent on, AppInfo the event (key, count, value) that is posted.
package app.coroutines

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel

class Slot(@JvmField var value: Any?)

class CounterHolder {
    @JvmField
    val slot = Slot(AtomicInteger())
}

class EventSink {
    @JvmField
    val posted = ArrayList<Any?>()

    fun post(event: Any?) {
        synchronized(posted) { posted.add(event) }
    }
}

open class ChannelState {
    private val holder = CounterHolder()

    @JvmField
    val events = EventSink()

    fun counterHolder(): CounterHolder = holder
}

class HttpResponse(@JvmField val channel: SendChannel<Any?> = Channel(Channel.UNLIMITED)) {
    suspend fun send(value: Any?) = channel.send(value)
}

data class AppInfo(val key: Int, val count: Int, val value: Any?)
