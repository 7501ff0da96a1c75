@file:JvmName("ChannelPoll")

package ai.quaroren.tajweedformer.core

import kotlinx.coroutines.channels.ReceiveChannel

/**
 * ReceiveChannel.tryReceive for Java callers (its JVM name is mangled): the next element, or null
 * when the channel is empty or closed.
 */
fun tryReceiveOrNull(channel: ReceiveChannel<*>): Any? = channel.tryReceive().getOrNull()
