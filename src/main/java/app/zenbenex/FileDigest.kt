/*
 * Keeps a running SHA-256 over a growing prefix of a file and resumes from the last hashed byte
 * instead of rereading from the start. Callers raise a shared target offset through advanceTo, and
 * only one of them at a time reads and hashes while the others just raise the target. The digest
 * and its byte count are guarded together by lock. copyFrom clones another instance's state, and
 * seekTo restarts from byte zero when asked to move backward.
 */
package app.zenbenex

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class FileDigest(@JvmField val file: File) {
    /**
     * Guards digest and processedBytes as one unit; requestedBytes is atomic and is read outside
     * it.
     */
    @JvmField val lock = Any()
    @JvmField var digest: MessageDigest = MessageDigest.getInstance("SHA-256")
    /**
     * Length of the file prefix already fed into digest.
     */
    @JvmField var processedBytes: Long = 0

    // furthest offset requested so far
    @JvmField val requestedBytes = AtomicLong(0)
    private val updating = AtomicBoolean(false)

    /**
     * The two locks are taken one after the other, never together, and cloning gives this instance
     * its own MessageDigest rather than a shared mutable one.
     */
    fun copyFrom(other: FileDigest) {
        // the other digest's state is copied under its lock, then installed under this one
        val digest: MessageDigest
        val number: Long
        synchronized(other.lock) {
            digest = other.digest.clone() as MessageDigest
            number = other.processedBytes
        }
        val value = number
        synchronized(lock) {
            this.digest = digest
            processedBytes = value
            // This can lower the target to the copied position.
            requestedBytes.set(value)
        }
    }

    fun advanceTo(byteCount: Long) {
        // Taking the max keeps the target monotonic: requests for 100 and then 50 leave it at 100.
        requestedBytes.accumulateAndGet(byteCount) { a, b -> maxOf(a, b) }

        // one caller hashes at a time; the others only raise the requested offset
        while (updating.compareAndSet(false, true)) {
            try {
                synchronized(lock) {
                    val target = requestedBytes.get()
                    if (processedBytes < target) hashRange(processedBytes, target)
                }
            } catch (_: IOException) {
                // On a read error it returns without rethrowing; processedBytes stays at the end
                // of the last chunk read.
                return
            } finally {
                updating.set(false)
            }
            // go again if another caller raised the target meanwhile
            if (synchronized(lock) { processedBytes } >= requestedBytes.get()) break
        }
    }

    /**
     * Hashes the file from [fromByte] up to [toByte] and advances [processedBytes].
     */
    fun hashRange(fromByte: Long, toByte: Long) {
        FileChannel.open(file.toPath(), StandardOpenOption.READ).use { ch ->
            val buf = ByteBuffer.allocate(65536)
            var pos = fromByte
            while (pos < toByte) {
                buf.clear()
                // Reads at most 64 KiB per pass: from 0 to 100000 it hashes 65536 and then 34464
                // bytes.
                buf.limit(minOf(buf.capacity().toLong(), toByte - pos).toInt())
                val n = ch.read(buf, pos)
                // A negative count means end of file before toByte; bytes already read stay
                // hashed.
                if (n < 0) throw IOException("the part ended at byte $pos, before byte $toByte")
                digest.update(buf.array(), 0, n)
                pos += n
                processedBytes = pos
            }
        }
    }

    fun reset() {
        synchronized(lock) {
            digest.reset()
            processedBytes = 0
            requestedBytes.set(0)
        }
    }

    fun seekTo(byteCount: Long) {
        synchronized(lock) {
            // A digest can't be rewound, so moving backward rehashes from zero: processed 5000 and
            // a seek to 3000 resets, then hashes bytes 0 to 3000.
            if (processedBytes > byteCount) { digest.reset(); processedBytes = 0 }
            if (processedBytes < byteCount) hashRange(processedBytes, byteCount)
        }
    }
}
