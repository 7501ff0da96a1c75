package app.zenbenex

/** A value read on demand (a flag or the current core session): Kotlin's () -> T, read with get(). */
typealias Provider<T> = () -> T

fun <T> Provider<T>.get(): T = invoke()
