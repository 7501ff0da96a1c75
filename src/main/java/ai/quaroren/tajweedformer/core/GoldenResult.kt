package ai.quaroren.tajweedformer.core

import records.KeyFileRecord

/**
 * What one golden run gives (CallableTask kind 1): each clip's head outputs on the accelerator and
 * on the CPU, and the per-chunk push times of each side in milliseconds.
 */
class GoldenResult(
    @JvmField val clips: List<KeyFileRecord>,
    @JvmField val acceleratorMs: List<Double>,
    @JvmField val cpuMs: List<Double>,
)
